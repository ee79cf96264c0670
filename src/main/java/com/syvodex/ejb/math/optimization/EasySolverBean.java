package com.syvodex.ejb.math.optimization;

import com.syvodex.ejb.math.optimization.multidimensional.AnnealingAlgorithmTypes;
import com.syvodex.ejb.math.optimization.multidimensional.Gradient;
import com.syvodex.ejb.math.optimization.multidimensional.MultiDimensionalException;
import com.syvodex.ejb.math.optimization.multidimensional.MultiDimensionalFunction;
import com.syvodex.ejb.math.optimization.multidimensional.MultiDimensionalSolver;
import com.syvodex.ejb.math.optimization.multidimensional.MultiDimensionalSolverHome;
import com.syvodex.ejb.math.optimization.unidimensional.AccelDerivBracketing;
import com.syvodex.ejb.math.optimization.unidimensional.BracketingAlgorithm;
import com.syvodex.ejb.math.optimization.unidimensional.CubicDerivLocate;
import com.syvodex.ejb.math.optimization.unidimensional.Derivative;
import com.syvodex.ejb.math.optimization.unidimensional.LocateAlgorithm;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalException;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalFunction;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolver;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolverHome;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * This is the bean class for the EasySolverEJB enterprise bean.
 */
public class EasySolverBean implements SessionBean {
  private SessionContext ctx;
  private EasySolverImplementation innerReference = null;
  public void ejbActivate() throws RemoteException {
    /* DD says : This will be called just after the instance is brought into the pool from the passive state.
     * We have no need to react to this event, thus we implement an empty
     * method.                                                           */
  } // ejbActivate
  public void ejbPassivate() throws RemoteException {
    /* DD says : This will be called just after the instance is passivated.
     * We have no need to react to this event, thus we implement an empty
     * method.                                                           */
  } // ejbPassivate
  public void ejbRemove() throws RemoteException {
    /* DD says : This will be called just before the instance is removed from the
     * pool.
     * The solver beans this instance created are removed with it.       */
    if(innerReference.uniDimensionalInstance != null)
      innerReference.removeUniDimensionalSolverInstance(innerReference.uniDimensionalInstance);
    if(innerReference.multiDimensionalInstance != null)
      innerReference.removeMultiDimensionalSolverInstance(innerReference.multiDimensionalInstance);
  } // ejbRemove
  public void setSessionContext(SessionContext ctx) throws RemoteException {
    // DD says : Save the context passed to us.
    this.ctx = ctx;
  } // setSessionContext

  /**
   * Creates the inner implementation, which does the actual work.
   * Implements the ejbCreate() method corresponding to the client's 'create()'
   * call on the session's home object interface.
   */
  public void ejbCreate() {
    // All business methods delegate to this object, so they depend on ejbCreate having run first.
    innerReference = new EasySolverImplementation();
  } // ejbCreate
  
  // Business methods, all delegated to the inner implementation

  public boolean isMultiDimensional() {
    return innerReference.isMultiDimensional();
  } // isMultiDimensional
  
  public boolean isUniDimensional() {
    return innerReference.isUniDimensional();
  } // isUniDimensional
  
  public boolean isDifferentiable() {
    return innerReference.isDifferentiable();
  } // isDifferentiable
  
  public boolean isFunctionSet() {
    return innerReference.isFunctionSet();
  } // isFunctionSet
  
  public void setLocal(boolean local) {
    innerReference.setLocal(local);
  } // setLocal
  
  public boolean isLocal() {
    return innerReference.isLocal();
  } // isLocal
  
  public void setGlobal(boolean global) {
    innerReference.setGlobal(global);
  } // setGlobal
  
  public boolean isGlobal() {
    return innerReference.isGlobal();
  } // isGlobal
  
  public void setFunction(FunctionDelivery delivery) throws ReferencedServiceException, FunctionDeliveryException {
    innerReference.setFunction(delivery);
  } // setFunction
  
  public Function getFunction() {
    return innerReference.getFunction();
  } // getFunction
  
  public void setExtremumType(ExtremumTypes extremumType) {
    innerReference.setExtremumType(extremumType);
  } // setExtremumType
  
  public ExtremumTypes getExtremumType() {
    return innerReference.getExtremumType();
  } // getExtremumType
  
  public void setConstraints(double lowerBound, double upperBound) {
    innerReference.setConstraints(lowerBound, upperBound);
  } // setConstraints
  
  public double getLowerBound() {
    return innerReference.getLowerBound();
  } // getLowerBound
  
  public double getUpperBound() {
    return innerReference.getUpperBound();
  } // getUpperBound
  
  public void addGreaterThanInequality(double[] coefficients, double constant) {
    innerReference.addGreaterThanInequality(coefficients, constant);
  } // addGreaterThanInequality
  
  public void addLessThanInequality(double[] coefficients, double constant) {
    innerReference.addLessThanInequality(coefficients, constant);
  } // addLessThanInequality
  
  public void addEqualityConstraint(double[] coefficients, double constant) {
    innerReference.addEqualityConstraint(coefficients, constant);
  } // addEqualityConstraint
  
  public void addLowerBoundConstraint(int index, double bound) {
    innerReference.addLowerBoundConstraint(index, bound);
  } // addLowerBoundConstraint
  
  public void addUpperBoundConstraint(int index, double bound) {
    innerReference.addUpperBoundConstraint(index, bound);
  } // addUpperBoundConstraint
  
  public void removeAllConstraints() {
    innerReference.removeAllConstraints();
  } // removeAllConstraints
  
  public void setTolerance(double tolerance) {
    innerReference.setTolerance(tolerance);
  } // setTolerance
  
  public double getTolerance() {
    return innerReference.getTolerance();
  } // getTolerance
  
  public void setMaxIterations(int maxIterations) {
    innerReference.setMaxIterations(maxIterations);
  } // setMaxIterations
  
  public int getMaxIterations() {
    return innerReference.getMaxIterations();
  } // getMaxIterations
  
  public void setNoSubIntervals(int noSubIntervals) {
    innerReference.setNoSubIntervals(noSubIntervals);
  } // setNoSubIntervals
  
  public int getNoSubIntervals() {
    return innerReference.getNoSubIntervals();
  } // getNoSubIntervals
  
  public void setInitialPoint(double uniDimensionalInitialPoint) {
    innerReference.setInitialPoint(uniDimensionalInitialPoint);
  } // setInitialPoint
  
  public double getUniDimensionalInitialPoint() {
    return innerReference.getUniDimensionalInitialPoint();
  } // getUniDimensionalInitialPoint
  
  public void setInitialPoint(double[] multiDimensionalInitialPoint) {
    innerReference.setInitialPoint(multiDimensionalInitialPoint);
  } // setInitialPoint
  
  public double[] getMultiDimensionalInitialPoint() {
    return innerReference.getMultiDimensionalInitialPoint();
  } // getMultiDimensionalInitialPoint
  
  public void solve() throws ReferencedServiceException {
    innerReference.solve();
  } // solve
  
  public String getMethodUsed() {
    return innerReference.getMethodUsed();
  } // getMethodUsed
  
  public boolean isSolutionCalculated() {
    return innerReference.isSolutionCalculated();
  } // isSolutionCalculated
  
  public double getUniDimensionalSolution() {
    return innerReference.getUniDimensionalSolution();
  } // getUniDimensionalSolution
  
  public double[] getMultiDimensionalSolution() {
    return innerReference.getMultiDimensionalSolution();
  } // getMultiDimensionalSolution
  
