/*
 * Tests a remote one-dimensional extremum solver against small functions whose extrema are known
 * in closed form: a cubic, a double well, a shifted square, a sine with a slope, a square that
 * runs out of calls, and a constant. Each test builds a fresh solver through the helper and pairs
 * a bracketing algorithm with a locate algorithm. It then compares the returned abscissa, or
 * Extremum, with the known point. Failure cases expect a RemoteException whose cause, or cause
 * chain, carries the function's or solver's message.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syvodex.ejb.math.optimization.ContainerTest;
import com.syvodex.ejb.math.optimization.ExtremumTypes;
import com.syvodex.ejb.math.optimization.LocalFunctionDelivery;

import org.junit.Test;

public class UniDimensionalSolverTest extends ContainerTest
{
  /** f(x) = x^3 - 3x: local maximum at -1, local minimum at 1. */
  public static class Cubic implements UniDimensionalFunction
  {
    /**
     * The derivative 3x^2 - 3 vanishes at -1 and 1, where f is 2 and -2. The class has no
     * Derivative, so derivative-based locates must reject it.
     */
    public double getValueAt(double x)
    {
      return x * x * x - 3 * x;
    }
  }

  public static class CubicDeriv extends Cubic implements Derivative
  {
    public double getDerivativeAt(double x)
    {
      // Negative between -1 and 1, so f falls from the maximum at -1 down to the minimum at 1.
      return 3 * x * x - 3;
    }
  }

  /** f(x) = (x^2 - 4)^2 + x: local minima near 1.968 and -2.0305, the lower at -2.0305. */
  public static class TwoWells implements UniDimensionalFunction
  {
    public double getValueAt(double x)
    {
      return (x * x - 4) * (x * x - 4) + x;
    }
  }

  public static class TwoWellsDeriv extends TwoWells implements Derivative
  {
    public double getDerivativeAt(double x)
    {
      // 4x^3 - 16x + 1 has three roots: the two well bottoms and a hump near 0.0626, which is the
      // local maximum between them.
      return 4 * x * (x * x - 4) + 1;
    }
  }

  /** f(x) = (x - c)^2 with its derivative. */
  public static class Square implements Derivative
  {
    /**
     * The minimiser, where f is 0.
     */
    private final double c;

    public Square(double c)
    {
      this.c = c;
    }

    public double getValueAt(double x)
    {
      return (x - c) * (x - c);
    }

    public double getDerivativeAt(double x)
    {
      // Negative left of c and positive right of it.
      return 2 * (x - c);
    }
  }

  /** f(x) = sin x + x / 10: maxima at 1.67096 + 2k pi, minima at 4.61222 + 2k pi. */
  public static class Wave implements Derivative
  {
    public double getValueAt(double x)
    {
      return Math.sin(x) + x / 10;
    }

    public double getDerivativeAt(double x)
    {
      // Zero where cos x = -0.1, which is x = 1.67096 (the maximum) and 2 pi - 1.67096 = 4.61222
      // (the minimum).
      return Math.cos(x) + 0.1;
    }
  }

  /** Square(2), whose source answers a limited number of calls. */
  public static class Metered extends Square
  {
    /**
     * Counts value calls only, because getDerivativeAt is inherited unchanged from Square.
     */
    private int calls = 0;
    private final int limit;

    public Metered(int limit)
    {
      super(2);
      this.limit = limit;
    }

    public double getValueAt(double x)
    {
      // The count is pre-incremented, so with a limit of 12 the thirteenth value call throws.
      if(++calls > limit)
        throw new IllegalStateException("no calls left");
      return super.getValueAt(x);
    }
  }

  /** f(x) = 1, whose derivative is 0 everywhere. */
  public static class Flat implements Derivative
  {
    public double getValueAt(double x)
    {
      return 1;
    }

    public double getDerivativeAt(double x)
    {
      return 0;
    }
  }

  /**
   * Looks up the home by name and creates a solver that receives f through a
   * LocalFunctionDelivery; each call gives a new bean for the caller to remove.
   */
  private static UniDimensionalSolver solver(UniDimensionalFunction f) throws Exception
  {
    return home("UniDimensionalSolver", UniDimensionalSolverHome.class).create(new LocalFunctionDelivery(f));
  }

  @Test
  public void directionalSearchesFindTheExtremumTheFunctionMovesTowards() throws Exception
  {
    UniDimensionalSolver s = solver(new Cubic());
    double min = Extremum.MINIMUM, max = Extremum.MAXIMUM;
    // f'(0) = -3, so stepping right from 0 the function falls and reaches the minimum at 1.
    assertEquals(1, s.seekExtremeValueUnidir(0, new AccelBracketing(), new BrentLocate(), 0.1, min, 1e-8, 100), 1e-5);
    assertEquals(-1, s.seekExtremeBidir(0, new ParabolicBracketing(), new BrentLocate(), 0.1, max, 1e-8, 100), 1e-5);
    // Stepping left from 0, f rises (f(-0.1) = 0.299 > 0). The search therefore ends at the
    // maximum at -1 even though a minimum was asked for, and the returned type reports it.
    Extremum e = s.seekExtremeUnidir(0, new AccelBracketing(), new BrentLocate(), -0.1, min, 1e-8, 100);
    assertEquals(-1, e.value, 1e-5);
    assertEquals(Extremum.MAXIMUM, e.type);
    s.remove();
  }

  @Test
  public void nextAndGlobalExtremaWithTheCallersAlgorithms() throws Exception
  {
    UniDimensionalSolver s = solver(new TwoWellsDeriv());
    BracketingAlgorithm[] ba = {new ParabolicBracketing()};
    LocateAlgorithm[] la = {new LinearLocate()};
    // From 1.5 the nearest minimum is the right well, at 1.968.
    assertEquals(1.96799, s.seekNextExtreme(ExtremumTypes.MINIMUM, 1.5, 1e-8, ba, la, 200), 1e-4);
    // f(-2.0305) is about -2.015 and f(1.968) about 1.984, so the left well wins over [-3, 3].
    assertEquals(-2.03055, s.globalExtreme(ExtremumTypes.MINIMUM, -3, 3, 12, 1e-8, ba, la, 200), 1e-4);
    BracketingAlgorithm[] dba = {new AccelDerivBracketing()};
    LocateAlgorithm[] dla = {new CubicDerivLocate()};
    // CubicDerivLocate stops at its first point at least as good as both ends, not at the tolerance
    assertEquals(0.06256, s.seekNextExtremeDeriv(ExtremumTypes.MAXIMUM, 0.5, 1e-8, dba, dla, 200), 1e-3);
    assertEquals(-2.03055, s.globalExtremeDeriv(ExtremumTypes.MINIMUM, -3, 3, 12, 1e-8, dba, dla, 200), 1e-4);
    s.remove();
  }

  @Test
  public void linearLocateFindsAnExtremumAtZeroAndReturnsItsBestPoint() throws Exception
  {
    UniDimensionalSolver s = solver(new Square(0));
    // The minimum lies exactly at 0, so the absolute tolerance 1e-7 checks that a zero abscissa is
    // reached.
    assertEquals(0, s.seekExtremeBidir(1, new AccelBracketing(), new LinearLocate(), 0.1, Extremum.MINIMUM, 1e-8, 200),
                 1e-7);
    s.remove();
    // a bracket already within the tolerance gives its best point back
    s = solver(new Square(5));
    assertEquals(5, s.seekExtremeBidir(4, new AccelBracketing(), new LinearLocate(), 0.5, Extremum.MINIMUM, 100, 200), 2);
    s.remove();
  }

  @Test
  public void aFunctionFailingInsideTheBracketFailsTheLocate() throws Exception
  {
    // Each algorithm gets its own Metered(12). Once its calls run out, the locate must fail with a
    // RemoteException instead of returning a point.
    for(LocateAlgorithm la : new LocateAlgorithm[] {new LinearLocate(), new BrentLocate(), new BrentDerivLocate()})
    {
      try
      {
        solver(new Metered(12)).seekExtremeBidir(0, new AccelBracketing(), la, 0.1, Extremum.MINIMUM, 1e-8, 200);
        fail(la.getClass().getSimpleName() + " returned a point found without its values");
      }
      catch(java.rmi.RemoteException e)
      {
        // The IllegalStateException message from Metered must appear in the joined cause chain.
        assertTrue(chain(e), chain(e).contains("no calls left"));
      }
    }
  }

  @Test
  public void derivativeBracketingFollowsANegativeStep() throws Exception
  {
    UniDimensionalSolver s = solver(new Square(-2));
    // The minimum at -2 lies left of 0, so only the negative step of -0.1 reaches it.
    assertEquals(-2, s.seekExtremeValueUnidir(0, new AccelDerivBracketing(), new BrentDerivLocate(), -0.1,
                                              Extremum.MINIMUM, 1e-8, 100), 1e-5);
    s.remove();
  }

  @Test
  public void derivativeBracketingWhoseFirstStepPassesTheExtremumKeepsAMiddlePoint() throws Exception
  {
    // from 1 the function rises, and at 1 + 1 its derivative already points back
    UniDimensionalSolver s = solver(new Wave());
    // f'(1) = 0.64 and f'(2) = -0.316. The bracket therefore holds the maximum at 1.67096, which
    // is returned although a minimum was asked for.
    assertEquals(1.67096, s.seekExtremeValueUnidir(1, new AccelDerivBracketing(), new BrentDerivLocate(), 1,
                                                   Extremum.MINIMUM, 1e-8, 200), 1e-5);
    assertEquals(1.67096, s.seekExtremeBidir(1, new AccelDerivBracketing(), new ParabolicIterativeLocate(), 1,
                                             Extremum.MAXIMUM, 1e-8, 200), 1e-5);
    s.remove();
  }

  /**
   * The timeout of 20000 ms fails the test if the bracketing never gives up.
   */
  @Test(timeout = 20000)
  public void derivativeBracketingOfAFlatFunctionEndsTowardsMinusInfinity() throws Exception
  {
    try
    {
      solver(new Flat()).seekExtremeValueUnidir(0, new AccelDerivBracketing(), new BrentDerivLocate(), -0.1,
                                                Extremum.MINIMUM, 1e-8, 100);
      fail("bracketed an extremum of a constant");
    }
    catch(java.rmi.RemoteException e)
    {
      // A constant has no extremum, so the bracketing's own message must reach the caller.
      assertTrue(chain(e), chain(e).contains("No extremum could be bracketed"));
    }
  }

  @Test
  public void parabolicIterativeLocateReturnsTheBestPointOfADegenerateFit() throws Exception
  {
    UniDimensionalSolver s = solver(new Square(2));
    // On an exact quadratic the fitted parabola coincides with the function, and the fit's best
    // point must still be 2.
    assertEquals(2, s.seekExtremeBidir(0, new AccelDerivBracketing(), new ParabolicIterativeLocate(), 0.1,
                                       Extremum.MINIMUM, 1e-8, 100), 1e-5);
    s.remove();
  }

  @Test
  public void parabolicIterativeLocateSearchesABracketRunningRightToLeft() throws Exception
  {
    UniDimensionalSolver s = solver(new Wave());
    // the function rises to the left of 3.7, so the bracket holds a maximum
    assertEquals(1.67096, s.seekExtremeValueUnidir(3.7, new ParabolicBracketing(), new ParabolicIterativeLocate(), -0.1,
                                                   Extremum.MINIMUM, 1e-8, 200), 1e-5);
    s.remove();
  }

  @Test
  public void parabolicIterativeLocateStopsOnceItsVertexSettles() throws Exception
  {
    UniDimensionalSolver s = solver(new Wave());
    // the function rises from 0.5, so the bracket holds a maximum
    assertEquals(1.67096, s.seekExtremeValueUnidir(0.5, new AccelBracketing(), new ParabolicIterativeLocate(), 0.1,
                                                   Extremum.MINIMUM, 1e-8, 200), 1e-5);
    s.remove();
  }

  @Test
  public void parabolicBracketingStepsToTheParabolasVertex() throws Exception
  {
    UniDimensionalSolver s = solver(new Wave());
    assertEquals(1.67096, s.seekExtremeBidir(0.5, new ParabolicBracketing(), new BrentLocate(), 0.1, Extremum.MAXIMUM,
                                             1e-8, 200), 1e-5);
    s.remove();
  }

  @Test
  public void brentDerivLocateClimbsABracketOfAMaximum() throws Exception
  {
    // the function falls from 3, so the bracket holds a maximum of the sought extremum's negation
    UniDimensionalSolver s = solver(new Wave());
    // f'(3) = -0.89, so the search ends at the minimum at 4.61222 even though a maximum was asked
    // for.
    assertEquals(4.61222, s.seekExtremeValueUnidir(3, new AccelBracketing(), new BrentDerivLocate(), 0.1,
                                                   Extremum.MAXIMUM, 1e-8, 200), 1e-5);
    s.remove();
  }

  @Test
  public void cubicDerivLocateSearchesABracketRunningRightToLeft() throws Exception
  {
    UniDimensionalSolver s = solver(new Wave());
    // its stop rule, the first point at least as good as both ends, holds it to about 1e-3
    assertEquals(4.61222, s.seekExtremeBidir(5.5, new AccelBracketing(), new CubicDerivLocate(), 0.1, Extremum.MINIMUM,
                                             1e-8, 200), 1e-3);
    s.remove();
  }

  @Test
  public void aFunctionWithoutDerivativeIsRefusedByADerivativeLocate() throws Exception
  {
    try
    {
      solver(new Cubic()).seekExtremeBidir(0, new AccelBracketing(), new BrentDerivLocate(), 0.1, Extremum.MINIMUM,
                                           1e-8, 100);
      fail("located an extremum with a derivative the function lacks");
    }
    catch(java.rmi.RemoteException e)
    {
      // Cubic does not implement Derivative, so the cast inside the solver fails and arrives as
      // the cause of the RemoteException.
      assertTrue(e.toString(), e.getCause() instanceof ClassCastException);
    }
  }
}
