/*
 * Drives the EasySolver bean end to end. Each test creates a bean, hands it a function in a
 * LocalFunctionDelivery and sets the extremum type. It may also set the global flag, an interval,
 * constraints or a start point, then calls solve and reads the solution, the value there and
 * getMethodUsed. The asserted method names show the choice the bean makes: Nelder-Mead without a
 * gradient, Fletcher-Reeves with one, annealing when global, Rosen under linear constraints, and
 * derivative or plain one-dimensional searches. Failures are matched against the whole cause
 * chain, since the bean's message can sit below a wrapping exception.
 */
package com.syvodex.ejb.math.optimization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syvodex.ejb.math.optimization.multidimensional.MultiDimensionalFunction;
import com.syvodex.ejb.math.optimization.multidimensional.MultiDimensionalSolverTest;
import com.syvodex.ejb.math.optimization.multidimensional.MultiDimensionalSolverTest.Bowl3;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalFunction;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolverTest.Cubic;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolverTest.CubicDeriv;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolverTest.TwoWells;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolverTest.TwoWellsDeriv;

import org.junit.Test;

public class EasySolverTest extends ContainerTest
{
  /** f(x, y) = (x - 1)^2 + (y + 2)^2 + 3, least at (1, -2); no gradient. */
  public static class Bowl implements MultiDimensionalFunction
  {
    /**
     * No gradient is offered here, and the test below expects Nelder-Mead for it; at (1, -2) both
     * squares vanish and the value is 3.
     */
    public double getValueAtVector(double[] x)
    {
      return (x[0] - 1) * (x[0] - 1) + (x[1] + 2) * (x[1] + 2) + 3;
    }

    public int getNoDimensions()
    {
      return 2;
    }
  }

  @Test
  public void localMinimumWithoutGradientByNelderMead() throws Exception
  {
    EasySolver solver = home("EasySolver", EasySolverHome.class).create();
    solver.setFunction(new LocalFunctionDelivery(new Bowl()));
    solver.setExtremumType(ExtremumTypes.MINIMUM);
    solver.solve();
    // A point off by 0.01 in each coordinate still gives f = 3.0002, so the value check at 1e-4 is
    // about as strict as the point check at 1e-2.
    assertArrayEquals(new double[] {1, -2}, solver.getMultiDimensionalSolution(), 1e-2);
    assertEquals(3, solver.getValueAtExtremum(), 1e-4);
    assertEquals("MultiDimensional.nelderMead", solver.getMethodUsed());
    solver.remove();
  }

  /**
   * Returns a created bean with function and type set but not yet solved, so callers can add the
   * global flag, interval or constraints before solve.
   */
  private static EasySolver solver(Function f, ExtremumTypes type) throws Exception
  {
    EasySolver solver = home("EasySolver", EasySolverHome.class).create();
    solver.setFunction(new LocalFunctionDelivery(f));
    solver.setExtremumType(type);
    return solver;
  }

  /**
   * Checks the chosen method and that the reported value equals f at the returned x to 1e-12,
   * which ties getValueAtExtremum to the same point getUniDimensionalSolution returns.
   */
  private static double solveUni(UniDimensionalFunction f, ExtremumTypes type, String method) throws Exception
  {
    EasySolver solver = solver(f, type);
    solver.solve();
    assertEquals(method, solver.getMethodUsed());
    double x = solver.getUniDimensionalSolution();
    assertEquals(f.getValueAt(x), solver.getValueAtExtremum(), 1e-12);
    solver.remove();
    return x;
  }

  @Test
  public void localUniDimensionalExtremaWithoutDerivative() throws Exception
  {
    // The same function yields x = 1 for a minimum and x = -1 for a maximum, so the extremum type
    // alone picks which local extremum comes back.
    assertEquals(1, solveUni(new Cubic(), ExtremumTypes.MINIMUM, "UniDimensional.seekNextExtreme"), 1e-4);
    assertEquals(-1, solveUni(new Cubic(), ExtremumTypes.MAXIMUM, "UniDimensional.seekNextExtreme"), 1e-4);
  }

  @Test
  public void localUniDimensionalExtremaWithDerivative() throws Exception
  {
    assertEquals(1, solveUni(new CubicDeriv(), ExtremumTypes.MINIMUM, "UniDimensional.seekNextExtremeDeriv"), 1e-4);
    assertEquals(-1, solveUni(new CubicDeriv(), ExtremumTypes.MAXIMUM, "UniDimensional.seekNextExtremeDeriv"), 1e-4);
  }