  public double getValueAtExtremum() {
    return innerReference.getValueAtExtremum();
  } // getValueAtExtremum
  
  /**
   * Holds the state of the solver and does the actual work for the bean, using the
   * UniDimensionalSolver and MultiDimensionalSolver EJB components. */
  private static class EasySolverImplementation implements Serializable {
    /**
     * Immutable snapshot of the current constraints in the array form expected by
     * linearConstraintRosen.
     */
    private static class LinearConstraints {      
      private double[][] generalCoefficients;
      private double[] generalConstants;
      private int[] simpleIndices;
      private double[] simpleLowerBounds;
      /**
       * Builds the constraint arrays passed to linearConstraintRosen, in the form Q*x >= T plus
       * simple lower bounds xi >= Ai. The general rows are copied in insertion order. Each upper
       * bound then adds one more row after them. The two lists must be parallel and equally long,
       * because entry i of one is paired with entry i of the other. dimConstant sets the width of
       * each generated upper-bound row, so it must be greater than every upper-bound index.
       * Otherwise writing the -1.0 entry throws ArrayIndexOutOfBoundsException.
       */
      public LinearConstraints(ArrayList generalCoefficientsList, ArrayList generalConstantsList, TreeMap simpleConstraints, TreeMap upperBoundConstraints, int dimConstant) {
        ArrayList genCoeff1 = new ArrayList();
        ArrayList genConst1 = new ArrayList();
        int coeff1Size = generalCoefficientsList.size();
        int simple1Size = simpleConstraints.size();
        if(coeff1Size > 0) {
          for(int i = 0; i < coeff1Size; i++) {
            double[] temp1 = (double[]) generalCoefficientsList.get(i);
            double temp2 = ((Double) generalConstantsList.get(i)).doubleValue();
            genCoeff1.add(temp1);
            genConst1.add(new Double(temp2));
          }
        }
        simpleIndices = new int[simple1Size];
        simpleLowerBounds = new double[simple1Size];
        // TreeMap iterates keys in ascending order, so simpleIndices comes out sorted. For
        // example, bounds added for x5 and then x1 yield indices [1, 5]. simpleLowerBounds stays
        // aligned with simpleIndices by position.
        int i = 0;
        Iterator iterator = simpleConstraints.keySet().iterator();
        while (iterator.hasNext()) {
          Integer curIntegerKey = (Integer) iterator.next();
          int curKey = curIntegerKey.intValue();
          double curVal = ((Double) simpleConstraints.get(curIntegerKey)).doubleValue();
          simpleIndices[i] = curKey;
          simpleLowerBounds[i] = curVal;
          i++;
        } // while
        // upper bounds xi <= b become general constraints -xi >= -b
        iterator = upperBoundConstraints.keySet().iterator();
        while (iterator.hasNext()) {
          Integer curIntegerKey = (Integer) iterator.next();
          int curKey = curIntegerKey.intValue();
          double curVal = ((Double) upperBoundConstraints.get(curIntegerKey)).doubleValue();
          double[] inequ1 = new double[dimConstant];
          for(int z = 0; z < inequ1.length; z++) {
            inequ1[z] = 0.0;
          }
          // Example with dimConstant 4 and the bound x2 <= 7: the row becomes [0, 0, -1, 0] with
          // constant -7, which reads -x2 >= -7.
          inequ1[curKey] = -1.0;
          genCoeff1.add(inequ1);
          genConst1.add(new Double(-curVal));
        } // while
        generalCoefficients = new double[genCoeff1.size()][];
        generalConstants = new double[genCoeff1.size()];
        for(int j = 0; j < generalCoefficients.length; j++) {
          generalCoefficients[j] = (double[]) genCoeff1.get(j);
          generalConstants[j] = ((Double) genConst1.get(j)).doubleValue();
        }
      }
      public boolean isEmpty() {
        // Upper bounds have already been folded into generalCoefficients, so checking the two
        // arrays covers every kind of constraint.
        return (generalCoefficients.length == 0) && (simpleIndices.length == 0);
      }
      public double[][] getGeneralCoefficients() {
        return generalCoefficients;
      }
      public double[] getGeneralConstants() {
        return generalConstants;
      }
      public int[] getSimpleIndices() {
        return simpleIndices;
      }
      public double[] getSimpleLowerBounds() {
        return simpleLowerBounds;
      }
    } // LinearConstraints
    private boolean global = false;
    private Object functionDelivery = null;
    private Function function = null;
    /**
     * Default behaviour is to maximize.
     */
    private ExtremumTypes extremumType = ExtremumTypes.MAXIMUM;
    private double tolerance = 0.00001;
    private int maxIterations = 300;
    /**
     * The default search interval spans the whole finite double range, and it applies only to
     * global uni-dimensional searches.
     */
    private double lowerBound = -Double.MAX_VALUE;
    private double upperBound = Double.MAX_VALUE;
    private int noSubIntervals = 100;
    private double uniDimensionalInitialPoint = 0.0;
    private double[] multiDimensionalInitialPoint = null;
    private boolean linearConstraintCacheUpToDate = false;
    private LinearConstraints cachedLinearConstraints;
    private ArrayList generalConstraintCoefficients = new ArrayList();  // ArrayList( double[] ): the coefficients of the linear constraints in the form of Q*x >= T
    private ArrayList generalConstraintConstants = new ArrayList(); // ArrayList( Double ) : the constants in the linear constraints in the form of Q*x >= T
    private TreeMap simpleConstraints = new TreeMap(); // TreeMap( Integer, Double ) : TreeMap of the form Xi >= Ai
    private TreeMap upperBoundConstraints = new TreeMap(); // TreeMap( Integer, Double ) : TreeMap of the form Xi <= Bi
    private MultiDimensionalSolver multiDimensionalInstance = null;   // holds the EJB stub for the MultiDimensionalSolver EJB component
    private UniDimensionalSolver uniDimensionalInstance = null;  //  holds the EJB stub for the UniDimensionalSolver EJB component
    private boolean multiDimensional = false; // true if and only if the function is multi-dimensional
    private boolean differentiable = false; // true if and only if the function is differentiable
    private double uniDimensionalSolution = Double.NaN; // the actual uni-dimensional solution once it has been calculated
    private double[] multiDimensionalSolution = null; // the actual multi-dimensional solution once it has been calculated
    private double valueAtExtremum = Double.NaN; // the actual value at the extremum once it has been calculated
    private boolean functionSet = false; // true if and only if the function has been set
    private boolean solutionCalculated = false; // true if and only if the solution can be accessed
    // The following objects are created lazily
    private BracketingAlgorithm derivBracketingAlgorithm = null;   // the bracketing algorithm used, initiated with getDerivBracketingAlgorithm
    private LocateAlgorithm derivLocateAlgorithm = null;     // the locate algorithm used, initiated with getDerivLocateAlgorithm
    private BracketingAlgorithm bracketingAlgorithm = null; // currently unused
    private LocateAlgorithm locateAlgorithm = null;       // currently unused
    private String methodUsed = null;     // a String constant, describing the internal method used
    public EasySolverImplementation() {
      /* Do nothing...*/
    } // constructor EasySolverImplementation
    
    /**
     * Returns true if and only if the current function is multi-dimensional.
     * @throws EasySolverException if the function is not yet set.
     * @return true if the current function is multi-dimensional. */
    public boolean isMultiDimensional() {
      requireFunctionSet();
      return multiDimensional;
    } // isMultiDimensional
    
