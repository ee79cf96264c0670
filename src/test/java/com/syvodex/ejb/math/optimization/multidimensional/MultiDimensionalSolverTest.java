/*
 * Runs each algorithm of the MultiDimensionalSolver bean directly, passing its bracketing and
 * line-location objects and numeric settings per call. The test functions all have extrema known
 * in closed form. Each test creates a bean bound to one function through solver(f), runs methods
 * on it and removes it. Minimum and maximum cases share one extremum point by flipping the
 * function's sign. Other tests pin Powell's conjugate directions, Rosen's bounds and
 * unboundedness, the quasi-Newton line searches and annealing resuming after a temperature.
 */
package com.syvodex.ejb.math.optimization.multidimensional;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syvodex.ejb.math.optimization.ContainerTest;
import com.syvodex.ejb.math.optimization.ExtremumTypes;
import com.syvodex.ejb.math.optimization.LocalFunctionDelivery;
import com.syvodex.ejb.math.optimization.unidimensional.AccelDerivBracketing;
import com.syvodex.ejb.math.optimization.unidimensional.BrentLocate;
import com.syvodex.ejb.math.optimization.unidimensional.CubicDerivLocate;
import com.syvodex.ejb.math.optimization.unidimensional.ParabolicBracketing;

import java.rmi.RemoteException;

import org.junit.Test;

public class MultiDimensionalSolverTest extends ContainerTest
{
  /** sign * ((x - 1)^2 + 2 (y + 2)^2): a minimum at (1, -2) for sign 1, a maximum for sign -1. */
  public static class Bowl implements Gradient
  {
    /**
     * Multiplies value and gradient alike, so the extremum stays at (1, -2) and only its kind
     * changes with sign.
     */
    private final double sign;

    public Bowl(double sign)
    {
      this.sign = sign;
    }

    public double getValueAtVector(double[] x)
    {
      // The factor 2 on the y term makes the bowl steeper along y than along x; the value at (1,
      // -2) is 0 for either sign.
      return sign * ((x[0] - 1) * (x[0] - 1) + 2 * (x[1] + 2) * (x[1] + 2));
    }

    public double[] getGradientAtVector(double[] x)
    {
      // The derivatives of (x - 1)^2 and 2 (y + 2)^2 are 2 (x - 1) and 4 (y + 2), each scaled by
      // sign.
      return new double[] {sign * 2 * (x[0] - 1), sign * 4 * (x[1] + 2)};
    }

    public int getNoDimensions()
    {
      return 2;
    }
  }

  /** (x0 - 1)^2 + (x1 - 2)^2 + (x2 + 1)^2, least at (1, 2, -1); under x2 >= 0 at (1, 2, 0). */
  public static class Bowl3 implements Gradient
  {
    public double getValueAtVector(double[] x)
    {
      return (x[0] - 1) * (x[0] - 1) + (x[1] - 2) * (x[1] - 2) + (x[2] + 1) * (x[2] + 1);
    }

    public double[] getGradientAtVector(double[] x)
    {
      // All entries are zero at (1, 2, -1). At x2 = 0 the third entry is 2 > 0, so f would fall by
      // lowering x2, and a bound x2 >= 0 holds the minimum on it at (1, 2, 0).
      return new double[] {2 * (x[0] - 1), 2 * (x[1] - 2), 2 * (x[2] + 1)};
    }

    public int getNoDimensions()
    {
      return 3;
    }
  }

  /** 3 + (x - c)' A (x - c), A = [[4, 1, 0], [1, 3, 1], [0, 1, 2]], c = (1, -2, 0.5): least at c. */
  public static class Quadratic implements Gradient
  {
    /**
     * A is symmetric with leading minors 4, 11 and 18, all positive, so the form has a single
     * minimum at C with value 3.
     */
    private static final double[][] A = {{4, 1, 0}, {1, 3, 1}, {0, 1, 2}};
    private static final double[] C = {1, -2, 0.5};

    public double getValueAtVector(double[] x)
    {
      double value = 3;
      for(int i = 0; i < 3; i++)
        for(int j = 0; j < 3; j++)
          value += (x[i] - C[i]) * A[i][j] * (x[j] - C[j]);
      return value;
    }

    public double[] getGradientAtVector(double[] x)
    {
      double[] g = new double[3];
      for(int i = 0; i < 3; i++)
        for(int j = 0; j < 3; j++)
          g[i] += 2 * A[i][j] * (x[j] - C[j]);
      return g;
    }

    public int getNoDimensions()
    {
      return 3;
    }
  }

