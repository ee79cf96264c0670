package com.syvodex.ejb.math.optimization;

import javax.ejb.EJBObject;

/**
 * Interface to the EJB.
 */
public interface EasySolver extends EJBObject
{
  /**
   * Returns whether the objective function depends on several variables.
   */
  public boolean isMultiDimensional() throws java.rmi.RemoteException;
  
  /**
   * Returns whether the objective function depends on a single variable.
   */
  public boolean isUniDimensional() throws java.rmi.RemoteException;
  
  /**
   * Returns whether derivatives of the objective function can be computed.
   */
  public boolean isDifferentiable() throws java.rmi.RemoteException;
  
  /**
   * Returns whether an objective function has been set.
   */
  public boolean isFunctionSet() throws java.rmi.RemoteException;
  
  /**
   * Sets whether this solver will find a local extremum.
   */
  public void setLocal(boolean local) throws java.rmi.RemoteException;
  
  /**
   * Tests whether this solver will find a local extremum.
   */
  public boolean isLocal() throws java.rmi.RemoteException;
  
  /**
   * Sets whether this solver will find a global extremum.
   */
  public void setGlobal(boolean global) throws java.rmi.RemoteException;
  
  /**
   * Tests whether this solver will find a global extremum.
   */
  public boolean isGlobal() throws java.rmi.RemoteException;
  
  /**
   * Sets the objective function from its delivery.
   * <p>
   * Constraints can be added.
   */
  public void setFunction(
    FunctionDelivery delivery) 
    throws ReferencedServiceException, FunctionDeliveryException, 
           java.rmi.RemoteException;

  /**
   * Gets this objective function.
   */
  public Function getFunction() throws java.rmi.RemoteException;

  /**
   * Sets the type of extremum.
   */
  public void setExtremumType(ExtremumTypes extremumType) 
    throws java.rmi.RemoteException;
  
  /**
   * Gets the type of extremum.
   */
  public ExtremumTypes getExtremumType() throws java.rmi.RemoteException;
  
  /**
   * Sets the constraints for variables.
   */
  public void setConstraints(double a, double b) throws java.rmi.RemoteException;

  /**
   * Gets the constraints for variables.
   */
  public double getLowerBound() throws java.rmi.RemoteException;

  /**
   * Gets the constraints for variables.
   */
  public double getUpperBound() throws java.rmi.RemoteException;
  
  /**
   * Adds a 'greater than' inequality of form a1*x1 + ... + an*xn >= b.
   */
  public void addGreaterThanInequality(double[] a, double b) 
    throws java.rmi.RemoteException;

  /**
   * Adds a 'less than' inequality of form a1*x1 + ... + an*xn <= b.
   */
  public void addLessThanInequality(double[] a, double b) 
    throws java.rmi.RemoteException;
  
  /**
   * Adds a 'equals' equality of form a1*x1 + ... + an*xn = b.
   */
  public void addEqualityConstraint(double[] a, double b) 
    throws java.rmi.RemoteException;
  
  /**
   * Adds a 'lower bound' constraint of form xi >= b.
   */
  public void addLowerBoundConstraint(int i, double b) 
    throws java.rmi.RemoteException;
  
  /**
   * Adds a 'upper bound' constraint of form xi <= b.
   */
  public void addUpperBoundConstraint(int i, double b) 
    throws java.rmi.RemoteException;
  
  /**
   * Remove all constraints.
   */
  public void removeAllConstraints() throws java.rmi.RemoteException;
      
  /**
   * Sets the tolerance.
   */
  public void setTolerance(double tolerance) throws java.rmi.RemoteException;

  /**
   * Gets the tolerance.
   */
  public double getTolerance() throws java.rmi.RemoteException;

  /**
   * Sets the maximum number of iterations to use, if this applies.
   */
  public void setMaxIterations(int maxIterations) 
    throws java.rmi.RemoteException;

  /**
   * Gets the maximum number of iterations to use, if this applies.
   */
  public int getMaxIterations() throws java.rmi.RemoteException;

  /**
   * Sets the number of sub-intervals to use, if this applies.
   */
  public void setNoSubIntervals(int noSubIntervals) 
    throws java.rmi.RemoteException;

  /**
   * Gets the number of sub-intervals to use, if this applies.
   */
  public int getNoSubIntervals() throws java.rmi.RemoteException;

  /**
   * Sets the initial point, if this applies.
   */
  public void setInitialPoint(double initialPoint) 
    throws java.rmi.RemoteException;

  /**
   * Gets the initial point, if this applies.
   */
  public double getUniDimensionalInitialPoint() throws java.rmi.RemoteException;

  /**
   * Sets the initial point, if this applies.
   */
  public void setInitialPoint(double[] initialPoint) 
    throws java.rmi.RemoteException;

  /**
   * Gets the initial point, if this applies.
   */
  public double[] getMultiDimensionalInitialPoint() 
    throws java.rmi.RemoteException;
  
  /**
   * Solves.
   */
  public void solve() 
    throws ReferencedServiceException, java.rmi.RemoteException;
  
  /**
   * Gets a description of the method used to solve.
   */
  public String getMethodUsed() throws java.rmi.RemoteException;

  /**
   * Has the solution been calculated?
   */
  public boolean isSolutionCalculated() throws java.rmi.RemoteException;

  /**
   * Gets the solution for a uni-dimensional function.
   */
  public double getUniDimensionalSolution() throws java.rmi.RemoteException;

  /**
   * Gets the solution for a multi-dimensional function.
   */
  public double[] getMultiDimensionalSolution() 
    throws java.rmi.RemoteException;

  /**
   * Gets the value of the extremum found.
   */
  public double getValueAtExtremum() throws java.rmi.RemoteException;
}