    /**
     * Returns true if and only if the current function is uni-dimensional.
     * @throws EasySolverException if the function is not yet set.
     * @return true if the current function is uni-dimensional. */
    public boolean isUniDimensional() {
      requireFunctionSet();
      return !multiDimensional;
    } // isUniDimensional
    
    /**
     * Returns true if the current function is differentiable, i.e. a uni-dimensional function
     * which implements Derivative or a multi-dimensional function which implements Gradient.
     * @throws EasySolverException if the function is not yet set.
     * @see #setFunction
     * @return the current value */
    public boolean isDifferentiable() {
      requireFunctionSet();
      return differentiable;
    } // isDifferentiable
    
    /**
     * Returns the uni-dimensional solution.
     * Returns the solution in the case, where the function you want to solve for is uni-dimensional.
     * To determine, whether the function you want to solve for is uni- or multi-dimensional, call the
     * isUniDimensional() method. If it returns true, the function is uni-dimensional. 
     * <p>To calculate the solution, the main method (solve) must first be invoked.
     * Then you can call this method to get the solution.
     * @throws EasySolverException if the solution has not yet been calculated.
     * @see #solve
     * @return a double-value, holding the current solution */
    public double getUniDimensionalSolution() {
      requireSolutionCalculated();
      return uniDimensionalSolution;
    } // getUniDimensionalSolution
    
    /**
     * Returns the multi-dimensional solution. Returns the solution in the case,
     * where the function you want to solve for is multi-dimensional.
     * To determine, whether the function you want to solve for is uni- or multi-dimensional,
     * call the isUniDimensional() method. If it returns false, then the function is multi-dimensional.
     * <p>To calculate the solution, the solve method must first be invoked.
     * Then you can call this method to get the solution.
     * @throws EasySolverException if the solution has not yet been calculated.
     * @see #solve
     * @return a double[], holding the current solution */
    public double[] getMultiDimensionalSolution() {
      requireSolutionCalculated();
      return multiDimensionalSolution;
    } // getMultiDimensionalSolution
    
    /**
     * Returns the value of the function you want to solve for at the calculated solution.
     * To calculate the solution, the solve() method must first be invoked.
     * @throws EasySolverException if the solution has not yet been calculated.
     * @see #solve
     * @return a double-  value at the current solution */
    public double getValueAtExtremum() {
      requireSolutionCalculated();
      return valueAtExtremum;
    } // getValueAtExtremum
    
    /**
     * Returns whether or not the function you want to solve for has been set.
     * <p>As soon as the setFunction method is called successfully, the function is set and this method
     * returns true. To calculate the solution call the solve() method.
     * @return true if the function is set
     */
    public boolean isFunctionSet() {
      return functionSet;
    } // isFunctionSet
    
    /**
     * Returns whether or not the solution has been calculated. A function needs to be set and
     * the solve method must succeed before a solution is available.
     * <p>Setting a new function makes the solution uncalculated again.
     * <p>As long as no solution has been calculated for the current function, the other result methods cannot be
     * invoked. You should check for isSolutionCalculated before invoking one of these.
     * @see #solve
     * @return true if the solution has been calculated, false if the solution has not yet been calculated.
     */
    public boolean isSolutionCalculated() {
      return solutionCalculated;
    } // isSolutionCalculated
    
    /**
     * Returns the method used by this EasySolver, when the solution was
     * calculated by the previous call to the solve method.
     * <p>The possible values of the method used will vary with the setting of the global/local
     * property of the solver, the differentiability of the function and the constraints set.
     * @throws EasySolverException if no solution has been calculated yet. 
     * @see #solve
     * @return a String constant, describing the internal method used to generate the solution.
     */
    public String getMethodUsed() {
      requireSolutionCalculated();
      return methodUsed;
    } // getMethodUsed
    
    /**
     * Sets whether only local solutions have to be found.
     * <p>This property is set to the local behaviour by default. To switch to global mode, where
     * the whole interval is searched, please call setGlobal.
     * @see #setFunction
     * @see #setGlobal
     * @see #isLocal
     * @param local a boolean value; true if only local extremes are to be found
     */
    public void setLocal(boolean local) {
      // Local and global share one flag, so setLocal(b) is equivalent to setGlobal(!b).
      global = !(local);
    } // setLocal
    
    /**
     * Returns whether the solver is in local or global mode.
     * <p>To switch to local mode, call the setLocal method. To put the solver in global
     * mode, call setGlobal.
     * @see #setGlobal
     * @see #setFunction
     * @return a boolean-value, true if only local extremes are to be found
     */
    public boolean isLocal() {
      return !(global);
    } // isLocal
    
    /**
     * Sets whether global solutions have to be found, i.e. whether the whole interval has to be searched for
     * possible solutions.
     * <p>Switching between local and global mode is done by invoking setLocal/setGlobal.
     * @see #setFunction
     * @see #setLocal
     * @see #isGlobal
     * @param global a boolean value; true if a global search is to be used.
     */
    public void setGlobal(boolean global) {
      this.global = global;
    } // setGlobal
    
    /**
     * Returns whether the solver is in global or local mode.
     * <p>To switch to local mode, call the setLocal method. To put the solver in global mode, call
     * setGlobal.
     * <p>By default, the EasySolver seeks for local solutions.
     * @return a boolean value; true if the solver is in global mode, otherwise false.
     */
    public boolean isGlobal() {
      return global;
    } // isGlobal
    
    /**
     * Sets the current function to be minimized or maximized, by providing a delivery of an instance
     * of a class, which implements either the UniDimensionalFunction or the MultiDimensionalFunction interface.
     * <P>You must always call this method before solving. Setting a function makes the solution uncalculated.</P>
     * <P>The type of your function is used to select the appropriate extreme search algorithm.</P>
     * <p>Upon successful return, this method will set the functionSet flag to true. The isUniDimensional() method
     * will return true if the function implements UniDimensionalFunction and false otherwise.
     * @see #getFunction
     * @see #isFunctionSet
     * @param functionDelivery the delivery of the function you want an optimization to be performed for.
     * @throws ReferencedServiceException if the delivery is null, delivers a function of neither type, or some
     * exceptional condition occured while trying to access one of the referenced EJB beans.
     * The message contains a description of the real exception, which occured.
     * @throws FunctionDeliveryException if some exceptional condition occured while trying to receive the Function.
     */
    public void setFunction(Object functionDelivery) throws ReferencedServiceException, FunctionDeliveryException {
      try {
        if(functionDelivery == null) {
          throw new EasySolverException("You cannot set the function to a null reference (`null'). Please provide an instance of a class, which implements either the `UniDimensionalFunction' or the `MultiDimensionalFunction' interface.");
        } // if
        // The delivery is unpacked locally only to inspect its type. The delivery object itself is
        // still what gets handed to the referenced solver bean.
        Function func1 = retrieveDeliveryAsFunction(functionDelivery);
        if(func1 instanceof UniDimensionalFunction) {
          multiDimensional = false;
          differentiable = (func1 instanceof Derivative);
          // This cast cannot fail here, because retrieveDeliveryAsFunction already cast the same
          // object to FunctionDelivery successfully.
          getUniDimensionalInstance().setFunction((FunctionDelivery) functionDelivery);
        } else if(func1 instanceof MultiDimensionalFunction) {
          multiDimensional = true;
          differentiable = (func1 instanceof Gradient);
          getMultiDimensionalInstance().setFunction((FunctionDelivery) functionDelivery);
        } else {
          throw new IllegalArgumentException("Your function instance implements neither the `UniDimensionalFunction' nor the `MultiDimensionalFunction' interface.");
        }
        // These fields are committed only after the referenced solver has accepted the function.
        // Setting a new function always clears solutionCalculated.
        functionSet = true;
        this.functionDelivery = functionDelivery;
        this.function = func1;
        solutionCalculated = false;
      } catch(Exception e) {
        // Everything thrown in the try block, including the null-delivery EasySolverException and
        // the IllegalArgumentException for an unknown function type, reaches the caller as a
        // ReferencedServiceException unless it already is one.
        if(e instanceof java.rmi.RemoteException) {
          throw new ReferencedServiceException("RemoteException caught while accessing another EJB component in this module. Nested exception is: " + e.toString());
        } else if(e instanceof ReferencedServiceException) {
          throw (ReferencedServiceException) e;
        } else {
          throw new ReferencedServiceException("Exception caught while accessing another EJB component in this module. Nested exception is: " + e.toString());
        }
      } catch(Error ex) {
        // Errors are wrapped as well, so the caller sees only the declared exception types.
        throw new ReferencedServiceException("An unexpected Error occured while accessing another EJB component in this module. Nested error is: " + ex.toString());
      }
    } // setFunction
    
