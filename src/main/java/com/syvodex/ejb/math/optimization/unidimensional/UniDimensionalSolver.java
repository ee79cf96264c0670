/*
 * Remote business interface of an EJB that searches for extrema of a one-dimensional function. No
 * search method takes a function argument, so the function searched is the one set through
 * setFunction or the home's create(FunctionDelivery). Each search takes a start point, a tolerance
 * and an iteration cap, and some also take bracketing and locate strategies, singly or as arrays.
 * Every method declares RemoteException, as remote EJB methods must. The two runtime exceptions
 * are listed only as documentation, so callers are not forced to catch them.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

import com.syvodex.ejb.math.optimization.ExtremumTypes;
import com.syvodex.ejb.math.optimization.FunctionDelivery;
import com.syvodex.ejb.math.optimization.FunctionDeliveryException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface UniDimensionalSolver
        extends EJBObject {

  /**
   * The FunctionDelivery is sent by value over RMI, so it must be serializable or itself remote;
   * FunctionDeliveryException reports a delivery that could not be used.
   */
  public void setFunction(FunctionDelivery fd) throws FunctionDeliveryException, RemoteException;

  /**
   * delta_sp, d_tol and it_max carry the names of the initial step, tolerance and iteration cap
   * that the bracketing and locate algorithms take. The algorithm objects are arguments of a
   * remote call, so they travel by value and must be serializable or remote.
   */
  public double seekExtremeValueUnidir (double init_x, BracketingAlgorithm ba, LocateAlgorithm la, double delta_sp,
                                        double extreme_type, double d_tol, int it_max)
                                        throws TooManyUniDimensionalIterationsException,
                                        InvalidUniDimensionalFunctionException, UniDimensionalException,
                                        RemoteException;

  /**
   * Same parameter list as seekExtremeValueUnidir, but returns an Extremum object instead of a
   * double.
   */
  public Extremum seekExtremeUnidir (double init_x, BracketingAlgorithm ba, LocateAlgorithm la, double delta_sp,
                                     double extreme_type, double d_tol, int it_max)
                                     throws TooManyUniDimensionalIterationsException,
                                     InvalidUniDimensionalFunctionException, UniDimensionalException,
                                     RemoteException;

  public double seekExtremeBidir (double init_x, BracketingAlgorithm ba, LocateAlgorithm la, double delta_sp,
                                  double extreme_type, double d_tol, int it_max)
                                  throws TooManyUniDimensionalIterationsException,
                                  InvalidUniDimensionalFunctionException, UniDimensionalException,
                                  RemoteException;

  /**
   * Here the extremum kind comes as an ExtremumTypes value rather than a double, and no algorithms
   * are passed; the overload below adds arrays of bracketing and locate algorithms.
   */
  public double seekNextExtreme (ExtremumTypes extremeType, double init_x, double tolerance, int maxIterations)
    throws TooManyUniDimensionalIterationsException, InvalidUniDimensionalFunctionException,
           UniDimensionalException, RemoteException;

  public double seekNextExtreme (ExtremumTypes extremeType, double init_x, double tolerance,
                                 BracketingAlgorithm[] bracketingAlgorithms,
                                 LocateAlgorithm[] locateAlgorithms,
                                 int maxIterations)
    throws TooManyUniDimensionalIterationsException, InvalidUniDimensionalFunctionException,
           UniDimensionalException, RemoteException;

  public double seekNextExtremeDeriv (ExtremumTypes extremeType, double init_x, double tolerance, int maxIterations)
    throws TooManyUniDimensionalIterationsException, InvalidUniDimensionalFunctionException,
           UniDimensionalException, RemoteException;

  public double seekNextExtremeDeriv (ExtremumTypes extremeType, double init_x, double tolerance,
                                      BracketingAlgorithm[] bracketingAlgorithms,
                                      LocateAlgorithm[] locateAlgorithms,
                                      int maxIterations)
    throws TooManyUniDimensionalIterationsException, InvalidUniDimensionalFunctionException,
           UniDimensionalException, RemoteException;

  /**
   * Takes an interval from init_x to end_x and a discretizationSteps count besides the tolerance
   * and iteration cap; the overload below adds algorithm arrays.
   */
  public double globalExtremeDeriv (ExtremumTypes extremeType, double init_x, double end_x, int discretizationSteps,
                                    double tolerance, int maxIterations)
    throws InvalidUniDimensionalFunctionException, TooManyUniDimensionalIterationsException,
           UniDimensionalException, RemoteException;

  public double globalExtremeDeriv (ExtremumTypes extremeType, double init_x, double end_x, int discretizationSteps,
                                    double tolerance, BracketingAlgorithm[] bracketsAlgorithms,
                                    LocateAlgorithm[] locateAlgorithms,
                                    int maxIterations)
    throws InvalidUniDimensionalFunctionException, TooManyUniDimensionalIterationsException,
           UniDimensionalException, RemoteException;

  /**
   * Same pair of parameter lists as globalExtremeDeriv.
   */
  public double globalExtreme (ExtremumTypes extremeType, double init_x, double end_x, int discretizationSteps,
                               double tolerance, int maxIterations)
    throws InvalidUniDimensionalFunctionException, TooManyUniDimensionalIterationsException,
           UniDimensionalException, RemoteException;

  public double globalExtreme (ExtremumTypes extremeType, double init_x, double end_x, int discretizationSteps,
                               double tolerance, BracketingAlgorithm[] bracketsAlgorithms,
                               LocateAlgorithm[] locateAlgorithms,
                               int maxIterations)
    throws InvalidUniDimensionalFunctionException, TooManyUniDimensionalIterationsException,
           UniDimensionalException, RemoteException;
} /* UniDimensionalSolver */
