package com.syvodex.ejb.math.optimization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syvodex.ejb.math.optimization.multidimensional.MultiDimensionalFunction;

import org.junit.Test;

public class EasySolverTest extends ContainerTest
{
  /** f(x, y) = (x - 1)^2 + (y + 2)^2 + 3, least at (1, -2); no gradient. */
  public static class Bowl implements MultiDimensionalFunction
  {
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
    assertArrayEquals(new double[] {1, -2}, solver.getMultiDimensionalSolution(), 1e-2);
    assertEquals(3, solver.getValueAtExtremum(), 1e-4);
    assertEquals("MultiDimensional.nelderMead", solver.getMethodUsed());
    solver.remove();
  }
}