    /**
     * Returns the currently set function.
     * @throws EasySolverException if the function is not yet set. */
    public Function getFunction() {
      requireFunctionSet();
      return function;
    } // getFunction
    
    /**
     * Sets whether the problem should be a minimization or a maximization. Sets the type of extremum to find.
     * <p>The default is ExtremumTypes.MAXIMUM.
     * @see #getExtremumType
     * @param extremumType a ExtremumTypes object, describing a maximization or a minimization.
     */
    public void setExtremumType(ExtremumTypes extremumType) {
      this.extremumType = extremumType;
    } // setExtremumType
    
    /**
     * Returns whether the problem is a minimization or a maximization. Returns the type of extremum to find.
     * @see #setExtremumType
     * @return a ExtremumTypes object, describing a maximization or a minimization.
     */
    public ExtremumTypes getExtremumType() {
      return extremumType;
    } // getExtremumType
    
    /**
     * Sets the tolerance to seek for.
     * The tolerance is the stopping criteria, used to
     * determine if the solution has been achieved or not.
     * @see #getTolerance
     * @param tolerance a double value
     */
    public void setTolerance(double tolerance) {
      this.tolerance = tolerance;
    } // setTolerance

    /**
     * Returns the tolerance to seek for.
     * The tolerance is the stopping criteria, used to determine if the solution has been achieved or not.
     * @see #setTolerance
     * @return a double value
     */
    public double getTolerance() {
      return tolerance;
    } // getTolerance

    /**
     * Sets the maximum number of iterations to use, when the solution is requested.
     * Whenever this number is hit, no more refinement will be made on the solution,
     * thus leading to a solution, which is not accurate enough in some cases.
     * @see #getMaxIterations
     * @param maxIterations an int-value
     */
    public void setMaxIterations(int maxIterations) {
      this.maxIterations = maxIterations;
    } // setMaxIterations

    /**
     * Returns the maximum number of iterations to use, when the solution is requested.
     * Whenever this number is hit, no more refinement will be made
     * on the solution, thus leading to a solution, which is not accurate enough in some cases.
     * @see #setMaxIterations
     * @return an int-value, the maximum number of iterations to be used to find the solution
     */
    public int getMaxIterations() {
      return maxIterations;
    } // getMaxIterations

    /**
     * Sets the lower and upper bound of the interval, which is searched by the global
     * search on uni-dimensional functions.
     * @see #getLowerBound
     * @see #getUpperBound
     * @param lowerBound a double value
     * @param upperBound a double value
     */
    public void setConstraints(double lowerBound, double upperBound) {
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
    } // setConstraints

    /**
     * Returns the lower limit of the search process.
     * @see #setConstraints
     * @return a double-value, holding the lower limit */
    public double getLowerBound() {
      return lowerBound;
    } // getLowerBound

    /**
     * Returns the upper limit of the search process.
     * @see #setConstraints
     * @return a double-value, holding the upper limit */
    public double getUpperBound() {
      return upperBound;
    } // getUpperBound

    /**
     * Adds a constraint to the current problem. The constraint added will always be of the form
     * a1*x1 + a2*x2 + a3*x3 ... + an*xn >= b.
     * <p>An empty constraint definition like a1 = a2 = ... = an = b = 0 is ignored.
     * <p>If only one coefficient is non-zero and it is positive, the constraint is turned into a
     * simple lower bound. So if you in fact add the constraint 0.1*x1 >= 0.5, this
     * will turn into a simple constraint x1 >= 5, which in turn is added to the
     * Map of the simple constraints.
     * @param constraintCoefficients the coefficients, ordered by increasing degree of freedom index i (e.g. x0, x1, ... xn)
     * @param constraintConstant the constant, i.e. the b in the above formula.
     */
    public void addGreaterThanInequality(double[] constraintCoefficients, double constraintConstant) {
      // An empty coefficient array is rejected, so usedIndex below always refers to a valid
      // position when counter is 1.
      if(constraintCoefficients == null || constraintCoefficients.length == 0) {
        throw new IllegalArgumentException("The array of coefficients must contain at least one element");
      }
      // Any change to the constraint collections must clear the cache flag, or
      // getLinearConstraints would return arrays built from the old constraints.
      setLinearConstraintCacheUpToDate(false);
      // now, try to be smart with the constraint added: check for empty entries or at least for "simple" (lower limit on one xi) constraints:
      int counter = 0;
      int usedIndex = -1;
      // usedIndex keeps the first non-zero position. It is only read when counter is 1, where the
      // first non-zero position is also the only one.
      for(int i = 0; i < constraintCoefficients.length; i++) {
        if(constraintCoefficients[i] != 0) {
          counter++;
          if(usedIndex < 0) {
            usedIndex = i;
          }
        } // if
      } // for
      // A single non-zero positive coefficient allows dividing through without flipping the
      // inequality. For example, 0.1*x1 >= 0.5 becomes x1 >= 5. A single negative coefficient
      // would reverse the direction, so that case falls through and is stored as a general row.
      // All-zero coefficients with a non-zero constant, such as 0 >= 3, are not dropped either;
      // they are stored as a general row.
      if(counter == 0 && constraintConstant == 0.0) {
        // is the "void" constraint, we can safely ignore it:
        return;
      } else if(counter == 1 && constraintCoefficients[usedIndex] > 0) {
        // is a simple, "lower-limit" constraint, add it to the Map of lower bound constraints in the simplest
        // possible way, i.e. by dividing the constant by the coefficient:
        addLowerBoundConstraint(usedIndex, constraintConstant / constraintCoefficients[usedIndex]);
      } else {
        // is not simple, add it to the lists of coefficients:
        generalConstraintCoefficients.add(constraintCoefficients);
        generalConstraintConstants.add(new Double(constraintConstant));
      }
    } // addGreaterThanInequality