  @Test
  public void globalUniDimensionalMinimumOnAnInterval() throws Exception
  {
    // Both variants run the same global search on [-3, 3]; only the presence of a derivative
    // changes the method name, and both must land on -2.03055.
    for(UniDimensionalFunction f : new UniDimensionalFunction[] {new TwoWells(), new TwoWellsDeriv()})
    {
      EasySolver solver = solver(f, ExtremumTypes.MINIMUM);
      solver.setGlobal(true);
      solver.setConstraints(-3, 3);
      solver.solve();
      assertEquals(-2.03055, solver.getUniDimensionalSolution(), 1e-4);
      assertEquals(f instanceof TwoWellsDeriv ? "UniDimensional.globalExtremeDeriv" : "UniDimensional.globalExtreme",
                   solver.getMethodUsed());
      solver.remove();
    }
  }

  /** f(x) = 2x + 1, which falls without end towards -infinity. */
  public static class Line implements UniDimensionalFunction
  {
    public double getValueAt(double x)
    {
      return 2 * x + 1;
    }
  }

  /**
   * The timeout fails a search that never stops after 20 seconds instead of hanging the run; the
   * expected outcome is the bean giving up with the message below.
   */
  @Test(timeout = 20000)
  public void aFunctionFallingTowardsMinusInfinityHasNoMinimum() throws Exception
  {
    EasySolver solver = solver(new Line(), ExtremumTypes.MINIMUM);
    try
    {
      solver.solve();
      fail("found a minimum of a line");
    }
    catch(Exception e)
    {
      // chain(e) serves as both the assertion message and the searched text, so a miss prints
      // every cause.
      assertTrue(chain(e), chain(e).contains("No extremum could be bracketed"));
    }
  }

  /** f = -((x - 1)^2 + (y + 2)^2), with its gradient: a maximum of 0 at (1, -2). */
  public static class Cap extends Bowl implements com.syvodex.ejb.math.optimization.multidimensional.Gradient
  {
    public double getValueAtVector(double[] x)
    {
      // Subtracting from 3 cancels Bowl's constant: 3 - ((x - 1)^2 + (y + 2)^2 + 3) = -((x - 1)^2
      // + (y + 2)^2), a maximum of 0 at (1, -2); getNoDimensions is inherited.
      return 3 - super.getValueAtVector(x);
    }

    public double[] getGradientAtVector(double[] x)
    {
      // The derivative of -(x - 1)^2 is -2 (x - 1), and likewise for y; at (1, -2) both entries
      // are 0.
      return new double[] {-2 * (x[0] - 1), -2 * (x[1] + 2)};
    }
  }

  @Test
  public void localAndGlobalMultiDimensionalSolves() throws Exception
  {
    EasySolver solver = solver(new Cap(), ExtremumTypes.MAXIMUM);
    solver.solve();
    assertEquals("MultiDimensional.derivFletcherReeves", solver.getMethodUsed());
    assertArrayEquals(new double[] {1, -2}, solver.getMultiDimensionalSolution(), 1e-3);
    // The same bean is reused: setting global after a local solve switches the next solve to
    // annealing, checked to a looser 1e-2.
    solver.setGlobal(true);
    solver.solve();
    assertEquals("MultiDimensional.globalAnnealing", solver.getMethodUsed());
    assertArrayEquals(new double[] {1, -2}, solver.getMultiDimensionalSolution(), 1e-2);
    solver.remove();
    // A fresh bean for Bowl, which has no gradient, also solves globally; no method name is
    // asserted for this case.
    solver = solver(new Bowl(), ExtremumTypes.MINIMUM);
    solver.setGlobal(true);
    solver.solve();
    assertArrayEquals(new double[] {1, -2}, solver.getMultiDimensionalSolution(), 1e-2);
    solver.remove();
  }