  /**
   * -(((x - 3)^2 - 4)^2 / 4 - (x - 3) / 2 + (y - 1)^2): the global maximum at (5.0598, 1), a lower
   * one at (1.0657, 1).
   */
  public static class TwoPeaks implements Gradient
  {
    public double getValueAtVector(double[] v)
    {
      // With u = v0 - 3 the v0-derivative vanishes where u^3 - 4u - 0.5 = 0, at u near 2.0598 and
      // -1.9343. The values there are about 1.015 and -0.984, so the peak at 5.0598 is the global
      // one.
      double q = (v[0] - 3) * (v[0] - 3) - 4;
      return -(q * q / 4 - (v[0] - 3) / 2 + (v[1] - 1) * (v[1] - 1));
    }

    public double[] getGradientAtVector(double[] v)
    {
      double q = (v[0] - 3) * (v[0] - 3) - 4;
      // The derivative of q^2 / 4 is q (v0 - 3), since q' = 2 (v0 - 3); the 0.5 comes from -(v0 -
      // 3) / 2 under the outer minus.
      return new double[] {-(q * (v[0] - 3) - 0.5), -2 * (v[1] - 1)};
    }

    public int getNoDimensions()
    {
      return 2;
    }
  }

  /** x + y, unbounded below. */
  public static class Plane implements Gradient
  {
    public double getValueAtVector(double[] x)
    {
      return x[0] + x[1];
    }

    public double[] getGradientAtVector(double[] x)
    {
      // The gradient is constant and never zero, so any minimum can only come from a constraint.
      return new double[] {1, 1};
    }

    public int getNoDimensions()
    {
      return 2;
    }
  }

  private static final double[] START = {3, 1};
  private static final double[] EXTREMUM = {1, -2};

  /**
   * The cast throws ClassCastException for a function class that is not Serializable.
   */
  private static MultiDimensionalSolver solver(Object f) throws Exception
  {
    return home("MultiDimensionalSolver", MultiDimensionalSolverHome.class)
      .create(new LocalFunctionDelivery((java.io.Serializable) f));
  }

  @Test
  public void derivativeFreeMethodsFindMinimumAndMaximum() throws Exception
  {
    // sign takes 1, then -1; the loop ends when it reaches -3.
    for(int sign = 1; sign >= -1; sign -= 2)
    {
      ExtremumTypes type = sign == 1 ? ExtremumTypes.MINIMUM : ExtremumTypes.MAXIMUM;
      MultiDimensionalSolver s = solver(new Bowl(sign));
      assertArrayEquals(EXTREMUM, s.nelderMead(type, START, 1e-12), 1e-4);
      // Powell starts from the unit directions along each axis.
      assertArrayEquals(EXTREMUM, s.powell(type, START, new double[][] {{1, 0}, {0, 1}}, new ParabolicBracketing(),
                                           new BrentLocate(), 0.1, 1.5, 1e-10, 200, 1e-12), 1e-4);
      s.remove();
    }
  }

  @Test
  public void powellBuildsConjugateDirectionsOnAQuadratic() throws Exception
  {
    // the directions it adopts make a quadratic in three variables take five passes
    MultiDimensionalSolver s = solver(new Quadratic());
    // This call passes 5 where the Bowl call passes 200, yet the minimum of the coupled quadratic
    // must come out to 1e-6.
    assertArrayEquals(new double[] {1, -2, 0.5}, s.powell(ExtremumTypes.MINIMUM, new double[] {4, 1, -3},
      new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, new ParabolicBracketing(), new BrentLocate(), 0.1, 1.5, 1e-10,
      5, 1e-12), 1e-6);
    s.remove();
  }

  @Test
  public void gradientMethodsFindMinimumAndMaximum() throws Exception
  {
    for(int sign = 1; sign >= -1; sign -= 2)
    {
      ExtremumTypes type = sign == 1 ? ExtremumTypes.MINIMUM : ExtremumTypes.MAXIMUM;
      MultiDimensionalSolver s = solver(new Bowl(sign));
      AccelDerivBracketing ba = new AccelDerivBracketing();
      CubicDerivLocate la = new CubicDerivLocate();
      // All five methods share one bracketing and one line-location object, the same start and the
      // same settings.
      assertArrayEquals("steepest", EXTREMUM, s.derivSteepestDescent(type, START, ba, la, 0.1, 1.5, 1e-10, 200, 1e-12), 1e-4);
      assertArrayEquals("DFP", EXTREMUM, s.derivFletcherPowell(type, START, ba, la, 0.1, 1.5, 1e-10, 200, 1e-12), 1e-4);
      assertArrayEquals("BFGS", EXTREMUM, s.derivBFGS(type, START, ba, la, 0.1, 1.5, 1e-10, 200, 1e-12), 1e-4);
      assertArrayEquals("PR", EXTREMUM, s.derivPolakRiviere(type, START, ba, la, 0.1, 1.5, 1e-10, 200, 1e-12), 1e-4);
      assertArrayEquals("FR", EXTREMUM, s.derivFletcherReeves(type, START, ba, la, 0.1, 1.5, 1e-10, 200, 1e-12), 1e-4);
      s.remove();
    }
  }