    /**
     * Add a constraint to the current problem. The constraint added will always be of the form
     * a1*x1 + a2*x2 + a3*x3 ... + an*xn <= b.
     * <p>The constraint is negated and added by addGreaterThanInequality.
     * @param constraintCoefficients the coefficients, ordered by increasing degree of freedom index i (e.g. x0, x1, ... xn)
     * @param constraintConstant the constant, i.e. the b in the above formula.
     */
    public void addLessThanInequality(double[] constraintCoefficients, double constraintConstant) {
      if(constraintCoefficients == null || constraintCoefficients.length == 0) {
        throw new IllegalArgumentException("The array of coefficients must contain at least one element");
      }
      setLinearConstraintCacheUpToDate(false);
      double[] tempCoeffs = new double[constraintCoefficients.length];
      for(int i = 0; i < tempCoeffs.length; i++) {
        tempCoeffs[i] = -constraintCoefficients[i];
      } // for
      // Multiplying both sides by -1 turns <= into >=. For example, 2*x0 <= 6 is stored as -2*x0
      // >= -6. Its single coefficient is negative, so it always ends up as a general row, never as
      // a simple lower bound.
      addGreaterThanInequality(tempCoeffs, -constraintConstant);
    } // addLessThanInequality

    /**
     * Add a constraint to the current problem. The constraint added will always be of the form
     * a1*x1 + a2*x2 + a3*x3 ... + an*xn = b.
     * <p>The constraint is added as one greater-than and one less-than inequality.
     * @param constraintCoefficients the coefficients, ordered by increasing degree of freedom index i (e.g. x0, x1, ... xn)
     * @param constraintConstant the constant, i.e. the b in the above formula.
     */
    public void addEqualityConstraint(double[] constraintCoefficients, double constraintConstant) {
      // Stored as two separate inequalities. For example, 2*x1 = 4 yields the simple bound x1 >= 2
      // from the first call and the general row -2*x1 >= -4 from the second.
      addGreaterThanInequality(constraintCoefficients, constraintConstant);
      addLessThanInequality(constraintCoefficients, constraintConstant);
    } // addEqualityConstraint
    
    /**
     * Adds a lower bound constraint for the given symbolic index i (the i in xi)
     * for the current function.
     * <p>This method will add a Map entry of the form i -> lower_bound
     * to the constraints Map.  For instance, if you define x17 >= 5,
     * the corresponding Map entry would be (17 -> 5).
     * <p>To remove all constraints, call removeAllConstraints.
     * @param symbolicIndex the index, i.e. the i in xi of the given parameter.
     * @param lowerBound the lower bound predicate for the given parameter.
     * @see #addUpperBoundConstraint
     * @see #removeAllConstraints
     */
    public void addLowerBoundConstraint(int symbolicIndex, double lowerBound) {
      setLinearConstraintCacheUpToDate(false);
      // Map keyed by index: adding a second lower bound for the same xi replaces the earlier one
      // rather than keeping both. The same holds when addGreaterThanInequality reduces a
      // constraint to a simple bound.
      simpleConstraints.put(new Integer(symbolicIndex), new Double(lowerBound));
    } // addLowerBoundConstraint
    
    /**
     * Adds an upper bound constraint for the given symbolic index i (the i in xi)
     * for the current function.
     * <p>This method will add a Map entry of the form i -> upper_bound
     * to the upper bounds Map. For instance, if you
     * define x17 <= 5, the corresponding Map entry would be (17 -> 5).
     * <p>To remove all constraints, call removeAllConstraints.
     * @param symbolicIndex the index, i.e. the i in xi of the given parameter.
     * @param upperBound the upper bound predicate for the given parameter.
     * @see #addLowerBoundConstraint
     * @see #removeAllConstraints */
    public void addUpperBoundConstraint(int symbolicIndex, double upperBound) {
      setLinearConstraintCacheUpToDate(false);
      // One upper bound is kept per index; a later call for the same index overwrites the earlier
      // value. The bound only becomes a general row when getLinearConstraints rebuilds the cache.
      upperBoundConstraints.put(new Integer(symbolicIndex), new Double(upperBound));
    } // addUpperBoundConstraint
    
    /**
     * Removes all general, lower bound and upper bound constraints from the current problem.
     * @see #addUpperBoundConstraint
     * @see #addLowerBoundConstraint
     * @see #addGreaterThanInequality
     * @see #addLessThanInequality */
    public void removeAllConstraints() {
      // Clearing all four collections also invalidates the cache, so the next solve runs
      // unconstrained.
      setLinearConstraintCacheUpToDate(false);
      generalConstraintCoefficients.clear();
      generalConstraintConstants.clear();
      simpleConstraints.clear();
      upperBoundConstraints.clear();
    } // removeAllConstraints
    
    /**
     * Sets the number of intervals of equal length the interval is split into, when performing global searches.
     * This parameter will only be used when the problem is a uni-dimensional one.
     * <p>The default is 100.
     * @see #getNoSubIntervals
     * @param noSubIntervals an int value
     */
    public void setNoSubIntervals(int noSubIntervals) {
      this.noSubIntervals = noSubIntervals;
    } // setNoSubIntervals
    
    /**
     * Returns the number of intervals of equal length used, when performing global searches of uni-dimensional problems.
     * @see #setNoSubIntervals
     * @return an int-value */
    public int getNoSubIntervals() {
      return noSubIntervals;
    } // getNoSubIntervals
    
    /**
     * Sets the initial point for a uni-dimensional search on your function. Whenever the function is a uni-dimensional one,
     * this point is used as a seed for the iterative process of a local search.
     * <p>The initial point defaults to 0.
     * @see #getUniDimensionalInitialPoint
     * @param uniDimensionalInitialPoint a double value, which must be neither NaN nor infinite
     */
    public void setInitialPoint(double uniDimensionalInitialPoint) {
      // Rejects NaN and both infinities, so the local search always starts from a finite seed.
      if(Double.isNaN(uniDimensionalInitialPoint) || uniDimensionalInitialPoint == Double.POSITIVE_INFINITY || uniDimensionalInitialPoint == Double.NEGATIVE_INFINITY) {
        throw new IllegalArgumentException("Invalid initial point, must be a valid rational number.");
      } // if
      this.uniDimensionalInitialPoint = uniDimensionalInitialPoint;
    } // setInitialPoint

    /**
     * Returns the uni-dimensional initial point for a search on your function set. 
     * When you have set a uni-dimensional function, we use this point as a seed for the iterative process
     * of a local search.
     * @see #setInitialPoint
     * @return a double-value, holding the initial point used for a uni-dimensional search.
     */
    public double getUniDimensionalInitialPoint() {
      return uniDimensionalInitialPoint;
    } // getUniDimensionalInitialPoint

    /**
     * Sets the initial point for a multi-dimensional search on your function.
     * Whenever the function is a multi-dimensional one, this point is used as a seed for the
     * iterative process to evaluate local and global extremes.
     * <p>If no initial point is set, a vector of zeros with the length of the function dimensions is used.
     * @see #getMultiDimensionalInitialPoint
     * @param multiDimensionalInitialPoint a double[] array, sorted by the index of the variable they
     * designate (e.g. [x0, x1, ..., xn]).
     */
    public void setInitialPoint(double[] multiDimensionalInitialPoint) {
      if(multiDimensionalInitialPoint == null || multiDimensionalInitialPoint.length == 0) {
        throw new IllegalArgumentException("Initial point cannot be `null'.");
      } // if
      // The caller's array is stored by reference, not copied, so later changes to it by the
      // caller affect the next solve.
      this.multiDimensionalInitialPoint = multiDimensionalInitialPoint;
    } // setInitialPoint

