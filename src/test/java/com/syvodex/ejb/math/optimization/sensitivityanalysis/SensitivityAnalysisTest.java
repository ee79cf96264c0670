/*
 * Exercises the SensitivityAnalysis bean. evaluateGrid sweeps two variables in percentage steps of
 * their base values and returns one row per step of the first. scenarioAnalysis applies one
 * percentage change per variable and evaluates once. Functions travel in a LocalFunctionDelivery;
 * an exception thrown inside the function reaches the caller as a RemoteException. A function that
 * is not a SensitivityAnalysisFunction is refused with a FunctionDeliveryException.
 */
package com.syvodex.ejb.math.optimization.sensitivityanalysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syvodex.ejb.math.optimization.ContainerTest;
import com.syvodex.ejb.math.optimization.FunctionDeliveryException;
import com.syvodex.ejb.math.optimization.LocalFunctionDelivery;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolverTest.Cubic;

import java.rmi.RemoteException;

import org.junit.Test;

public class SensitivityAnalysisTest extends ContainerTest
{
  /** f(v) = v0 * v1 + v2. */
  public static class Product implements SensitivityAnalysisFunction
  {
    public double getValueAtVector(double[] v)
    {
      return v[0] * v[1] + v[2];
    }

    public int getNVariables()
    {
      return 3;
    }
  }

  /** sqrt(v0), defined for v0 >= 0 only. */
  public static class Root extends Product
  {
    /**
     * Inherits getNVariables, so the bean still sees three variables, but throws for a negative v0
     * where Math.sqrt would return NaN.
     */
    public double getValueAtVector(double[] v)
    {
      if(v[0] < 0)
        throw new IllegalArgumentException("v0 < 0");
      return Math.sqrt(v[0]);
    }
  }

  private static SensitivityAnalysis bean() throws Exception
  {
    // Each call creates a new bean from the home.
    return home("SensitivityAnalysis", SensitivityAnalysisHome.class).create();
  }

  @Test
  public void gridVariesTwoVariablesInPercentSteps() throws Exception
  {
    // x = v0 in steps of 10% of 10 around line 1, y = v1 in steps of 5% of 20 from line 0;
    // v2 is not swept and stays at its base value 5
    double[][] grid = bean().evaluateGrid(new LocalFunctionDelivery(new Product()), 3, 2, 1, 0, 0, 1, 10, 5,
                                          new double[] {10, 20, 5});
    // Row i has v0 = 10 + (i - 1) * 1 and column j has v1 = 20 + j * 1, so grid[0][1] = 9 * 21 + 5
    // = 194 and grid[2][1] = 11 * 21 + 5 = 236.
    assertEquals(3, grid.length);
    assertArrayEquals(new double[] {185, 194}, grid[0], 1e-9);
    assertArrayEquals(new double[] {205, 215}, grid[1], 1e-9);
    assertArrayEquals(new double[] {225, 236}, grid[2], 1e-9);
  }

  /**
   * Each percentage is taken of its own base value and may be negative; the changed point gives 11
   * * 10 + 10 = 120.
   */
  @Test
  public void scenarioChangesEachVariableByItsPercentage() throws Exception
  {
    // (10 + 10%, 20 - 50%, 5 + 100%) = (11, 10, 10)
    assertEquals(120, bean().scenarioAnalysis(new LocalFunctionDelivery(new Product()), new double[] {10, -50, 100},
                                              new double[] {10, 20, 5}), 1e-9);
  }

  @Test
  public void aFailingEvaluationReachesTheCaller() throws Exception
  {
    try
    {
      // 10 - 200% = -10
      bean().scenarioAnalysis(new LocalFunctionDelivery(new Root()), new double[] {-200, 0, 0}, new double[] {10, 20, 5});
      fail("returned a value for v0 = -10");
    }
    catch(RemoteException e)
    {
      // The IllegalArgumentException from Root arrives wrapped, so its message is looked for in
      // the cause chain rather than in e alone.
      assertTrue(chain(e).contains("v0 < 0"));
    }
    try
    {
      // x lines at 10 - 20, 10 and 10 + 20
      bean().evaluateGrid(new LocalFunctionDelivery(new Root()), 3, 1, 1, 0, 0, 1, 200, 0, new double[] {10, 20, 5});
      fail("returned a grid for v0 = -10");
    }
    catch(RemoteException e)
    {
      assertTrue(chain(e).contains("v0 < 0"));
    }
  }

  @Test
  public void aFunctionOfAnotherTypeIsRefused() throws Exception
  {
    try
    {
      bean().scenarioAnalysis(new LocalFunctionDelivery(new Cubic()), new double[] {0}, new double[] {1});
      fail("accepted a uni-dimensional function");
    }
    catch(FunctionDeliveryException e)
    {
      // The message names the interface that Cubic, a one-dimensional test function, does not
      // implement.
      assertEquals(true, e.getMessage().contains("SensitivityAnalysisFunction"));
    }
  }
}