  @Test
  public void annealingFindsMinimumAndMaximum() throws Exception
  {
    for(int sign = 1; sign >= -1; sign -= 2)
    {
      ExtremumTypes type = sign == 1 ? ExtremumTypes.MINIMUM : ExtremumTypes.MAXIMUM;
      MultiDimensionalSolver s = solver(new Bowl(sign));
      // The simplex-based annealing is held to 1e-3, the BFGS-based variant only to 1e-2.
      assertArrayEquals("simplex", EXTREMUM, s.globalAnnealing(type, START, 100, 10.0, 3.0, 1000.0, 1e-10, 25), 1e-3);
      assertArrayEquals("gradient", EXTREMUM, s.globalAnnealing(type, START, 100, 10.0, 3.0, new AccelDerivBracketing(),
        new CubicDerivLocate(), 0.1, 1.5, 1e-10, 200, 1e-10, AnnealingAlgorithmTypes.BFGS), 1e-2);
      s.remove();
    }
  }

  @Test
  public void rosenReportsAFunctionUnboundedAlongItsConstraints() throws Exception
  {
    // x >= 0 stops x; y falls without end
    MultiDimensionalSolver s = solver(new Plane());
    try
    {
      // The empty matrix and right-hand side give no general rows, leaving x0 >= 0 as the only
      // constraint; the start (1, 0) meets it.
      s.linearConstraintRosen(ExtremumTypes.MINIMUM, new double[] {1, 0}, new double[0][], new double[0],
                              new int[] {0}, new double[] {0}, 1e-10);
      fail("found a minimum of an unbounded function");
    }
    catch(RemoteException e)
    {
      assertTrue(chain(e), chain(e).contains("Function seems to be unbounded"));
    }
  }

  @Test
  public void rosenStartsOnAnActiveLowerBound() throws Exception
  {
    MultiDimensionalSolver s = solver(new Bowl3());
    // At the start (0, 0, 0) the bound on x2 is already active, and the answer (1, 2, 0) keeps it
    // active while the other two coordinates move freely.
    double[] x = s.linearConstraintRosen(ExtremumTypes.MINIMUM, new double[] {0, 0, 0}, new double[0][],
                                         new double[0], new int[] {2}, new double[] {0}, 1e-10);
    assertArrayEquals(new double[] {1, 2, 0}, x, 1e-4);
    s.remove();
  }

  @Test
  public void quasiNewtonMethodsSearchTheLineBothWays() throws Exception
  {
    MultiDimensionalSolver s = solver(new Quadratic());
    double[] start = {4, 1, -3}, least = {1, -2, 0.5};
    AccelDerivBracketing ba = new AccelDerivBracketing();
    CubicDerivLocate la = new CubicDerivLocate();
    // These calls use 0.5, 2 and 500 where the Bowl calls use 0.1, 1.5 and 200, on the coupled
    // Quadratic from (4, 1, -3).
    assertArrayEquals("DFP", least, s.derivFletcherPowell(ExtremumTypes.MINIMUM, start, ba, la, 0.5, 2, 1e-10, 500, 1e-10), 1e-4);
    assertArrayEquals("BFGS", least, s.derivBFGS(ExtremumTypes.MINIMUM, start, ba, la, 0.5, 2, 1e-10, 500, 1e-10), 1e-4);
    s.remove();
  }

  @Test
  public void gradientAnnealingGoesOnFromWhereATemperatureStopped() throws Exception
  {
    // at a positive temperature the perturbed iterates run out of iterations; the last
    // temperature must start from the point they reached, not from the origin's basin
    MultiDimensionalSolver s = solver(new TwoPeaks());
    // The start is the global peak itself. Ending there to 1e-3 shows the last stage did not fall
    // to the lower peak at (1.0657, 1), worth about -0.98 against 1.02.
    double[] x = s.globalAnnealing(ExtremumTypes.MAXIMUM, new double[] {5.0598, 1}, 2, 1e-2, 3.0,
      new AccelDerivBracketing(), new CubicDerivLocate(), 0.1, 1.5, 1e-10, 50, 1e-10, AnnealingAlgorithmTypes.BFGS);
    assertArrayEquals(new double[] {5.0598, 1}, x, 1e-3);
    s.remove();
  }
}