    /**
     * Returns the multi-dimensional initial point for the search on the given function.
     * In case of an undefined initial point, you get a default point, consisting of a vector of zeros
     * and whose length is equal to the function dimensions. This way, it can be passed to the multi-dimensional
     * solver without creating a mismatch.
     * @see #setInitialPoint
     * @return a double[], holding the initial point used for a multi-dimensional search. */
    public double[] getMultiDimensionalInitialPoint() throws EasySolverException {
      if(multiDimensionalInitialPoint == null) {
        requireMultiDimensionalFunctionSet();
        // The default is a fresh zero vector of the function's dimension, created on every call
        // and never stored. For a 3-dimensional function it is [0.0, 0.0, 0.0].
        // requireMultiDimensionalFunctionSet throws before this point if the function is unset or
        // uni-dimensional.
        double[] defaultInitialPoint = new double[getNoFunctionDimensions()];
        for(int i = 0; i < defaultInitialPoint.length; i++) {
          defaultInitialPoint[i] = 0.0;
        } // for
        return defaultInitialPoint;
      }
      return multiDimensionalInitialPoint;
    } // getMultiDimensionalInitialPoint

    /**
     * Performs an iterative search for local/global extremes on the current function.
     * <p>The method used depends on the dimension and differentiability of the function,
     * on the constraints and on the local/global mode. Constrained problems are only
     * supported for differentiable multi-dimensional functions.
     * @see #getFunction
     * @see #isFunctionSet
     * @see #getMethodUsed
     * @throws UniDimensionalException if the uni-dimensional solver fails.
     * @throws MultiDimensionalException if the multi-dimensional solver fails.
     * @throws ReferencedServiceException if some other exceptional condition occured, e.g. while trying to access another
     * EJB bean component in this module. The message contains a description of the error, which occured. 
     */
    public void solve() throws UniDimensionalException, MultiDimensionalException, ReferencedServiceException {
      try {
        requireFunctionSet();
        // Dispatch rules: uni-dimensional searches choose local or global, then derivative or not.
        // Multi-dimensional searches check constraints first, then local or global, then
        // differentiability. methodUsed is assigned before each solver call so it names the branch
        // actually taken.
        if(isUniDimensional()) {
          double tempSolution;
          if(isLocal()) {
            if(isDifferentiable()) {
              methodUsed = "UniDimensional.seekNextExtremeDeriv";  // assign method used
              tempSolution = getUniDimensionalInstance().seekNextExtremeDeriv(extremumType, getUniDimensionalInitialPoint(), tolerance, maxIterations);                
            } else {
              methodUsed = "UniDimensional.seekNextExtreme";  // assign method used
              tempSolution = getUniDimensionalInstance().seekNextExtreme(extremumType, getUniDimensionalInitialPoint(), tolerance, maxIterations);
            }  // if/else
          } else {
            if(isDifferentiable()) {
              methodUsed = "UniDimensional.globalExtremeDeriv";  // assign method used
              tempSolution = getUniDimensionalInstance().globalExtremeDeriv(extremumType, lowerBound, upperBound, noSubIntervals - 1, tolerance, maxIterations);
            } else {
              methodUsed = "UniDimensional.globalExtreme";  // assign method used
              tempSolution = getUniDimensionalInstance().globalExtreme(extremumType, lowerBound, upperBound, noSubIntervals - 1, tolerance, maxIterations);
            } // if/else
          } // if/else
          setUniDimensionalSolution(tempSolution);
        } else {
          double[] tempSolution;
          // Constraints are only considered for multi-dimensional functions. Uni-dimensional
          // searches use lowerBound and upperBound from setConstraints instead.
          if(isConstrained()) {
            if(isDifferentiable()) {
              methodUsed = "MultiDimensional.linearConstraintRosen"; // assign method used
              LinearConstraints linearConstraints = getLinearConstraints();
              tempSolution = getMultiDimensionalInstance().linearConstraintRosen(extremumType, getMultiDimensionalInitialPoint(), linearConstraints.getGeneralCoefficients(), linearConstraints.getGeneralConstants(), linearConstraints.getSimpleIndices(), linearConstraints.getSimpleLowerBounds(), tolerance);
            } else {
              throw new IllegalArgumentException( "The given function is not differentiable. Currently, you can only solve linearly constrained problems for functions, which are differentiable. Please contact us on the online forum at http://vendor.example/support for technical support." );
            } // if/else
          } else if(isLocal()) {
            if(isDifferentiable()) {
              methodUsed = "MultiDimensional.derivFletcherReeves"; // assign method used
              tempSolution = getMultiDimensionalInstance().derivFletcherReeves(extremumType, getMultiDimensionalInitialPoint(), getDerivBracketingAlgorithm(), getDerivLocateAlgorithm(), tolerance, getDerivBracketingAlgorithmParameter(), tolerance, maxIterations, tolerance);
            } else {
              methodUsed = "MultiDimensional.nelderMead"; // assign method used
              tempSolution = getMultiDimensionalInstance().nelderMead(extremumType, getMultiDimensionalInitialPoint(), tolerance);
            } // if/else
          } else {
            if(isDifferentiable()) {
              methodUsed = "MultiDimensional.globalAnnealing"; // assign method used
              tempSolution = getMultiDimensionalInstance().globalAnnealing(extremumType, getMultiDimensionalInitialPoint(), 100, 10.0, 3.0, getDerivBracketingAlgorithm(), getDerivLocateAlgorithm(), tolerance, getDerivBracketingAlgorithmParameter(), tolerance, maxIterations, tolerance, AnnealingAlgorithmTypes.FLETCHER_REEVES);
            } else {
              methodUsed = "MultiDimensional.globalAnnealing"; // assign method used
              // Apart from the extremum type and initial point, tolerance is the only user setting
              // passed on this path. The other numeric arguments are fixed literals.
              tempSolution = getMultiDimensionalInstance().globalAnnealing(extremumType, getMultiDimensionalInitialPoint(), 100, 10.0, 3.0, 1000.0, tolerance, 25);
            } // if/else
          } // if/else
          setMultiDimensionalSolution(tempSolution);
        } // if/else
        // Set only after the solution and its value have been stored. If any call above throws,
        // this line is skipped and the flag keeps whatever value it had before.
        solutionCalculated = true;
      } catch(UniDimensionalException e) {
        throw e;
      } catch(MultiDimensionalException e) {
        throw e;
      } catch(Exception e) {
        // RemoteException and all other exceptions lose their type here. Only their toString text
        // survives, inside a ReferencedServiceException.
        if(e instanceof java.rmi.RemoteException) {
          throw new ReferencedServiceException("RemoteException caught while accessing another EJB component in this module. Nested exception is: " + e.toString());
        } else if(e instanceof ReferencedServiceException) {
          throw (ReferencedServiceException) e;
        } else {
          throw new ReferencedServiceException("Exception caught while accessing another EJB component in this module. Nested exception is: " + e.toString());
        }
      } catch(Error ex) {
        throw new ReferencedServiceException("An unexpected Error occured while accessing another EJB component in this module. Nested error is: " + ex.toString());
      }
    } // solve

