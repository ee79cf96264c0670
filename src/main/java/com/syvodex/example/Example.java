package com.syvodex.example;

import com.syvodex.ejb.math.optimization.EasySolver;
import com.syvodex.ejb.math.optimization.EasySolverHome;
import com.syvodex.ejb.math.optimization.ExtremumTypes;
import com.syvodex.ejb.math.optimization.LocalFunctionDelivery;
import com.syvodex.ejb.math.optimization.multidimensional.MultiDimensionalFunction;

import java.util.Arrays;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import syvodex.lib.finance.portfolio.EasyOptimal;

/**
 * Boots the embedded EJB container on this module and has EasySolver minimise
 * f(x, y) = (x - 1)^2 + (y + 2)^2; then asks the portfolio library for the least-risk
 * weights of three assets that give an expected return of 3%.
 */
public class Example
{
  /**
   * The function to minimise; its minimum is 0 at (1, -2).
   */
  public static class Paraboloid implements MultiDimensionalFunction
  {
    public double getValueAtVector(double[] x)
    {
      return (x[0] - 1) * (x[0] - 1) + (x[1] + 2) * (x[1] + 2);
    }

    public int getNoDimensions()
    {
      return 2;
    }
  }

  public static void main(String[] args) throws Exception
  {
    Properties p = new Properties();
    // This factory starts the embedded OpenEJB container on the first lookup.
    p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
    // With "destroy", closing the context shuts the container down.
    p.put("openejb.embedded.initialcontext.close", "destroy");
    InitialContext ctx = new InitialContext(p);
    // The remote home must be narrowed, not simply cast.
    EasySolverHome home = (EasySolverHome) PortableRemoteObject.narrow(
      ctx.lookup("EasySolverRemoteHome"), EasySolverHome.class);
    EasySolver solver = home.create();
    solver.setFunction(new LocalFunctionDelivery(new Paraboloid()));
    // The extremum type must be set before solve.
    solver.setExtremumType(ExtremumTypes.MINIMUM);
    solver.solve();
    System.out.println("Minimum of (x-1)^2 + (y+2)^2 at "
      + Arrays.toString(solver.getMultiDimensionalSolution()));
    System.out.println("Value there: " + solver.getValueAtExtremum());
    System.out.println("Method used: " + solver.getMethodUsed());
    // The bean is removed before ctx.close, which destroys the container.
    solver.remove();
    ctx.close();

    // One row of returns per asset, one column per period.
    double[][] returns = {
      {0.02, 0.03, 0.01, 0.04, 0.02, 0.03},
      {0.05, -0.01, 0.06, 0.02, 0.07, 0.01},
      {0.08, -0.04, 0.10, -0.02, 0.09, 0.03}};
    // 0.03 is the 3% target; the two three-entry arrays have one entry per asset, like the rows of
    // returns.
    double[] weights = new EasyOptimal().markowitzReturn(0.03, new double[] {0, 0, 0},
      new double[] {1, 1, 1}, returns, 1e-8);
    System.out.println("Weights for a 3% return: " + Arrays.toString(weights));
  }
}