  @Test
  public void constrainedSolveAndItsRemoval() throws Exception
  {
    EasySolver solver = solver(new Bowl3(), ExtremumTypes.MINIMUM);
    // On Bowl3 the rows are x0 + x1 <= 2, x2 >= 0, x1 <= 1.5 and x0 - x2 = 0. With x2 = x0 the
    // objective holds (x0 - 1)^2 + (x0 + 1)^2 = 2 x0^2 + 2, least at x0 = 0, and x1 stops at 1.5,
    // giving (0, 1.5, 0); the start (0, 0, 0) meets all four.
    solver.addLessThanInequality(new double[] {1, 1, 0}, 2);
    solver.addLowerBoundConstraint(2, 0);
    solver.addUpperBoundConstraint(1, 1.5);
    solver.addEqualityConstraint(new double[] {1, 0, -1}, 0);
    solver.setInitialPoint(new double[] {0, 0, 0});
    solver.solve();
    assertEquals("MultiDimensional.linearConstraintRosen", solver.getMethodUsed());
    assertArrayEquals(new double[] {0, 1.5, 0}, solver.getMultiDimensionalSolution(), 1e-4);
    // Clearing the constraints alone sends the next solve back to Fletcher-Reeves and the free
    // minimum (1, 2, -1).
    solver.removeAllConstraints();
    solver.solve();
    assertEquals("MultiDimensional.derivFletcherReeves", solver.getMethodUsed());
    assertArrayEquals(new double[] {1, 2, -1}, solver.getMultiDimensionalSolution(), 1e-3);
    solver.remove();
  }

  @Test
  public void anEqualityHoldsWhenOneOfItsRowsIsReleased() throws Exception
  {
    // (x - 1)^2 + 2 (y + 2)^2 on x + y = -3: least at (-1/3, -8/3)
    EasySolver solver = solver(new MultiDimensionalSolverTest.Bowl(1), ExtremumTypes.MINIMUM);
    solver.addEqualityConstraint(new double[] {1, 1}, -3);
    // The start lies on the row, -4 + 1 = -3. A gradient parallel to (1, 1) needs 2 (x - 1) = 4 (y
    // + 2), so x = 2y + 5, and with x + y = -3 that gives y = -8/3, x = -1/3.
    solver.setInitialPoint(new double[] {-4, 1});
    solver.solve();
    assertArrayEquals(new double[] {-1.0 / 3, -8.0 / 3}, solver.getMultiDimensionalSolution(), 1e-4);
    solver.remove();
  }

  @Test
  public void aStartOnARowWithDecimalCoefficientsIsAcceptedAndOneOffARowRefused() throws Exception
  {
    // (x - 1)^2 + 2 (y + 2)^2 on 0.1 x + 0.2 y = 0.3: least at (3, 0); 0.1 + 0.2 rounds above 0.3
    EasySolver solver = solver(new MultiDimensionalSolverTest.Bowl(1), ExtremumTypes.MINIMUM);
    solver.addEqualityConstraint(new double[] {0.1, 0.2}, 0.3);
    // At the start 0.1 + 0.2 is 0.30000000000000004 in doubles, so the solve only succeeds if the
    // start check allows that rounding. The optimum follows from x - 1 = y + 2 with 0.1 x + 0.2 y
    // = 0.3, so y = 0 and x = 3.
    solver.setInitialPoint(new double[] {1, 1});
    solver.solve();
    assertArrayEquals(new double[] {3, 0}, solver.getMultiDimensionalSolution(), 1e-4);
    solver.removeAllConstraints();
    solver.addGreaterThanInequality(new double[] {1, 1}, 1);
    // At (0, 0) the row gives 0 < 1; the expected message counts general constraints from 1 and
    // quotes both sides.
    solver.setInitialPoint(new double[] {0, 0});
    try
    {
      solver.solve();
      fail("solved from a start off a row");
    }
    catch(Exception e)
    {
      assertTrue(chain(e), chain(e).contains("does not satisfy general constraint no. 1 (0.0 < 1.0)"));
    }
  }

  @Test
  public void constrainedSolveNeedsAGradient() throws Exception
  {
    EasySolver solver = solver(new Bowl(), ExtremumTypes.MINIMUM);
    // Bowl has no gradient, and with a bound added the solve is expected to refuse it rather than
    // run Nelder-Mead.
    solver.addLowerBoundConstraint(0, 2);
    try
    {
      solver.solve();
      fail("solved a constrained function without a gradient");
    }
    catch(Exception e)
    {
      assertTrue(chain(e), chain(e).contains("not differentiable"));
    }
  }
}