    /**
     * Returns the EJB bean, which can be used for uni-dimensional operations.
     * @return the bean reference
     */
    private UniDimensionalSolver getUniDimensionalInstance() throws ReferencedServiceException {
      try {
        // The remote stub is created on first use and then reused for the life of this object.
        // Both the function and the solves go to the same bean instance.
        if(uniDimensionalInstance == null) {
          uniDimensionalInstance = createUniDimensionalSolverInstance();
        } // if
        return uniDimensionalInstance;
      } catch(Exception e) {
        if(e instanceof java.rmi.RemoteException) {
          throw new ReferencedServiceException("RemoteException caught while accessing another EJB component in this module. Nested exception is: " + e.toString());
        } else if(e instanceof ReferencedServiceException) {
          throw (ReferencedServiceException) e;
        } else {
          throw new ReferencedServiceException("Exception caught while accessing another EJB component in this module. Nested exception is: " + e.toString());
        }
      } catch(Error ex) {
        throw new ReferencedServiceException("An unexpected Error occured while accessing another EJB component in this module. Nested error is: " + ex.toString());
      }
    } // getUniDimensionalInstance

    /**
     * Returns the EJB bean, which can be used for multi-dimensional operations.
     * @return the bean reference
     */
    private MultiDimensionalSolver getMultiDimensionalInstance() throws ReferencedServiceException {
      try {
        // Lazily created once and reused, so setFunction and solve talk to the same
        // MultiDimensionalSolver instance.
        if(multiDimensionalInstance == null) {
          multiDimensionalInstance = createMultiDimensionalSolverInstance();
        } // if
        return multiDimensionalInstance;
      } catch(Exception e) {
        if(e instanceof java.rmi.RemoteException) {
          throw new ReferencedServiceException("RemoteException caught while accessing another EJB component in this module. Nested exception is: " + e.toString());
        } else if(e instanceof ReferencedServiceException) {
          throw (ReferencedServiceException) e;
        } else {
          throw new ReferencedServiceException("Exception caught while accessing another EJB component in this module. Nested exception is: " + e.toString());
        }
      } catch(Error ex) {
        throw new ReferencedServiceException("An unexpected Error occured while accessing another EJB component in this module. Nested error is: " + ex.toString());
      }
    } // getMultiDimensionalInstance

    /**
     * Returns the bracketing algorithm used by the multi-dimensional searches with derivatives.
     * It is created lazily on the first call.
     * @see #getDerivBracketingAlgorithmParameter
     * @see #getDerivLocateAlgorithm
     * @return a valid reference to a BracketingAlgorithm.
     */
    private BracketingAlgorithm getDerivBracketingAlgorithm() {
      if(derivBracketingAlgorithm == null) {
        derivBracketingAlgorithm = new AccelDerivBracketing();
      }
      return derivBracketingAlgorithm;
    } // getDerivBracketingAlgorithm

    /**
     * Returns the bracketing algorithm parameter, to be used to bracket the function.
     * @see #getDerivBracketingAlgorithm
     * @return a double, holding the value 1.5.
     */
    private double getDerivBracketingAlgorithmParameter() {
      // This fixed parameter is passed together with getDerivBracketingAlgorithm wherever that
      // algorithm is used.
      return 1.5;
    } // getDerivBracketingAlgorithmParameter

    /**
     * Returns the locate algorithm used by the multi-dimensional searches with derivatives.
     * It is created lazily on the first call.
     * @see #getDerivBracketingAlgorithm
     * @return a valid reference to a LocateAlgorithm. */
    private LocateAlgorithm getDerivLocateAlgorithm() {
      if(derivLocateAlgorithm == null) {
        derivLocateAlgorithm = new CubicDerivLocate();
      }
      return derivLocateAlgorithm;
    } // getDerivLocateAlgorithm

    /**
     * Returns the number of function dimensions, i.e. the number of input arguments of
     * the currently set function.
     * @return an int, holding the dimensions. If the function is not set or is not
     * multi-dimensional this method returns 0. */
    private int getNoFunctionDimensions() {
      try {
        // A uni-dimensional or unset function fails this cast and yields 0. The dimension lookup
        // therefore never throws.
        return ((MultiDimensionalFunction) function).getNoDimensions();
      } catch(Exception e) {
        return 0;
      } // try
    } // getNoFunctionDimensions

    /**
     * Stores the uni-dimensional solution and the value of the function at it.
     * @param uniDimensionalSolution a double, holding the actual solution as calculated by
     * either the local extrema or the global extrema process.
     */
    private void setUniDimensionalSolution(double uniDimensionalSolution) {
      this.uniDimensionalSolution = uniDimensionalSolution;
      try {
        // If evaluating the function throws, valueAtExtremum keeps the value from a previous
        // solve, or NaN if there was none. The solution itself is still stored.
        valueAtExtremum = ((UniDimensionalFunction) function).getValueAt(uniDimensionalSolution);
      } catch(Exception e) {
        // the value at the extremum is left unchanged if the function cannot be evaluated
      } // try
    } // setUniDimensionalSolution

    /**
     * Stores the multi-dimensional solution and the value of the function at it.
     * @param multiDimensionalSolution a double[], holding the actual solution as calculated by
     * either the local extrema or the global extrema process.
     */
    private void setMultiDimensionalSolution(double[] multiDimensionalSolution) {
      this.multiDimensionalSolution = multiDimensionalSolution;
      try {
        // Same rule as the uni-dimensional case: an evaluation failure leaves the previous
        // valueAtExtremum in place.
        valueAtExtremum = ((MultiDimensionalFunction) function).getValueAtVector(multiDimensionalSolution);
      } catch(Exception e) {
        // the value at the extremum is left unchanged if the function cannot be evaluated
      } // try
    } // setMultiDimensionalSolution

    /**
     * Throws an exception, if no solution has been calculated yet.
     * @throws EasySolverException if the solution has not yet been calculated.
     * @see #solve
     * @see #isSolutionCalculated */
    private void requireSolutionCalculated() throws EasySolverException {
      if(!isSolutionCalculated()) {
        throw getNotCalculatedYetException();
      } // if
    } // requireSolutionCalculated
    
    /**
     * Throws an exception, if the function has not yet been set.
     * @throws EasySolverException if the function has not yet been set.
     * @see #setFunction
     * @see #isFunctionSet
     */
    private void requireFunctionSet() throws EasySolverException {
      if(!isFunctionSet()) {
        throw new EasySolverException("The function is not set. Please call the `setFunction' method in order to set the function.");
      } // if
    } // requireFunctionSet
    
    /**
     * Throws an exception whenever the function is not a multi-dimensional one.
     * @throws EasySolverException if the function is not set or is uni-dimensional.
     * @see #isMultiDimensional
     * @see #setFunction
     * @see #isFunctionSet
     */
    private void requireMultiDimensionalFunctionSet() throws EasySolverException {
      // isMultiDimensional itself throws when no function is set, so this check covers both the
      // unset and the uni-dimensional case.
      if(!isMultiDimensional()) {
        throw new EasySolverException("The set function is not multi-dimensional.");
      } // if
    } // requireMultiDimensionalFunctionSet

    /**
     * Getter for linearConstraintCacheUpToDate. linearConstraintCacheUpToDate is true if and
     * only if the cached linear constraints are up to date. To update them, call
     * getLinearConstraints. To set it to true/false, call
     * setLinearConstraintCacheUpToDate.
     * @see #setLinearConstraintCacheUpToDate
     * @see #getLinearConstraints */
    private boolean isLinearConstraintCacheUpToDate() {
      return linearConstraintCacheUpToDate;
    } // isLinearConstraintCacheUpToDate

    /**
     * Setter for linearConstraintCacheUpToDate.
     * @see #isLinearConstraintCacheUpToDate
     * @see #getLinearConstraints */
    private void setLinearConstraintCacheUpToDate(boolean linearConstraintCacheUpToDate) {
      this.linearConstraintCacheUpToDate = linearConstraintCacheUpToDate;
    } // setLinearConstraintCacheUpToDate

    /**
     * Returns whether the current function to be solved has constraints on some degrees of freedom.
     * @return a boolean-value, holding true if and only if the solution is constrained.
     */
    private boolean isConstrained() {
      // Building the cached arrays is a side effect of this check. The check counts general rows
      // and simple lower bounds, and upper bounds are part of the general rows by then.
      return !getLinearConstraints().isEmpty();
    } // isConstrained

    /**
     * Returns the linear constraints depending on the current function and
     * its Map of constraints.
     * @return a LinearConstraints object.
     */
    private LinearConstraints getLinearConstraints() {
      // is out of date?, so we need to generate an up-to-date Map of constraints:
      if(!isLinearConstraintCacheUpToDate()) {
        // construct linearConstraints anew...
        cachedLinearConstraints = new LinearConstraints(generalConstraintCoefficients, generalConstraintConstants, simpleConstraints, upperBoundConstraints, getNoFunctionDimensions());
      }
      setLinearConstraintCacheUpToDate(true);
      return cachedLinearConstraints;
    } // getLinearConstraints

    /**
     * The message differs depending on whether the missing step is setting the function or calling
     * solve.
     */
    private EasySolverException getNotCalculatedYetException() {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("The solution has not yet been calculated.");
      if(isFunctionSet()) {
        errorMessage.append(" Please run the `solve' method first.");
      } else {
        errorMessage.append(" Please set the function by calling the `setFunction' method and then call the `solve' method.");
      } // if/else
      return new EasySolverException(errorMessage.toString());
    } // getNotCalculatedYetException

    /**
     * Looks up the home of the UniDimensionalSolver EJB component and creates a new bean instance.
     * The instance can be removed by invoking removeUniDimensionalSolverInstance.
     * @throws ReferencedServiceException if some exceptional condition occured while trying to access another EJB bean component. The
     * message contains a description of the error, which occured.
     * @see #removeUniDimensionalSolverInstance
     * @return the new UniDimensionalSolver EJB bean instance
     */
    private UniDimensionalSolver createUniDimensionalSolverInstance() throws ReferencedServiceException {
      try {
        InitialContext initialContext = new InitialContext();
        Object objRef = initialContext.lookup("java:comp/env/ejb/reference/UniDimensionalSolver");
        // narrow is used instead of a plain cast because a remote home looked up through JNDI may
        // be an RMI-IIOP reference.
        UniDimensionalSolverHome ejbBeanHome = (UniDimensionalSolverHome) PortableRemoteObject.narrow(objRef, UniDimensionalSolverHome.class);
        return ejbBeanHome.create();
      } catch(Exception e) {
        throw new ReferencedServiceException("Exception caught while creating the UniDimensionalSolver EJB component. Nested exception is: " + e.toString());
      } catch(Error ex) {
        throw new ReferencedServiceException("An unexpected Error occured while creating the UniDimensionalSolver EJB component. Nested error is: " + ex.toString());
      }
    } // createUniDimensionalSolverInstance

    /**
     * This method should be used to remove a UniDimensionalSolver EJB component instance.
     * It will throw an exception, if removal failed for some reason.
     * @param uniDimensionalSolver the bean instance to remove.
     * @throws ReferencedServiceException if some exceptional condition occured while trying to access another EJB bean component. The
     * message contains a description of the error, which occured.
     */
    private void removeUniDimensionalSolverInstance(UniDimensionalSolver uniDimensionalSolver) throws ReferencedServiceException {
      try {
        uniDimensionalSolver.remove();
      } catch(Exception e) {
        throw new ReferencedServiceException("Exception caught while destroying a UniDimensionalSolver EJB object. Nested exception is: " + e.toString());
      } catch(Error ex) {
        throw new ReferencedServiceException("An unexpected Error occured while destroying a UniDimensionalSolver EJB object. Nested error is: " + ex.toString());
      }
    } // removeUniDimensionalSolverInstance

    /**
     * Looks up the home of the MultiDimensionalSolver EJB component and creates a new bean instance.
     * The instance can be removed by invoking removeMultiDimensionalSolverInstance.
     * @throws ReferencedServiceException if some exceptional condition occured while trying to access another EJB bean component. The
     * message contains a description of the error, which occured.
     * @see #removeMultiDimensionalSolverInstance
     * @return the new MultiDimensionalSolver EJB bean instance
     */
    private MultiDimensionalSolver createMultiDimensionalSolverInstance() throws ReferencedServiceException {
      try {
        InitialContext initialContext = new InitialContext();
        Object objRef = initialContext.lookup("java:comp/env/ejb/reference/MultiDimensionalSolver");
        // Same pattern as the uni-dimensional lookup: JNDI lookup of the environment reference,
        // narrow, then create a new bean.
        MultiDimensionalSolverHome ejbBeanHome = (MultiDimensionalSolverHome) PortableRemoteObject.narrow(objRef, MultiDimensionalSolverHome.class);
        return ejbBeanHome.create();
      } catch(Exception e) {
        throw new ReferencedServiceException("Exception caught while creating the MultiDimensionalSolver EJB component. Nested exception is: " + e.toString());
      } catch(Error ex) {
        throw new ReferencedServiceException("An unexpected Error occured while creating the MultiDimensionalSolver EJB component. Nested error is: " + ex.toString());
      }
    } // createMultiDimensionalSolverInstance

    /**
     * This method should be used to remove a MultiDimensionalSolver EJB component instance.
     * It will throw an exception, if removal failed for some reason.
     * @param multiDimensionalSolver the bean instance to remove.
     * @throws ReferencedServiceException if some exceptional condition occured while trying to access another EJB bean component. The
     * message contains a description of the error, which occured.
     */
    private void removeMultiDimensionalSolverInstance(MultiDimensionalSolver multiDimensionalSolver) throws ReferencedServiceException {
      try {
        multiDimensionalSolver.remove();
      } catch(Exception e) {
        throw new ReferencedServiceException("Exception caught while destroying a MultiDimensionalSolver EJB object. Nested exception is: " + e.toString());
      } catch(Error ex) {
        throw new ReferencedServiceException("An unexpected Error occured while destroying a MultiDimensionalSolver EJB object. Nested error is: " + ex.toString());
      }
    } // removeMultiDimensionalSolverInstance

    /**
     * Retrieves the Function from the given FunctionDelivery.
     * Any exception, which occurs, is masked behind
     * our own FunctionDeliveryException. This way, the client code needs only handle one kind of exception
     * in this case, which simplifies error handling.
     * @param delivery a <code>Object</code>, which must be a FunctionDelivery, to receive the delivery from.
     * @throws FunctionDeliveryException if some exceptional condition occured such as for instance a
     * java.rmi.RemoteException or a ClassCastException or something else.
     * The message contains a description of the original exception.
     */
    private Function retrieveDeliveryAsFunction(Object delivery) throws FunctionDeliveryException {
      try {
        FunctionDelivery functionDelivery = (FunctionDelivery) delivery;
        // Both casts and the remote getDelivery call sit inside the try. A wrong object type
        // therefore surfaces as FunctionDeliveryException rather than ClassCastException.
        return (Function) functionDelivery.getDelivery();
      } catch(Exception e) {
        throw new FunctionDeliveryException("Exception caught while receiving a Function. Nested exception is: " + e.toString());
      }
    } // retrieveDeliveryAsFunction
    
  
  } // class EasySolverImplementation

} // EasySolverBean
