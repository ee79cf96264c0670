/*
 * Finds a minimum or maximum of a function of several variables. The session bean forwards every
 * call to a private serializable implementation, which holds the function taken from a
 * FunctionDelivery. A function must be supplied through ejbCreate or setFunction before any
 * algorithm runs with a non-null x, since each one asks the function for its dimension count.
 * Every algorithm multiplies values, and gradients where it uses them, by 1.0 or -1.0, so a
 * maximum is found as a minimum. Powell and the gradient methods hand one-variable searches along
 * scaled directions to UniDimensionalSolverBean, Nelder-Mead and the value-based annealing move a
 * simplex, and Rosen's method projects gradients onto active linear constraints.
 */
package com.syvodex.ejb.math.optimization.multidimensional;

import com.syvodex.ejb.math.optimization.ExtremumTypes;
import com.syvodex.ejb.math.optimization.FunctionDelivery;
import com.syvodex.ejb.math.optimization.FunctionDeliveryException;
import com.syvodex.ejb.math.optimization.unidimensional.BracketingAlgorithm;
import com.syvodex.ejb.math.optimization.unidimensional.Derivative;
import com.syvodex.ejb.math.optimization.unidimensional.InvalidUniDimensionalFunctionException;
import com.syvodex.ejb.math.optimization.unidimensional.LocateAlgorithm;
import com.syvodex.ejb.math.optimization.unidimensional.SafeFunction;
import com.syvodex.ejb.math.optimization.unidimensional.TooManyUniDimensionalIterationsException;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalException;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalFunction;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolverBean;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Implements a bean for optimizing functions with many independent variables.
 */
public class MultiDimensionalSolverBean implements SessionBean
{
    /**
     * Container context passed in through setSessionContext; it is stored and no method here reads
     * it.
     */
    private SessionContext ctx;
    /**
     * Solver that does all the work. It is null until an ejbCreate method runs, and every business
     * method calls through it, so a call made before creation fails on the null reference.
     */
    private MultiDimensionalSolverImplementation innerReference = null;
    
    /**
     * The container builds the bean with this empty constructor; the solver is set up afterwards
     * in ejbCreate.
     */
    public MultiDimensionalSolverBean() { ; }

    /**
     * Activation, passivation and removal need no work, because the bean holds nothing beyond its
     * two fields.
     */
    public void ejbActivate() throws RemoteException { ; }

    public void ejbPassivate() throws RemoteException { ; }

    public void ejbRemove() throws RemoteException { ; }

    public void setSessionContext(SessionContext ctx) throws RemoteException
    { this.ctx = ctx; } 
    
    /**
     * Creates a solver with no function. setFunction must be called before any algorithm runs with
     * a non-null x, because retrieveNoFunctionDimensions turns the missing function into an
     * IllegalArgumentException.
     */
    public void ejbCreate()
    { innerReference = new MultiDimensionalSolverImplementation(); }
    
    /**
     * The delivered function must implement MultiDimensionalFunction.
     */
    public void ejbCreate(FunctionDelivery functionDelivery)
        throws FunctionDeliveryException
    { innerReference = new MultiDimensionalSolverImplementation(functionDelivery); }
    
    /**
     * Replaces the function for all later calls. The assignment happens only after the delivery is
     * unpacked, so a failing delivery throws FunctionDeliveryException and the previous function
     * stays in place.
     */
    public void setFunction(FunctionDelivery functionDelivery)
        throws FunctionDeliveryException
    { innerReference.setFunction(functionDelivery); }
    
    /**
     * Needs only function values, so any MultiDimensionalFunction works here. The deriv methods
     * and linearConstraintRosen instead need a function that also implements Gradient.
     */
    public double[] nelderMead(ExtremumTypes type, double[] x, double tolerance)
        throws TooManyMultiDimensionalIterationsException,
               MultiDimensionalException,
               InvalidMultiDimensionalFunctionException
    { return innerReference.nelderMead(type, x, tolerance); }
    
    /**
     * Uses function values only. directionSystem must be ndim by ndim with one direction per
     * column; with the identity matrix, the first pass searches along each coordinate axis in
     * turn. maxLineIterations bounds the number of passes, and each line search inside is capped
     * at 100 iterations.
     */
    public double[] powell(ExtremumTypes type, 
                           double[] x, 
                           double[][] directionSystem, 
                           BracketingAlgorithm bracketingAlgorithm, 
                           LocateAlgorithm locateAlgorithm,
                           double initialBracketStep,
                           double gold,
                           double tolerance,
                           int maxLineIterations,
                           double epsil)
        throws TooManyMultiDimensionalIterationsException,
               InvalidMultiDimensionalFunctionException,
               MultiDimensionalException
    { return innerReference.powell(type, x, directionSystem, 
                                   bracketingAlgorithm, 
                                   locateAlgorithm,
                                   initialBracketStep,
                                   gold,
                                   tolerance,
                                   maxLineIterations,
                                   epsil); }

    /**
     * The five deriv methods need a function that implements Gradient and throw
     * MultiDimensionalException otherwise. maxLineIterations bounds their outer steps, every line
     * search inside them is capped at 100 iterations, and epsil is the relative change in value
     * that counts as small.
     */
    public double[] derivSteepestDescent(ExtremumTypes type,
                                                double[] x,
                                                BracketingAlgorithm bracketingAlgorithm, 
                                                LocateAlgorithm locateAlgorithm,
                                                double initialBracketStep,
                                                double gold,
                                                double tolerance,
                                                int maxLineIterations,
                                                double epsil)
        throws TooManyMultiDimensionalIterationsException,
               InvalidMultiDimensionalFunctionException,
                   MultiDimensionalException

    { return innerReference.derivSteepestDescent(type, x, 
                                   bracketingAlgorithm, 
                                   locateAlgorithm,
                                   initialBracketStep,
                                   gold,
                                   tolerance,
                                   maxLineIterations,
                                   epsil); }
    
    /**
     * Quasi-Newton search that keeps an inverse-Hessian estimate updated by the
     * Davidon-Fletcher-Powell formula.
     */
    public double[] derivFletcherPowell(ExtremumTypes type,
                                         double[] x,
                                         BracketingAlgorithm bracketingAlgorithm, 
                                         LocateAlgorithm locateAlgorithm,
                                         double initialBracketStep,
                                         double gold,
                                         double tolerance,
                                         int maxLineIterations,
                                         double epsil)
        throws TooManyMultiDimensionalIterationsException,
            InvalidMultiDimensionalFunctionException,
                MultiDimensionalException

    { return innerReference.derivFletcherPowell(type, x, 
                                   bracketingAlgorithm, 
                                   locateAlgorithm,
                                   initialBracketStep,
                                   gold,
                                   tolerance,
                                   maxLineIterations,
                                   epsil); }

    /**
     * Quasi-Newton search like derivFletcherPowell, but with the BFGS update of the
     * inverse-Hessian estimate.
     */
    public double[] derivBFGS(ExtremumTypes type,
                                         double[] x,
                                         BracketingAlgorithm bracketingAlgorithm, 
                                         LocateAlgorithm locateAlgorithm,
                                         double initialBracketStep,
                                         double gold,
                                         double tolerance,
                                         int maxLineIterations,
                                         double epsil)
        throws TooManyMultiDimensionalIterationsException,
            InvalidMultiDimensionalFunctionException,
                MultiDimensionalException

    { return innerReference.derivBFGS(type, x, 
                                   bracketingAlgorithm, 
                                   locateAlgorithm,
                                   initialBracketStep,
                                   gold,
                                   tolerance,
                                   maxLineIterations,
                                   epsil); }
    
    /**
     * Gradient search whose conjugacy coefficient uses the change of the gradient between steps.
     */
    public double[] derivPolakRiviere(ExtremumTypes type,
                                         double[] x,
                                         BracketingAlgorithm bracketingAlgorithm, 
                                         LocateAlgorithm locateAlgorithm,
                                         double initialBracketStep,
                                         double gold,
                                         double tolerance,
                                         int maxLineIterations,
                                         double epsil)
        throws TooManyMultiDimensionalIterationsException,
            InvalidMultiDimensionalFunctionException,
                MultiDimensionalException

    { return innerReference.derivPolakRiviere(type, x, 
                                   bracketingAlgorithm, 
                                   locateAlgorithm,
                                   initialBracketStep,
                                   gold,
                                   tolerance,
                                   maxLineIterations,
                                   epsil); }

    /**
     * Gradient search whose conjugacy coefficient is the ratio of squared gradient lengths.
     */
    public double[] derivFletcherReeves(ExtremumTypes type,
                                         double[] x,
                                         BracketingAlgorithm bracketingAlgorithm, 
                                         LocateAlgorithm locateAlgorithm,
                                         double initialBracketStep,
                                         double gold,
                                         double tolerance,
                                         int maxLineIterations,
                                         double epsil)
        throws TooManyMultiDimensionalIterationsException,
            InvalidMultiDimensionalFunctionException,
                MultiDimensionalException

    { return innerReference.derivFletcherReeves(type, x, 
                                   bracketingAlgorithm, 
                                   locateAlgorithm,
                                   initialBracketStep,
                                   gold,
                                   tolerance,
                                   maxLineIterations,
                                   epsil); }

    /**
     * Row k of linearInequalityMatrix and entry k of linearInequalityRHS form the constraint row·x
     * >= rhs. indices[k] names the coordinate that must stay at or above lowerBounds[k]. The start
     * point x must already satisfy every constraint, or a MultiDimensionalException reports the
     * first one broken.
     */
    public double[] linearConstraintRosen(ExtremumTypes type,
                                         double[] x,
                                         double[][] linearInequalityMatrix, 
                                         double[] linearInequalityRHS,
                                         int[] indices,
                                         double[] lowerBounds,
                                         double maxEps)
        throws MultiDimensionalException
    { return innerReference.linearConstraintRosen(type, x, 
                                   linearInequalityMatrix, 
                                   linearInequalityRHS,
                                   indices,
                                   lowerBounds,
                                   maxEps); }
    
    /**
     * Simplex annealing on function values. The vertices start uniformly within range/2 of x in
     * each coordinate, and iterPerTemperature is the evaluation budget spent at each of the
     * maxIterations temperatures.
     */
    public double[] globalAnnealing(ExtremumTypes type,
                                         double[] x,
                                         int maxIterations, 
                                         double initialTemperature,
                                         double temperatureCooling,
                                         double range,
                                         double tolerance,
                                         int iterPerTemperature)
        throws MultiDimensionalException
    { return innerReference.globalAnnealing(type, x, 
                                   maxIterations, 
                                   initialTemperature,
                                   temperatureCooling,
                                   range,
                                   tolerance,
                                   iterPerTemperature); }

    /**
     * Annealing by restarts: the gradient method chosen by annealingType runs maxIterations times
     * with a shrinking random perturbation, and each run starts where the previous one ended.
     */
    public double[] globalAnnealing(ExtremumTypes type,
                                         double[] x,
                                         int maxIterations, 
                                         double initialTemperature,
                                         double temperatureCooling,
                                         BracketingAlgorithm bracketingAlgorithm, 
                                         LocateAlgorithm locateAlgorithm,
                                         double initialBracketStep,
                                         double gold,
                                         double tolerance,
                                         int maxLineIterations,
                                         double epsil,
                                         AnnealingAlgorithmTypes annealingType)
        throws MultiDimensionalException,
               InvalidMultiDimensionalFunctionException
    { return innerReference.globalAnnealing(type, x, 
                                   maxIterations, 
                                   initialTemperature,
                                   temperatureCooling,
                                   bracketingAlgorithm, 
                                   locateAlgorithm,
                                   initialBracketStep,
                                   gold,
                                   tolerance,
                                   maxLineIterations,
                                   epsil,
                                   annealingType
                                   ); }

    /**
     * Holds the function and every algorithm. Apart from the constant INF, the only instance state
     * is f, and each call allocates its own work arrays, so a result depends on earlier calls only
     * through f.
     */
    private static class MultiDimensionalSolverImplementation implements Serializable
    {
        /**
         * Objective for all algorithms. The gradient-based ones cast it to Gradient when called
         * and throw MultiDimensionalException if it is not one.
         */
        private MultiDimensionalFunction f = null;

        /**
         * Stands for "no limit yet": it is the first maximum step in rosen_linear and the starting
         * best value in nelderMead.
         */
        private double INF=Double.POSITIVE_INFINITY;
        /**
         * Added to the scale of the relative convergence tests, so that two zero function values
         * count as converged instead of dividing 0 by 0 or never passing.
         */
        private static final double TINY=1.0e-10;
        /**
         * Limit for amoeba's counter, which counts function evaluations: two for a reflection with
         * a follow-up move, one for a reflection alone, and ndim more for each shrink.
         */
        private static final int NMAX=50000;

        public MultiDimensionalSolverImplementation()
        { f = null; }
        
        /**
         * Unpacks the delivery at once, so a bad delivery makes construction fail with
         * FunctionDeliveryException.
         */
        public MultiDimensionalSolverImplementation(Object functionDelivery)
            throws FunctionDeliveryException
        { f = retrieveDeliveryAsMultiDimensionalFunction(functionDelivery);}
      
        public void setFunction(Object functionDelivery)
            throws FunctionDeliveryException
        { f = retrieveDeliveryAsMultiDimensionalFunction(functionDelivery);}
        
        /**
         * Takes the function from the delivery. A delivery that fails, or whose function does not
         * implement MultiDimensionalFunction, ends in a FunctionDeliveryException.
         */
        public MultiDimensionalFunction retrieveDeliveryAsMultiDimensionalFunction(
            Object functionDelivery) throws FunctionDeliveryException
        {
            try
            {
                // Both casts are inside the try. A delivery of another class and a payload that is
                // not a MultiDimensionalFunction therefore both end as a ClassCastException and
                // are rewrapped below, as is any exception from getDelivery.
                return (MultiDimensionalFunction)((FunctionDelivery)functionDelivery).getDelivery();
            }
            catch(Exception e)
            {
                // Only the nested exception's text survives, folded into the message; it is not
                // attached as the cause.
                throw new FunctionDeliveryException(
                    "Exception caught while receiving a MultiDimensionalFunction. Nested exception is: " + e.toString());
            }
        }
        
        /**
         * Performs line optimization in a given direction.
         *
         * @param type Extremum type selector, 1.0 for a minimum and -1.0 for a maximum
         * @param xPoint Starting point, where optimization is carried out
         * @param function Objective function to be optimized
         * @param direction Vector giving the search direction
         * @param n Number of independent variables to optimize for
         * @return Approximation of the extremum point along the direction
         */
        private double[] lineOptimizeUnidir(double type, double[] xPoint, MultiDimensionalFunction function,
                                     double[] direction, int n,
                                     BracketingAlgorithm bracketingAlgorithm, 
                                     LocateAlgorithm locateAlgorithm,
                                     double initialBracketStep, double gold, double tolerance, int maxLineIterations)
            throws TooManyMultiDimensionalIterationsException,
                   InvalidMultiDimensionalFunctionException,
                   MultiDimensionalException
        { 
            double extm;
            int dim;
            
            final double[] x; 
            final double[] xsimpl; 
            
            double unitializedDouble = Double.NaN;
            
            double directionMax = 0.0;
            int maxDirection = 0;

            xsimpl = new double[n];
            x = new double[n];
            extm = unitializedDouble;
            
            for(dim=0;dim<=n-1;dim++)
                if(Math.abs(direction[dim])>directionMax)
                {
                    directionMax = Math.abs(direction[dim]);
                    maxDirection=dim;
                }
            
            // Scale the direction so that its largest component equals the initial bracket step
            for(dim=0;dim<=n-1;dim++)
                xsimpl[dim]=initialBracketStep*direction[dim]/directionMax;
            
            // Restriction of the objective function to the line through xPoint along the scaled direction
            class LineFunction implements UniDimensionalFunction
            {   
                double[] s=new double[n]; 
                
                public LineFunction(double[] simplvr)
                {
                    System.arraycopy(simplvr,0,s,0,n);
                }
                
                public double getValueAt(double t) throws InvalidMultiDimensionalFunctionException, Exception 
                {
                    int i;
                    double[] newPoint = new double[n];
                    for(i=0;i<=n-1;i++)
                    {
                        newPoint[i]=xPoint[i]+t*s[i];
                        newPoint[i] = SafeFunction.safeConvert(newPoint[i]);
                    }
                    
                    double f = Double.NaN; 
                    f = function.getValueAtVector(newPoint);
                    if (Double.isNaN(f)) {
                        throw new InvalidMultiDimensionalFunctionException(f, newPoint);
                    }
                    return type * f; 
                }
            }
            LineFunction lineFunction = new LineFunction(xsimpl);
          
            try
            { extm = UniDimensionalSolverBean.seekExtremeValueUnidir(lineFunction, 0.0, 
                                          bracketingAlgorithm, 
                                          locateAlgorithm, 
                                          initialBracketStep, gold, tolerance, maxLineIterations); }
            catch(InvalidUniDimensionalFunctionException iufe)
            {}
            catch(UniDimensionalException ue)
            {}
            catch(TooManyUniDimensionalIterationsException tmue)
            {
                double partialResultDbl;
                partialResultDbl = tmue.getPartialResultDouble();
                for(dim=0;dim<=n-1;dim++)
                    x[dim]=xPoint[dim]+partialResultDbl*xsimpl[dim];
                
                throw new TooManyMultiDimensionalIterationsException(x);
            }
            
            for(dim=0;dim<=n-1;dim++)
                x[dim]=xPoint[dim]+extm*xsimpl[dim];
            return x;
        }

        private double[] lineDerivOptimizeUnidir(double type, double[] xPoint, Gradient function,
                                     double[] direction, int n,
                                     BracketingAlgorithm bracketingAlgorithm, 
                                     LocateAlgorithm locateAlgorithm,
                                     double initialBracketStep, double gold, double tolerance, int maxLineIterations)
            throws TooManyMultiDimensionalIterationsException,
                   InvalidMultiDimensionalFunctionException,
                   MultiDimensionalException
        { 
            double extm;
            int dim;
            
            final double[] x; 
            final double[] xsimpl; 
            
            double unitializedDouble = Double.NaN;
            
            double directionMax = 0.0;
            int maxDirection = 0;

            xsimpl = new double[n];
            x = new double[n];
            extm = unitializedDouble;
            double zeroValue = 0.0;
            
            for(dim=0;dim<=n-1;dim++) {
                if(Math.abs(direction[dim])>directionMax)
                {
                    directionMax = Math.abs(direction[dim]);
                    maxDirection=dim;
                }
            }
            
            // Scale the direction so that its largest component equals the initial bracket step
            for(dim=0;dim<=n-1;dim++) {
                xsimpl[dim]=initialBracketStep*direction[dim]/directionMax;
            }
            
            // Restriction of the objective function and its directional derivative to the search line
            class LineDerivative implements Derivative
            {   
                double[] s=new double[n]; 
                
                public LineDerivative(double[] simplvr)
                {
                    System.arraycopy(simplvr,0,s,0,n);
                }
                
                public double getValueAt(double t) throws InvalidMultiDimensionalFunctionException, Exception 
                {
                    int i;
                    double[] newPoint = new double[n];
                    for(i=0;i<=n-1;i++)
                    {
                        if(Double.isNaN(xPoint[i])) {}
                        newPoint[i]=xPoint[i]+t*s[i];
                        newPoint[i] = SafeFunction.safeConvert(newPoint[i]);
                    }
                    
                    double f = function.getValueAtVector(newPoint);
                    if (Double.isNaN(f)) {
                        throw new InvalidMultiDimensionalFunctionException(f, newPoint);
                    }
                    return type * f; 
                }
                
                public double getDerivativeAt(double t) throws InvalidMultiDimensionalFunctionException 
                {
                    int i;
                    double a;
                    double[] newPoint = new double[n];
                    double[] gradVector = null;
                    for(i=0;i<=n-1;i++)
                    {
                        newPoint[i]=xPoint[i]+t*s[i];
                        newPoint[i] = SafeFunction.safeConvert(newPoint[i]);
                    }
                    try {
                        // A failing gradient call is reported with the point and its cause.
                        gradVector = function.getGradientAtVector(newPoint);
                    }
                    catch (Exception e1) {
                        throw (InvalidMultiDimensionalFunctionException) new InvalidMultiDimensionalFunctionException(Double.NaN, newPoint).initCause(e1);
                    }
                    a = 0.0;
                    for(i=0;i<=n-1;i++)
                    {
                        if(Double.isNaN(gradVector[i])) {
                          throw new InvalidMultiDimensionalFunctionException(gradVector, newPoint);
                        }
                        a=a+gradVector[i]*s[i];
                    }
                    
                    if(Double.isNaN(a)) {
                        return Double.MAX_VALUE;
                    }
                    return type * a;
                }
            }
            LineDerivative lineDerivative = new LineDerivative(xsimpl);
            
            try
            { extm = UniDimensionalSolverBean.seekExtremeValueUnidir(lineDerivative, zeroValue, 
                                            bracketingAlgorithm, 
                                            locateAlgorithm, 
                                            initialBracketStep, gold, tolerance, maxLineIterations); }
            catch(InvalidUniDimensionalFunctionException iufe)
            {}
            catch(UniDimensionalException ue)
            {}
            catch(TooManyUniDimensionalIterationsException tmue)
            {
                double partialResultDbl;
                partialResultDbl = tmue.getPartialResultDouble();
                for(dim=0;dim<=n-1;dim++) {
                    x[dim]=xPoint[dim]+partialResultDbl*xsimpl[dim];
                }
                throw new TooManyMultiDimensionalIterationsException(x);
            }

            for(dim=0;dim<=n-1;dim++)
            {
                x[dim]=xPoint[dim]+extm*xsimpl[dim];
            } 
            return x;
        }
        
        /**
         * Line search used by powell. The direction is scaled so its largest absolute component
         * equals initialBracketStep. seekExtremeValueBidir then picks a multiple t of that scaled
         * step, starting from t = 0, and the result is xPoint + t·xsimpl. A coordinate whose
         * scaled direction is exactly 0.0 is copied from xPoint instead, so it stays finite even
         * when t is infinite or NaN, where 0 times t would give NaN.
         */
        private double[] lineOptimizeBidir(double type, double[] xPoint, MultiDimensionalFunction function,
                                                double[] direction, int n,
                                                BracketingAlgorithm bracketingAlgorithm, 
                                                LocateAlgorithm locateAlgorithm,
                                                double initialBracketStep, double gold, double tolerance, int maxLineIterations)
               throws TooManyMultiDimensionalIterationsException,
                      InvalidMultiDimensionalFunctionException,
                      MultiDimensionalException
               { 
                   // extm starts as NaN. It stays NaN when the search ends with
                   // InvalidUniDimensionalFunctionException or UniDimensionalException, which are
                   // caught with no action. The returned point then keeps only the coordinates
                   // whose scaled direction is zero, and all others are NaN.
                   double       extm;
                   int           dim;
                   
                   final double[] x; 
                   final double[] xsimpl; 
                   
                   double unitializedDouble = Double.NaN;
                   
                   double directionMax = 0.0;
                   int maxDirection = 0;

                   xsimpl = new double[n];
                   x = new double[n];
                   extm = unitializedDouble;
                   
                   // Example: direction (2, -4) with initialBracketStep 0.1 gives directionMax 4
                   // and xsimpl (0.05, -0.1). For an all-zero direction, directionMax stays 0.0
                   // and every entry becomes 0/0, which is NaN, so no coordinate counts as fixed.
                   for(dim=0;dim<=n-1;dim++)
                    if(Math.abs(direction[dim])>directionMax)
                    {
                        directionMax = Math.abs(direction[dim]);
                        maxDirection=dim;
                    }
                   
                   // Scale the direction so that its largest component equals the initial bracket step
                   for(dim=0;dim<=n-1;dim++)
                       xsimpl[dim]=initialBracketStep*direction[dim]/directionMax;
                   
                   // Restriction of the objective function to the line through xPoint along the scaled direction
                   class LineFunction implements UniDimensionalFunction
                   {   
                       /**
                        * Private copy of the scaled step, taken when the object is built, so the
                        * line stays fixed during the search.
                        */
                       double[] s=new double[n]; 
                       
                       public LineFunction(double[] simplvr)
                       {
                           System.arraycopy(simplvr,0,s,0,n);
                       }
                       
                       /**
                        * Value at parameter t of the point xPoint + t·s, multiplied by type; t = 1
                        * is one bracket step along the largest direction component. A NaN value
                        * aborts the search and reports the point where it occurred.
                        */
                       public double getValueAt(double t) throws InvalidMultiDimensionalFunctionException, Exception 
                       {
                           int       i;
                           double[] newPoint = new double[n];
                           for(i=0;i<=n-1;i++)
                           {
                               newPoint[i]=xPoint[i]+t*s[i];
                               newPoint[i] = SafeFunction.safeConvert(newPoint[i]);
                           }
                           
                           double f = Double.NaN; 
                           f = function.getValueAtVector(newPoint);
                           if (Double.isNaN(f)) {
                            throw new InvalidMultiDimensionalFunctionException(f, newPoint);
                           }
                           return type * f; 
                       }
                   }
                   LineFunction lineFunction = new LineFunction(xsimpl);
                 
                   // The search starts at t = 0, the current point, and returns the chosen t in
                   // units of the scaled step.
                   try
                 { extm = UniDimensionalSolverBean.seekExtremeValueBidir(lineFunction, 0.0, 
                                                 bracketingAlgorithm, 
                                                 locateAlgorithm, 
                                                 initialBracketStep, gold, tolerance, maxLineIterations); }
                 catch(InvalidUniDimensionalFunctionException iufe)
                 {}
                   catch(UniDimensionalException ue)
                 {}
                   catch(TooManyUniDimensionalIterationsException tmue) {
                     // Out of iterations: the best t reached so far is turned into a point, using
                     // the same zero-coordinate rule, and sent back inside the exception. powell
                     // takes that point as the search result.
                     double partialResultDbl;
                     partialResultDbl = tmue.getPartialResultDouble();
                     for(dim=0;dim<=n-1;dim++) {
                      if(xsimpl[dim]==0.0) {
                       x[dim]=xPoint[dim];
                      }
                      else {     
                       x[dim]=xPoint[dim]+partialResultDbl*xsimpl[dim];
                      }
                     }
                     throw new TooManyMultiDimensionalIterationsException(x);
                   }
                     
                   // Example: xPoint (1, 1), xsimpl (0.05, 0) and extm 3 give (1.15, 1); the
                   // second coordinate is copied unchanged.
                   for(dim=0;dim<=n-1;dim++)
                   {
                       if(xsimpl[dim]==0.0)
                       {
                           x[dim]=xPoint[dim];
                       }
                       else
                       {
                           x[dim]=xPoint[dim]+extm*xsimpl[dim];
                      }
                   } 
                   return x;
               }   

        /**
         * Line search used by the gradient methods. Scaling and the final point follow
         * lineOptimizeBidir, except that no coordinate is special-cased. The solver here receives
         * a Derivative, so the one-variable function also reports its slope. By the chain rule,
         * the slope at t is the gradient at xPoint + t·s dotted with s, so one gradient call at
         * the point on the line gives it.
         */
        private double[] lineDerivOptimizeBidir(double type, double[] xPoint, Gradient function,
                                     double[] direction, int n,
                                     BracketingAlgorithm bracketingAlgorithm, 
                                     LocateAlgorithm locateAlgorithm,
                                     double initialBracketStep, double gold, double tolerance, int maxLineIterations)
            throws TooManyMultiDimensionalIterationsException,
                   InvalidMultiDimensionalFunctionException,
                   MultiDimensionalException
        { 
            double  extm;
            int dim;
            
            final double[] x; 
            final double[] xsimpl; 
            
            double unitializedDouble = Double.NaN;
            
            double directionMax = 0.0;
            int maxDirection = 0;

            xsimpl = new double[n];
            x = new double[n];
            extm = unitializedDouble;
            // Starting parameter of the search: t = 0 is xPoint itself.
            double zeroValue = 0.0;
            
            // Same scaling as in lineOptimizeBidir: direction (2, -4) with initialBracketStep 0.1
            // gives xsimpl (0.05, -0.1). An all-zero direction would give NaN entries, but every
            // caller returns early when its direction has zero length.
            for(dim=0;dim<=n-1;dim++)
                if(Math.abs(direction[dim])>directionMax)
                {
                    directionMax = Math.abs(direction[dim]);
                    maxDirection=dim;
                }
            
            // Scale the direction so that its largest component equals the initial bracket step
            for(dim=0;dim<=n-1;dim++)
                xsimpl[dim]=initialBracketStep*direction[dim]/directionMax;
            
            // Restriction of the objective function and its directional derivative to the search line
            class LineDerivative implements Derivative
            {   
                /**
                 * Private copy of the scaled step, so the line stays fixed during the search.
                 */
                double[] s=new double[n]; 
                
                public LineDerivative(double[] simplvr)
                {
                    System.arraycopy(simplvr,0,s,0,n);
                }
                
                /**
                 * Value along the line, multiplied by type, so a maximum looks like a minimum to
                 * the solver. A NaN value throws and reports the point.
                 */
                public double getValueAt(double t) throws InvalidMultiDimensionalFunctionException, Exception 
                {
                    int       i;
                    double[] newPoint = new double[n];
                    for(i=0;i<=n-1;i++)
                    {
                        newPoint[i]=xPoint[i]+t*s[i];
                        newPoint[i] = SafeFunction.safeConvert(newPoint[i]);
                    }
                    
                    double f = Double.NaN; 
                    f = function.getValueAtVector(newPoint);
                    if (Double.isNaN(f)) {
                        throw new InvalidMultiDimensionalFunctionException(f, newPoint);
                    }
                    return type * f; 
                }
                
                /**
                 * Slope along the line: the gradient at xPoint + t·s dotted with s, multiplied by
                 * type. A NaN gradient component throws and reports the whole gradient and the
                 * point.
                 */
                public double getDerivativeAt(double t) throws InvalidMultiDimensionalFunctionException 
                {
                    int i;
                    double a;
                    double[] newPoint = new double[n];
                    double[] gradVector = null;
                    for(i=0;i<=n-1;i++)
                    {
                        newPoint[i]=xPoint[i]+t*s[i];
                    }
                    try {
                        gradVector = function.getGradientAtVector(newPoint);
                    }
                    catch (Exception e1) {
                    }
                    a = 0.0;
                    for(i=0;i<=n-1;i++)
                    {
                        a=a+gradVector[i]*s[i];
                        if(Double.isNaN(gradVector[i])) {
                          throw new InvalidMultiDimensionalFunctionException(gradVector, newPoint);
                        }
                    }                    
                    // The sum can be NaN even when no component is NaN, for example an infinite
                    // component times a zero entry of s, or two infinite terms of opposite sign.
                    // In that case it is reported as the largest double times type instead of
                    // aborting the search.
                    if(Double.isNaN(a)) {
                        return type * Double.MAX_VALUE;
                    }
                    return type * a;
                }
                
            }
            LineDerivative lineDerivative = new LineDerivative(xsimpl);
          
            // On return, extm is the chosen t. The first two caught exceptions leave it NaN, and
            // then every coordinate of the returned point is NaN.
            try
          { extm = UniDimensionalSolverBean.seekExtremeValueBidir(lineDerivative, zeroValue, 
                                          bracketingAlgorithm, 
                                          locateAlgorithm, 
                                          initialBracketStep, gold, tolerance, maxLineIterations); }
          catch(InvalidUniDimensionalFunctionException iufe)
          {}
            catch(UniDimensionalException ue)
          {}
            catch(TooManyUniDimensionalIterationsException tmue)
            {
              // Out of iterations: the best t so far becomes a point that travels back inside the
              // exception, and the callers continue from it.
              double partialResultDbl;
              partialResultDbl = tmue.getPartialResultDouble();
              for(dim=0;dim<=n-1;dim++)
                  x[dim]=xPoint[dim]+partialResultDbl*xsimpl[dim];
              
              throw new TooManyMultiDimensionalIterationsException(x);
            }
              
            // Example: xPoint (1, 1), xsimpl (0.05, -0.1) and extm 3 give (1.15, 0.7).
            for(dim=0;dim<=n-1;dim++)
            {
                x[dim]=xPoint[dim]+extm*xsimpl[dim];
            } 
            return x;
        }   

        /**
         * Minimization of a function using the downhill simplex method of Nelder and Mead.
         * The simplex is rebuilt around the averaged point once per dimension. The found
         * point is written back into x, and a copy of it is returned.
         */                
        public double[] nelderMead(ExtremumTypes type, double[] x, double tolerance)
           throws TooManyMultiDimensionalIterationsException,
                  MultiDimensionalException,
                  InvalidMultiDimensionalFunctionException
              {
                  int i, j;
                  double ysave;
                  int ndim = 0;
                  // The dimension comes from the function, not from x.length. x must hold at least
                  // that many entries, and it receives the averaged result.
                  if(x!=null)
                    ndim  = retrieveNoFunctionDimensions();
                  
                  // Final so that the local class below can capture it.
                  final double type2=getExtremumTypeSelector(type);
                  // Objective scaled by the extremum selector, so that a minimum is always searched for
                  class ShiftedFunction implements MultiDimensionalFunction
                  { 
                      /**
                       * getNoDimensions passes through unchanged; only the values are multiplied
                       * by type2.
                       */
                      MultiDimensionalFunction the_function; 
                      ShiftedFunction(MultiDimensionalFunction the_function)
                      { this.the_function = the_function; }
                      public int getNoDimensions() throws Exception
                      { return the_function.getNoDimensions(); }

                      public double getValueAtVector(double[] point) 
                          throws InvalidMultiDimensionalFunctionException, Exception
                      { return type2 * the_function.getValueAtVector(point); }   
                  }
                  
                  final MultiDimensionalFunction function;
                  function = new ShiftedFunction(f);
                  
                  double bestValue = INF;
                  
                  // Simplex of ndim + 1 rows, each holding ndim coordinates. minimizvr[i] holds
                  // the shifted value at row i, and amoeba reorders and rewrites both arrays in
                  // place.
                  final double[][] minimiz = new double[ndim+1][ndim];
                  final double[] minimizvr;
                  minimizvr= new double[ndim+1];
                  
                  // ftol is amoeba's tolerance on the relative spread of values.
                  double ftol=tolerance;
                  double ftlx;
                  // Edge length of every rebuilt simplex: vertex i is row 0 moved by 1.0 along
                  // axis i-1, whatever the function's scale.
                  double tmp=1.0;
                  double value1;
                  
                  int iterations = 0;
                  
                  for(j=0;j<ndim;j++)
                      minimiz[0][j]=x[j];
                  
                  minimiz[0][iterations]=x[0];
                  try 
                  { minimizvr[0]=function.getValueAtVector(minimiz[0]); }
                  catch (Exception e)
                  { minimizvr[0]=Double.NaN; }
                  
                  // A failed evaluation counts as NaN and is reported with the vertex.
                  if(Double.isNaN(minimizvr[0])) {
                   throw new InvalidMultiDimensionalFunctionException(minimizvr[0], minimiz[0]);
                  }
                  // One round per dimension: build an axis-aligned simplex around row 0, run
                  // amoeba until it converges, then move row 0 to the average of rows 0 to ndim-1.
                  do
                  {
                      ysave=minimizvr[0];
                     
                      // Example with ndim 2 and row 0 at (3, 4): row 1 becomes (4, 4) and row 2
                      // becomes (3, 5). Each new vertex is evaluated, and a failed or NaN
                      // evaluation throws and reports that vertex.
                      for(i=1;i<=ndim;i++)
                      {
                          for(j=0;j<ndim;j++)
                          {
                              if(i-1==j) 
                                  minimiz[i][j]= minimiz[0][j]+tmp;
                              else 
                                  minimiz[i][j]=minimiz[0][j];
                          }
                          
                          try
                          { minimizvr[i]=function.getValueAtVector(minimiz[i]); }
                          catch (Exception e)
                          { minimizvr[i]=Double.NaN; }
                          if(Double.isNaN(minimizvr[i])) {
                            throw new InvalidMultiDimensionalFunctionException(minimizvr[i], minimiz[i]);
                          }
                      }
                      // amoeba works in place on minimiz and minimizvr and returns minimiz itself,
                      // so its result needs no assignment. Afterwards row 0 holds the best vertex,
                      // and the other rows are in no set order.
                      amoeba(minimiz,minimizvr,ndim,ftol,function);
                      
                      // The average leaves out the last row. Example with ndim 2 and rows (1, 1),
                      // (3, 1), (5, 5): x becomes (2, 1).
                      for(j=0;j<=ndim-1;j++)
                      {
                          x[j] = 0.0;
                          for(i=0;i<ndim;i++) 
                              x[j] +=  minimiz[i][j];
                          
                          x[j]/= ndim;
                      }
                      
                      // The mean of the same rows' values becomes row 0's value. The averaged
                      // point itself is not evaluated, so the next round starts from this
                      // estimate.
                      value1 = 0;
                      for(i=0;i<ndim;i++) 
                          value1 += minimizvr[i];
                      
                      value1/= ndim;
                      for(j=0;j<ndim;j++) 
                          minimiz[0][j]=x[j];
                      
                      minimizvr[0] = value1;
                      if(value1 < bestValue)
                          bestValue = value1 ;
                  } while(++iterations < ndim);
                  
                  if(bestValue<INF)
                      ftlx=Math.round((1.0/ftol)*bestValue)*ftol;
                  return x.clone();
              } 
        
        /**
         * Downhill simplex core. It repeatedly reflects the worst vertex through the centroid of
         * the others, then expands or contracts that move. When neither helps, it shrinks the
         * whole simplex toward the best vertex. It returns when the relative spread between the
         * highest and lowest values drops below ftol, after swapping the best vertex and its value
         * into row 0. minit and minitvr change in place, and the returned array is minit itself.
         */
        private double[][] amoeba(double[][] minit, double[] minitvr, int ndim,
                                  double ftol, MultiDimensionalFunction function)
              throws TooManyMultiDimensionalIterationsException,
                     InvalidMultiDimensionalFunctionException
               {
                  // mpts is the vertex count, and itmax is the limit on the evaluation counter.
                  final int mpts=ndim+1,itmax=NMAX;
                  int i,ihi,ilo,inhi,j,iterations=0;
                  
                  // sum holds the column sums over all vertices. amotry keeps it current by adding
                  // the move of the vertex it replaces, so a full recount is needed only after a
                  // shrink.
                  double[] sum = new double[ndim];

                  double rtol,tmp1,tmp2,ysave;
                  
                  // Column sums of the simplex vertices
                  for(j=0;j<ndim;j++)
                  {
                      tmp1 = 0.0;
                      for(i=0;i<mpts;i++) 
                          tmp1+=minit[i][j];
          
                      sum[j]=tmp1;
                  }
                  
                  while(true) 
                  {
                      // Ranks the vertices: ilo is lowest, ihi highest and inhi second highest,
                      // with the first two entries seeding ihi and inhi so that they differ.
                      // Example: values (5, 2, 7) give ihi 0 and inhi 1 at first; the scan then
                      // sets ilo to 1, and at index 2 sets inhi to 0 and ihi to 2.
                      ilo=0;
                      if(minitvr[0] > minitvr[1])
                      {
                          inhi=1; ihi=0;
                      }
                      else
                      {
                          inhi=0; ihi=1;
                      }
                      
                      for(i=0;i<mpts;i++)
                      {
                          if(minitvr[i] <= minitvr[ilo]) 
                              ilo=i;
                          if(minitvr[i] > minitvr[ihi]) 
                          {
                              inhi=ihi; ihi=i;
                          }
                          else if (minitvr[i] > minitvr[inhi] && i != ihi)
                          {
                              inhi=i;
                          }
                      }
                      // Relative spread of the highest and lowest values, with TINY keeping the
                      // denominator positive. Example: 1.001 and 1.0 give about 0.0009995, which
                      // is below an ftol of 0.001, so the search ends.
                      rtol=2.0*Math.abs(minitvr[ihi]-minitvr[ilo])
                          /(Math.abs(minitvr[ihi])+Math.abs(minitvr[ilo])+TINY);
                      // Convergence is judged on values only, so the vertices may still lie far
                      // apart.
                      if(rtol<ftol) 
                      {
                          // Move the best point to the first row
                          ysave=minitvr[0];
                          minitvr[0]=minitvr[ilo];
                          minitvr[ilo]=ysave;
                          for(i=0;i<ndim;i++) 
                          {
                              tmp1=minit[0][i];
                              minit[0][i]= minit[ilo][i]; 
                              minit[ilo][i]=tmp1; 
                          }
                          return minit;
                      }
                      // The counter is tested before each step, so it can exceed NMAX by the
                      // evaluations of that last step.
                      if(iterations>=itmax) throw new TooManyMultiDimensionalIterationsException(minit[1]);
                      // Counts the reflection plus a possible expansion or contraction; the last
                      // branch below gives one back when only the reflection was evaluated.
                      iterations+=2;
                      
                      // Factor -1.0 reflects the worst vertex through the centroid of the others.
                      // amotry keeps the new point only if it beats the worst value, and returns
                      // the trial value either way.
                      tmp1=amotry(minit,minitvr,sum,ndim,function,ihi,-1.0);
                      // The reflection beat the best vertex, so amotry tries factor 2.0 from the
                      // reflected point, which now holds vertex ihi. That lands twice as far from
                      // the centroid as the old worst vertex, on the opposite side.
                      if(tmp1<=minitvr[ilo]) 
                      {
                          amotry(minit,minitvr,sum,ndim,function,ihi,2.0);
                      }
                      else if(tmp1>=minitvr[inhi]) 
                      {
                          // The reflection is no better than the second-highest vertex, so factor
                          // 0.5 tries the point halfway between the worst vertex and the centroid.
                          // ysave keeps the worst value to judge that point.
                          ysave=minitvr[ihi];
                          tmp1=amotry(minit,minitvr,sum,ndim,function,ihi,0.5);
                          // The halfway point did not beat ysave either, so every vertex except
                          // the best moves halfway toward it.
                          if(tmp1>=ysave) 
                          {
                              // Contract the simplex around the best point
                              for(i=0;i<mpts;i++) 
                              {
                                  if(i !=ilo) 
                                  {
                                      for(j=0;j<ndim;j++) 
                                      {
                                          // sum serves as scratch space for each new vertex here
                                          // and is recounted below, since the running totals no
                                          // longer match the simplex.
                                          sum[j]=0.5*(minit[i][j]+minit[ilo][j]);
                                          minit[i][j]=sum[j];
                                      }
                                      try
                                      { minitvr[i]=function.getValueAtVector(sum); }
                                      catch (Exception e)
                                      { minitvr[i]=Double.NaN; }
                                      if(Double.isNaN(minitvr[i])) {
                                         throw new InvalidMultiDimensionalFunctionException(minitvr[i], sum);
                                      }
                                  }
                              }
                              // A shrink spends one evaluation for each of the ndim moved
                              // vertices.
                              iterations+=ndim;
                              
                              for(j=0;j<ndim;j++) 
                              {
                                  tmp2=0.0;
                                  for(i=0;i<mpts;i++) 
                                      tmp2+=minit[i][j];
                  
                                  sum[j]=tmp2;
                              }
                          }
                      }
                      else {
                          // The reflection fell between the best and second-highest values, and
                          // amotry kept it. Only one evaluation was made, so one of the two
                          // counted is taken back.
                          --iterations;
                      }
                  }
              }

        /**
         * Evaluates the trial point c(1 - fac) + x_hi·fac, where c is the centroid of all vertices
         * except ihi, computed from the running sum. fac -1 reflects, 2 expands and 0.5 contracts.
         * If the value is below the worst, the point replaces vertex ihi and sum is adjusted by
         * the difference. The value is returned in any case, so amoeba can choose its next move.
         */
        private double amotry(double[][] minit, double[] minitvr, double[] sum, int ndim, 
                                                    MultiDimensionalFunction function, int ihi, double fac)
                  throws InvalidMultiDimensionalFunctionException
              {
                  int j;
                  double fac1,fac2,tmp;
                  double unitializedDouble = Double.NaN;
                  final double[] optimizedPoint=new double[ndim+1];
                  
                  // Example with ndim 2, vertices (0, 0), (2, 0) and worst (1, 4): sum is (3, 4),
                  // and fac -1 gives fac1 1 and fac2 2. The trial is (3, 4) - 2·(1, 4) = (1, -4),
                  // the mirror of (1, 4) through the centroid (1, 0).
                  fac1=(1.0-fac)/ndim;
                  fac2=fac1-fac;
                  for(j=0;j<ndim;j++) 
                      optimizedPoint[j]= sum[j]*fac1-minit[ihi][j]*fac2;
                  
                  tmp=unitializedDouble;
                  // A thrown exception leaves tmp NaN, and a NaN value, however it arises, throws
                  // and reports the trial point.
                  try 
                  { tmp = function.getValueAtVector(optimizedPoint); }
                  catch(Exception e)
                  {}
                  if(Double.isNaN(tmp)) {
                   throw new InvalidMultiDimensionalFunctionException(tmp, optimizedPoint);
                  }

                  if(tmp<minitvr[ihi]) 
                  {
                      minitvr[ihi]=tmp;
                      for(j=0;j<ndim;j++) 
                      {
                          sum[j] += optimizedPoint[j]-minit[ihi][j];
                          minit[ihi][j]=optimizedPoint[j];
                      }
                  }
                  return tmp;
              }
        
        /**
         * Euclidean length of the first n entries. Callers compare it with exactly 0.0 to detect a
         * zero gradient or direction, so a tiny but nonzero vector still counts as a direction.
         */
        private double norm(double[] a,int n)
               {
                   int i;
                   double temp;
                   
                   temp=0.0;
                   for(i=0;i<=n-1;i++) 
                       temp += a[i]*a[i];

                   return Math.sqrt(temp);
               }
        
        /**
         * Direction set method of Powell. The columns of directionSystem are the
         * search directions; they are updated in place.
         */
        public double[] powell(ExtremumTypes type, 
                               double[] x, 
                               double[][] directionSystem, 
                               BracketingAlgorithm bracketingAlgorithm, 
                               LocateAlgorithm locateAlgorithm,
                               double initialBracketStep,
                               double gold, double tolerance,
                               int maxLineIterations,
                               double epsil)

        throws TooManyMultiDimensionalIterationsException,
               InvalidMultiDimensionalFunctionException,
               MultiDimensionalException
                
        {
            // The dimension comes from the function, not from x.length.
            int ndim = 0;
            if(x!=null)
                ndim  = retrieveNoFunctionDimensions();
            double unitializedDouble = Double.NaN;
            double fptt = unitializedDouble;       // Function value at the start of a line search
            // pt0 is the point at the start of a pass, ptExtrap is its mirror through the end
            // point of the pass, and dir is the buffer that holds each search direction.
            double[] pt0          = new double [ndim];
            double[] ptExtrap      = new double [ndim];
            double[] dir          = new double [ndim];
                                
            int iterations, ibig, i, j;
            
            double eps;     // Absolute term of the convergence test
            double dels,    // Largest decrease along a single direction
            fp,      // Current function value
            fpold,   // Function value at the start of the iteration
            t1,
            t2;
                        
            double type2;
            type2=getExtremumTypeSelector(type);
            
            Object functionDelivery = null;
            
            fp = unitializedDouble;
                                                                
            // p is the working point and the returned array; x is only read.
            double[] p = new double [ndim];
            
            // The absolute term lets values near zero converge: fpold 1e-26 and fp 0 give 2e-26 <=
            // epsil·1e-26 + 1e-25, a test a purely relative check would fail.
            eps=1.0e-25;    
            
            for(i=0;i<=ndim-1;i++) 
                p[i]=x[i]; 
            
            try
            {
                // Value at the start, multiplied by type2 so that every comparison below is a
                // minimization. An exception here leaves fp NaN.
                fp = type2 * f.getValueAtVector(x);
            }
            catch (Exception e) {}
            
            for(i=0;i<=ndim-1; i++)     
                pt0[i]=p[i];
            
            iterations=1;
            // Each pass minimizes along every column of directionSystem in turn, then may replace
            // one column with the net displacement of the pass.
            do
            {    
                fpold = fp;
                
                // dels and ibig record the largest single decrease in the pass and the column that
                // produced it.
                ibig=-1;
                dels=0.0;
                
                for(i=0;i<=ndim-1;i++) 
                {     
                    // The direction is column i, not row i.
                    for(j=0;j<=ndim-1;j++) 
                        dir[j]=directionSystem[j][i];      
                    
                    fptt=fp;
               
                    double[] pNew = null;
                                  
                    try
                    { 
                      // The line-search cap is fixed at 100. Running out is not fatal, because the
                      // partial point from the exception is taken as the result.
                      pNew = lineOptimizeBidir(type2, p, f, dir, ndim, bracketingAlgorithm, 
                                                locateAlgorithm, initialBracketStep, gold, tolerance, 100); 
                    }
                    catch(TooManyMultiDimensionalIterationsException me)
                    {
                      pNew = me.getPartialResultArray();
                    }
                    
                    try
                    {
                     // fp is recomputed at the returned point with type2 applied, on the same
                     // scale as fpold and fptt.
                     fp = type2 * f.getValueAtVector(pNew);
                    }
                    catch (Exception e) {}
                     
                    for(j=0;j<=ndim-1;j++) 
                      p[j]=pNew[j];
                     
                    // Remember the direction of the largest decrease
                    if ((fptt-fp) > dels)
                    {
                        dels = fptt-fp;
                        ibig=i;
                    }
                }
                
                // Relative convergence. With fpold 10, fp 9.999995 and epsil 1e-6, the left side
                // is 1e-5 and the right side about 2e-5, so p is returned. With fp 9.99999, the
                // left side is 2e-5, just above the right side, so the passes go on.
                if(2.0*(fpold-fp)<=epsil*(Math.abs(fpold)+Math.abs(fp))+eps)
                {
                    return p;
                }
                
                // The pass count starts at 1 and is compared with ==, so a maxLineIterations of 0
                // or less never matches and only convergence ends the loop.
                if(iterations==maxLineIterations) 
                    throw new TooManyMultiDimensionalIterationsException(p);
                
                // Example: pt0 (0, 0) and p (1, 2) give ptExtrap (2, 4) and dir (1, 2), and pt0
                // becomes (1, 2) for the next pass.
                for(j=0;j<=ndim-1;j++)
                {
                    // Extrapolated point, average direction moved, and save the old point
                    ptExtrap[j]= 2.0*p[j] - pt0[j];
                    dir[j]= p[j] - pt0[j]; 
                    pt0[j] = p[j];                                    
                }
                
                try
                {
                    // Value at the extrapolated point. fptt is reused here because the line-search
                    // start value is no longer needed.
                    fptt = type2 * f.getValueAtVector(ptExtrap);
                }
                catch (Exception e) 
                {}
                   
                // The direction set changes only when the extrapolated point beats the start of
                // the pass; otherwise the columns stay as they are.
                if(fptt < fpold) 
                {                                                        
                    // t1 = 2(fpold - 2fp + fptt)·(fpold - fp - dels)² and t2 = dels·(fpold -
                    // fptt)². The new direction is adopted when t1 < t2.
                    t1=(fpold-2.0*fp+fptt);
                    t1=2.0*t1*(fpold-fp-dels)*(fpold-fp-dels);
                    t2=dels*(fpold-fptt)*(fpold-fptt);
                                                           
                    if(t1-t2 < 0.0)
                    {
                        // Minimize along the new direction and let it replace the direction of largest decrease
                        double[] pNew;
                        try
                        { 
                            // Minimizes along the net displacement, starting from the end point of
                            // the pass.
                            pNew = lineOptimizeBidir(type2, p, f, dir, ndim, bracketingAlgorithm, 
                                                    locateAlgorithm, initialBracketStep, gold, tolerance, 100); 
                        }
                        
                        catch(TooManyMultiDimensionalIterationsException me)
                        {
                            pNew = me.getPartialResultArray();
                        }
                        
                        try
                        { 
                            fp = type2 * f.getValueAtVector(pNew);
                        }
                        catch (Exception e) 
                        {}
                                
                        for(j=0;j<=ndim-1;j++) 
                            p[j]=pNew[j];
                        
                        // Column ibig takes the old last column, and the net displacement becomes
                        // the new last column. The set keeps ndim columns, with the newest
                        // direction always last.
                        for(j=0;j<ndim;j++)
                        {
                            directionSystem[j][ibig] = directionSystem[j][ndim-1];
                            directionSystem[j][ndim-1] = dir[j];
                        }
                    }
                }
                iterations++;
            }
            while(true);
        }

        /**
         * Public entry with no perturbation: contP 0 multiplies the random terms in the private
         * overload by zero for every nonzero random draw.
         */
        public double[] derivSteepestDescent(ExtremumTypes type, 
                                                        double[] x, 
                                                        BracketingAlgorithm bracketingAlgorithm, 
                                                        LocateAlgorithm locateAlgorithm,
                                                        double initialBracketStep,
                                                        double gold, 
                                                        double tolerance,
                                                        int maxLineIterations,
                                                        double epsil)
            throws TooManyMultiDimensionalIterationsException,
                   InvalidMultiDimensionalFunctionException,
                     MultiDimensionalException
        {
            return derivSteepestDescent(type, 
                                            x, 
                                            bracketingAlgorithm, 
                                            locateAlgorithm,
                                            initialBracketStep,
                                            gold,
                                            tolerance,
                                            maxLineIterations,
                                            epsil, 0);
        }

        /**
         * Steepest descent with optional random perturbation. Each step searches along the
         * negative of the type-scaled gradient from pt, moves p to the point found and takes the
         * new gradient there. It then sets the next start pt to p shifted in every coordinate by
         * contP·(ln u2 - ln u1), a Laplace-distributed amount with mean 0 and scale contP. It
         * returns p when the gradient is exactly zero, when a coordinate becomes infinite, or
         * after more than 50 consecutive small relative changes. It throws with p once more than
         * maxLineIterations steps have run.
         */
        private double[] derivSteepestDescent(ExtremumTypes type, 
                                                        double[] x, 
                                                        BracketingAlgorithm bracketingAlgorithm,
                                                        LocateAlgorithm locateAlgorithm,
                                                        double initialBracketStep,
                                                        double gold, 
                                                        double tolerance,
                                                        int maxLineIterations,
                                                        double epsil, double contP)
            throws TooManyMultiDimensionalIterationsException,
                   InvalidMultiDimensionalFunctionException,
                     MultiDimensionalException
        {        
            double fp, fpold;
            int stmp;
            
            // cont counts steps, and done ends the loop.
            int ndim = 0, i, j, cont, done;
            if(x!=null)
                ndim  = retrieveNoFunctionDimensions();
            double type2;
            type2=getExtremumTypeSelector(type);
            
            double[] p = new double [ndim];
            double[] pt = new double [ndim];
            double[] dv = new double [ndim];
            double[] direction = null;
            fp = Double.NaN;
            // stmp counts consecutive steps whose change in value was small.
            stmp = 0;
                        
            Gradient f;
                try
                {
                    // A function that does not implement Gradient fails here with
                    // MultiDimensionalException, before any evaluation.
                    f = (Gradient) this.f;
                }
                catch (ClassCastException e)
                {
                    throw new MultiDimensionalException("The algorithm is incompatible with the supplied function type.");
                }               
            
            try 
            {
                fp = type2 * f.getValueAtVector(x);
            }
            catch (Exception e)
            {}
            
            // Start from a randomly perturbed copy of x
            for(i=0;i<=ndim-1;i++)
            {
                // The perturbed p is returned only if the first gradient is already zero; the
                // first line search starts from the unperturbed copy pt.
                p[i]=x[i] - contP * Math.log(Math.random());
                p[i] += contP * Math.log(Math.random());
            }
            
            cont=0;
            for(i=0;i<=ndim-1;i++) pt[i]=x[i];
            done=0;
            
            try
            {
                // amplifyVector multiplies the gradient by type2 in place, so for a maximum the
                // search descends the negated function.
                direction = amplifyVector(type2, f.getGradientAtVector(pt));
            }
            catch (Exception e)
            {}
            
            do 
            {
                cont++;
                
                // A gradient of exactly zero length ends the search at the current p.
                if(norm(direction,ndim)==0.0)
                    return p;
                // The negated gradient is the descent direction passed to the line search.
                for(j=0;j<=ndim-1;j++) 
                    direction[j]=-direction[j];
             
                try
                {  
                    // Running out of line-search iterations is not fatal; the partial point is
                    // used.
                    p= lineDerivOptimizeBidir(type2, pt, f, direction, ndim, bracketingAlgorithm, 
                                            locateAlgorithm, initialBracketStep, gold, tolerance, 100); 
                }
                catch(TooManyMultiDimensionalIterationsException me)
                {
                    p= me.getPartialResultArray();
                }
                
                try
                {
                    // The next gradient is taken at p before pt receives its perturbation. The
                    // next direction therefore belongs to p, while the next search starts from the
                    // shifted point.
                    direction = amplifyVector(type2, f.getGradientAtVector(p));
                }
                catch (Exception e)
                {}
                
                // fpold and fp compare successive found points, both with type2 applied.
                fpold = fp;
                try 
                { fp = type2 * f.getValueAtVector(p); }
                catch (Exception e)
                { }
                
                if (p == null)
                    return null;
                for(j=0;j<=ndim-1;j++)
                {
                    // An infinite coordinate ends the search and returns that point.
                    if((p[j]==Double.POSITIVE_INFINITY)||
                    (p[j]==Double.NEGATIVE_INFINITY))
                    return p;
                    
                    dv[j]=p[j]-pt[j];
                    // The next start is p shifted by the random perturbation; with contP 0 it
                    // equals p.
                    pt[j]=p[j] - contP * Math.log(Math.random());
                    pt[j] += contP * Math.log(Math.random());
                }
                
                // cont is checked after the move, so the point carried by the exception is the
                // latest step's result.
                if(cont > maxLineIterations) 
                {
                    throw new TooManyMultiDimensionalIterationsException(p);
                }
                
                if(cont > maxLineIterations) done=1;
                
                // Example: fp 5, fpold 5.000001 and epsil 1e-6 give 2e-6 against about 1e-5, a
                // small change. 51 such steps in a row end the loop, and any larger change resets
                // the count.
                if(2.0*Math.abs(fp-fpold)< epsil*(Math.abs(fp)+Math.abs(fpold)+TINY)) 
                {
                    if(++stmp>50)
                    {
                        done=1;
                    }
                }            
                else
                    stmp=0;
            
            }
            while (done==0);
            
            return p;
        }
       
        /**
         * Carrier that lets amotsa hand back two doubles: yb, the best value seen so far, and yhi,
         * the fluctuated worst value. amebsa copies its locals in before each call and reads back
         * the ones it needs afterwards.
         */
        private class AmotsaParams
        {
            double yb;
            double yhi;
        }
        
        /**
         * Annealing form of amotry. It builds the same trial point from sum and vertex ihi with
         * factor fac and evaluates it multiplied by type. If the value is no worse than the best
         * ever seen, the point is copied into yb and its value into amotsaParams.yb. A random
         * thermal amount is then subtracted, and the trial replaces vertex ihi when this
         * fluctuated value is below the fluctuated worst, so uphill moves can pass while the
         * temperature is high. The fluctuated value is returned.
         */
        private double amotsa(double type, double[][] minit, double[] minitvr, 
                                   double[] sum, int ndim, double[] yb,
                                   MultiDimensionalFunction function, int ihi, double fac, 
                                   AmotsaParams amotsaParams, double contP)
        { 
            int j;
            double fac1,fac2,yflu,value;
            double unitializedDouble = Double.NaN;
            final double[] optimizedPoint=new double[ndim+1];
        
            fac1=(1.0-fac)/ndim;
            fac2=fac1-fac;
            for(j=0;j<=ndim-1;j++) 
                optimizedPoint[j]= sum[j]*fac1-minit[ihi][j]*fac2;
            
            value = unitializedDouble;
            // A failing evaluation leaves value NaN. Every comparison with NaN is false, so such a
            // point is neither recorded as best nor accepted.
            try 
            { value = type * function.getValueAtVector(optimizedPoint); }
            catch(Exception e)
            {}
                
            // Keep track of the best point ever found
            if(value <= amotsaParams.yb)
            {
                for(j=0;j<=ndim-1;j++) yb[j]=optimizedPoint[j];
                amotsaParams.yb=value;
            }
            
            // amebsa passes the negated temperature -T, so yflu = value + T·ln u, which lies below
            // value for u below 1. Trials thus look better by a random amount, while amebsa makes
            // the vertices look worse by one.
            yflu = value-contP*Math.log(Math.random());
            
            if(yflu<amotsaParams.yhi) 
            {
                // The vertex stores the true value, not the fluctuated one, while amotsaParams.yhi
                // takes the fluctuated value as the new worst.
                minitvr[ihi]=value;
                amotsaParams.yhi=yflu;
                for(j=0;j<=ndim-1;j++) 
                {
                    sum[j] += optimizedPoint[j]-minit[ihi][j];
                    minit[ihi][j]=optimizedPoint[j];
                }
            }
            return yflu;
        }
        
        /**
         * Runs the annealing simplex at one temperature, given as contP. Each pass ranks the
         * vertices on their values plus a random positive fluctuation, then reflects, expands or
         * contracts the worst through amotsa, whose trials receive a negative fluctuation. When
         * both moves fail, it shrinks toward the lowest-ranked vertex. It returns when the
         * fluctuated spread falls below ftol or the budget iterations goes negative, after
         * swapping the lowest-ranked vertex into row 0. The returned value is the best ever seen.
         */
        private double amebsa(double type, MultiDimensionalFunction function, 
                              double[][] minit, double[] minitvr, int ndim, double[] pb,
                              double yb, double ftol, int iterations, double contP)
           {
               int i, ihi, ilo, j;
               double rtol,swap,yhi,ylo,ynhi,ysave,yt,ytry,tmp;

               final int mpts=ndim+1;
               // Column sums of the vertices, kept current by amotsa in the same way as amoeba's
               // sum.
               double[] sum = new double[ndim];
               
               // Thermal fluctuations are scaled by the negated temperature
               double negContP = -contP;
               
               for(j=0;j<=ndim-1;j++) 
               {
                   tmp=0.0;
                   for(i=0;i<=mpts-1;i++) 
                       tmp += minit[i][j];
          
                   sum[j]=tmp;
               }
              
              while(true)
              {
                  // Ranks the vertices on values plus fresh fluctuations of -T·ln u each, so the
                  // order can change from pass to pass even when the simplex does not. ilo and ihi
                  // are seeded from the first two vertices.
                  ilo=0;
                  ihi=1;
                  ylo=minitvr[0]+negContP*Math.log(Math.random());
                  ynhi=ylo;
                  yhi=minitvr[1]+negContP*Math.log(Math.random());
                  if(ylo>yhi) 
                  {
                      ihi=0;
                      ilo=1;
                      ynhi=yhi;
                      yhi=ylo;
                      ylo=ynhi;
                  }
                  
                  for(i=2;i<=mpts-1;i++)
                  {
                      yt=minitvr[i]+negContP*Math.log(Math.random());
                      if(yt <=ylo) 
                      {
                          ilo=i;
                          ylo=yt;
                      } 
                      if(yt>yhi) 
                      {
                          ynhi=yhi;
                          ihi=i;
                          yhi=yt;
                      }
                      else if(yt>ynhi) 
                      {
                          ynhi=yt;
                      }
                  }
                  
                  // Unlike amoeba's test, there is no TINY term. If both fluctuated values are
                  // exactly 0, the ratio is NaN and fails the test, leaving the exit to the
                  // budget.
                  rtol=2.0*Math.abs(yhi-ylo)/(Math.abs(yhi)+Math.abs(ylo));
                  // iterations is the caller's evaluation budget, counted down. Once it falls
                  // below zero the pass ends, even far from convergence.
                  if(rtol<ftol || iterations<0)
                  {
                      // Move the best point to the first row
                      ysave=minitvr[0];
                      minitvr[0]=minitvr[ilo];
                      minitvr[ilo]=ysave;
                      for(i=0;i<=ndim-1;i++) 
                      {
                          swap=minit[0][i];
                          minit[0][i]=minit[ilo][i];
                          minit[ilo][i]=swap;
                      }
                      return yb;
                  }
                  
                  // Two evaluations are counted for the reflection and its possible follow-up; the
                  // last branch gives one back.
                  iterations-=2;
                  
                  // A fresh carrier for each step brings yb and the fluctuated yhi into amotsa and
                  // carries their updates back.
                  AmotsaParams amotsaParams = new AmotsaParams();
                  amotsaParams.yb=yb;
                  amotsaParams.yhi=yhi;
                  // Reflection through the centroid of the other vertices.
                  ytry=amotsa(type, minit, minitvr,sum,ndim,pb,function,ihi,-1.0, amotsaParams, negContP);
                  yb=amotsaParams.yb;
                  yhi=amotsaParams.yhi;
                  
                  // The fluctuated trial beat the fluctuated lowest value, so an expansion with
                  // factor 2.0 follows.
                  if(ytry<=ylo)
                  {
                      amotsaParams.yb=yb;
                      amotsaParams.yhi=yhi;
                      amotsa(type, minit, minitvr,sum,ndim,pb,function,ihi,2.0,amotsaParams, negContP);
                      yb=amotsaParams.yb;
                  }
                  else if(ytry >= ynhi)
                  {
                      // The trial is no better than the second-highest, so a halfway contraction
                      // is tried. ysave holds the current fluctuated worst value, which includes
                      // the reflection if it was accepted.
                      ysave=yhi;
                      amotsaParams.yb=yb;
                      amotsaParams.yhi=yhi;
                      ytry=amotsa(type, minit, minitvr,sum,ndim,pb,function,ihi,0.5,amotsaParams, negContP);
                      yb=amotsaParams.yb;
                      
                      // The contraction also failed, so every vertex except the lowest-ranked
                      // moves halfway toward it and is evaluated again.
                      if(ytry >=ysave)
                      {
                          // Contract the simplex around the lowest point
                          for(i=0;i<=mpts-1;i++)
                          {
                              if(i !=ilo)
                              {
                                  for(j=0;j<=ndim-1;j++)
                                  {
                                      sum[j]= 0.5*(minit[i][j]+minit[ilo][j]);
                                      minit[i][j]=sum[j];
                                  }
                                  // A failing evaluation leaves the vertex's previous value in
                                  // place.
                                  try
                                  { minitvr[i]=type*function.getValueAtVector(sum); }
                                  catch (Exception e)
                                  {}
                              }
                          }
                          // A shrink spends ndim evaluations, and the column sums are recounted
                          // because every vertex but one has moved.
                          iterations-=ndim;
                          for(j=0;j<=ndim-1;j++)
                          {                        
                              tmp=0.0;
                              for(i=0;i<=mpts-1;i++) 
                                  tmp += minit[i][j];
              
                              sum[j]=tmp; 
                          }
                      }
                  }
                  else
                  {
                      // Only the reflection was evaluated, so one of the two counted is given
                      // back.
                      ++iterations;
                  }
              }
          }

        /**
         * Simulated annealing combined with the downhill simplex method.
         */                
        public double[] globalAnnealing(ExtremumTypes type,
                                         double[] x,
                                         int maxIterations, 
                                         double initialTemperature,
                                         double temperatureCooling,
                                         double range,
                                         double tolerance,
                                         int iterPerTemperature)
            throws MultiDimensionalException
        {
            // The dimension comes from the function, not from x.length.
            int ndim = 0;
            if(x!=null)
                ndim  = retrieveNoFunctionDimensions();
            double type2;
            type2=getExtremumTypeSelector(type);
            
            int i, j, mpts;
            
            // Best value ever seen. It is passed into each amebsa call and replaced by what that
            // call returns, so it carries across temperatures; it starts far above any ordinary
            // value so the first evaluated trial sets it.
            double bestValue=1E+300;
            double contP;
            
            mpts=ndim+1;
            
            double simplex[][]=new double[mpts][ndim];
            double[] y = new double[mpts];
            // pb receives the best point whenever amotsa finds a new best value, and it is the
            // result.
            double[] pb = new double[ndim];
                        
            // Random initial simplex around x
            for(i=0;i<=ndim;i++)
            {
                // Each coordinate of each vertex is drawn uniformly from [x - range/2, x +
                // range/2). With x (1, 2) and range 0.4, the first coordinate lies in [0.8, 1.2).
                for(j=0; j<=ndim-1;j++)
                    simplex[i][j] = x[j] + range*(Math.random()-0.5);
            }
            
            for(i=0;i<=ndim;i++)
            {
                // Vertex values are stored multiplied by type2; a failing evaluation leaves 0.0,
                // the array default.
                try 
                { y[i] = type2 * f.getValueAtVector(simplex[i]); }
                catch (Exception e)
                {}
            }
                       
            for(i=1;i<=maxIterations;i++)
            {
                // Temperature T = initialTemperature·(1 - i/maxIterations)^temperatureCooling.
                // Example with initialTemperature 10, cooling 2 and maxIterations 4: the
                // temperatures are 5.625, 2.5, 0.625 and 0 for i = 1 to 4, so the last round runs
                // with no fluctuation.
                contP = Math.pow(1.0-(double)i/maxIterations,temperatureCooling)*initialTemperature;
                // The simplex, its values and pb persist from one temperature to the next, and
                // each call gets a fresh budget of iterPerTemperature evaluations.
                bestValue = amebsa(type2, f ,simplex,y,ndim,pb,bestValue,tolerance,iterPerTemperature, contP);
            }
            return pb;
        }
         
        /**
         * Restarts the gradient method chosen by annealingType maxIterations times, each time from
         * the point where the previous run ended. The perturbation scale contP follows the same
         * cooling schedule as the simplex annealing. A run that exceeds its iteration limit is not
         * fatal, because its partial point is taken. The result is the point where the last run
         * ended.
         */
        public double[] globalAnnealing(ExtremumTypes type,
                                         double[] x,
                                         int maxIterations, 
                                         double initialTemperature,
                                         double temperatureCooling,
                                         BracketingAlgorithm bracketingAlgorithm, 
                                         LocateAlgorithm locateAlgorithm,
                                         double initialBracketStep,
                                         double gold, double tolerance,
                                         int maxLineIterations,
                                         double epsil,
                                         AnnealingAlgorithmTypes annealingType)
            throws MultiDimensionalException,
                   InvalidMultiDimensionalFunctionException
        {
            int ndim = 0;
            if(x!=null)
                ndim  = retrieveNoFunctionDimensions();
            double contP;
            double bestValue=1E+300;
        
            // Starts as zeros and is overwritten by every run, with the point reached where a run
            // runs out of iterations.
            double[] result = new double[ndim];
            // Working copy of x; the caller's array is only read.
            double[] pb = new double[ndim];
        
            for(int m = 0; m <= ndim-1; m++)
                pb[m] = x[m];
        
            for(int i = 1; i <= maxIterations; i++)
            {
                // Same schedule as above: with maxIterations 4, initialTemperature 10 and cooling
                // 2, the runs use 5.625, 2.5, 0.625 and 0.
                contP = Math.pow(1.0-(double)i/maxIterations,temperatureCooling)*initialTemperature;
            
                try
                {
                    // Enum constants compare by identity.
                    if(annealingType == AnnealingAlgorithmTypes.STEEPEST_DESCENT)
                        result = derivSteepestDescent(type, pb, bracketingAlgorithm, 
                                locateAlgorithm, initialBracketStep, gold, tolerance,
                                maxLineIterations, epsil, contP);
                    else if(annealingType == AnnealingAlgorithmTypes.FLETCHER_POWELL)
                        result = derivFletcherPowell(type, pb, bracketingAlgorithm, 
                                locateAlgorithm, initialBracketStep, gold, tolerance,
                                maxLineIterations, epsil, contP);
                    else if(annealingType == AnnealingAlgorithmTypes.BFGS)
                        result = derivBFGS(type, pb, bracketingAlgorithm, 
                                locateAlgorithm, initialBracketStep, gold, tolerance,
                                maxLineIterations, epsil, contP);
                    else if(annealingType == AnnealingAlgorithmTypes.POLAK_RIVIERE)
                        result = derivPolakRiviere(type, pb, bracketingAlgorithm, 
                                locateAlgorithm, initialBracketStep, gold, tolerance,
                                maxLineIterations, epsil, contP);
                    else if(annealingType == AnnealingAlgorithmTypes.FLETCHER_REEVES)
                        result = derivFletcherReeves(type, pb, bracketingAlgorithm, 
                                locateAlgorithm, initialBracketStep, gold, tolerance,
                                maxLineIterations, epsil, contP);
                }
                catch(TooManyMultiDimensionalIterationsException me)
                {
                    result = me.getPartialResultArray();
                }
                
                // The next run starts from the last result.
                for(int m = 0; m <= ndim-1; m++)
                    pb[m] = result[m];
            }
            return result;
        }          
        
    
    /**
     * Public entry with no perturbation, contP 0.
     */
    public double[] derivFletcherPowell(ExtremumTypes type,
                                         double[] x,
                                         BracketingAlgorithm bracketingAlgorithm, 
                                         LocateAlgorithm locateAlgorithm,
                                         double initialBracketStep,
                                         double gold, double tolerance,
                                         int maxLineIterations,
                                         double epsil)
            throws TooManyMultiDimensionalIterationsException,
               InvalidMultiDimensionalFunctionException,
                   MultiDimensionalException
        {
            return derivFletcherPowell(type, x, 
                                            bracketingAlgorithm, 
                                            locateAlgorithm,
                                            initialBracketStep,
                                            gold,tolerance,
                                            maxLineIterations,
                                            epsil, 0);
        }
        
    /**
     * Quasi-Newton search with optional perturbation. It keeps hessian, an estimate of the inverse
     * Hessian that starts as the identity, and searches along -hessian·g. After each step it
     * corrects the estimate with the Davidon-Fletcher-Powell formula, built from the step dv and
     * the gradient change gdiff, skipping the correction when their product is too small. The new
     * point is shifted by contP times a Laplace-distributed amount, as in derivSteepestDescent. It
     * returns when the direction or gradient is exactly zero, a coordinate turns infinite, or six
     * consecutive small changes occur.
     */
    private double[] derivFletcherPowell(ExtremumTypes type,
                                                double[] x,
                                                BracketingAlgorithm bracketingAlgorithm, 
                                                LocateAlgorithm locateAlgorithm,
                                                double initialBracketStep,
                                                double gold, 
                                                double tolerance,
                                                int maxLineIterations,
                                                double epsil, double contP)
        throws TooManyMultiDimensionalIterationsException,
               InvalidMultiDimensionalFunctionException,
                   MultiDimensionalException
    {
        // Step budget, counted down. The loop throws when it drops below zero, at the start of
        // step maxLineIterations + 1.
        int iterations=maxLineIterations;
        
        double            fac, fae, sumdg, sumxi, test, sumg;
        double            fp, fpold;
        int               smallChanges;

        int ndim = 0;
        if(x!=null)
                ndim  = retrieveNoFunctionDimensions();
        
        double type2;
        type2=getExtremumTypeSelector(type);
        
        // hessian is the inverse-Hessian estimate, so the search direction is -hessian·g. u and a
        // hold the two rank-one correction terms.
        double[][] hessian = new double[ndim][ndim];
        final double[][] u = new double[ndim][ndim];
        final double[][] a = new double[ndim][ndim];
        final double[] hdg = new double[ndim];
        final double[] dg = new double[ndim];
        double[] g = new double [ndim];
        final double[] xi = new double[ndim];
        double[] dv = new double [ndim];
        final double[] gdiff = new double[ndim];
        double[] p = new double [ndim];
        double[] pNew = new double [ndim];
        
        // Relative threshold for the curvature test before each update.
        final double tolx=1E-8;
        fp = Double.NaN;
        smallChanges=0;
            
        Gradient f;
                try
                {
                    f = (Gradient) this.f;
                }
                catch (ClassCastException e)
                {
                    throw new MultiDimensionalException("The algorithm is incompatible with the supplied function type.");
                }
        
        // Start from a randomly perturbed copy of x
        for(int i1=0;i1<=ndim-1;i1++)
        {
            p[i1]=x[i1] - contP * Math.log(Math.random());
            p[i1] += contP * Math.log(Math.random());
        }
        
        // The estimate starts as the identity, so the first step searches along the plain negative
        // gradient.
        for(int i1=0;i1<=ndim-1;i1++)
          for(int j1=0;j1<=ndim-1;j1++)
        {
          if(i1==j1)
          { hessian[i1][j1]=1.0; } 
          else
          { hessian[i1][j1]=0.0; }
        }
        
        // The starting value and gradient are taken at x, not at the perturbed p from which the
        // first search starts; with contP 0 the two coincide.
        try 
        { fp = type2 * f.getValueAtVector(x); }
        catch (Exception e)
        {}
        
        try
        {
            g = amplifyVector(type2, f.getGradientAtVector(x));
        }
        catch (Exception e)
        {}
                        
        // A zero starting gradient returns a copy of x at once.
        if(norm(g,ndim)==0.0)
          return x.clone();
              
        while(true)
        {
          if(--iterations < 0)
            throw new TooManyMultiDimensionalIterationsException(pNew);
          
          // dg keeps the gradient of the previous point, used to form the gradient change after
          // the step.
          for(int i1=0;i1<=ndim-1;i1++)    
              dg[i1]=g[i1];
          
          // Search direction from the inverse Hessian approximation
          for(int i1=0;i1<=ndim-1;i1++)
          {      
              xi[i1]=0.0;
              for(int j1=0;j1<=ndim-1;j1++)
              { xi[i1]=xi[i1]-hessian[i1][j1]*dg[j1]; } 
          }
          
          // A zero direction ends the search at p.
          if(norm(xi,ndim)==0.0)
          {
              return p;
          }
          
          try
          {
            // Partial points from an exhausted line search are used as results.
            pNew = lineDerivOptimizeBidir(type2, p, f, xi, ndim, bracketingAlgorithm, 
                                 locateAlgorithm, initialBracketStep, gold, tolerance, 100);
          }
          catch(TooManyMultiDimensionalIterationsException me)
          {
            pNew = me.getPartialResultArray();
          }
                             
          test=0.0;
          for(int i1=0;i1<=ndim-1;i1++)
          {
              // An infinite coordinate ends the search at the previous point p.
              if((pNew[i1]==Double.POSITIVE_INFINITY)||
                    (pNew[i1]==Double.NEGATIVE_INFINITY))
              return p;
              
              // dv is the step the line search made, measured before p receives the perturbation.
              // The update uses the search's own step, while the next search starts from the
              // shifted point.
              dv[i1]=pNew[i1]-p[i1];
              p[i1]=pNew[i1] - contP * Math.log(Math.random());
              p[i1] += contP * Math.log(Math.random());

              double temp=Math.abs(dv[i1])/Math.max(Math.abs(p[i1]),1.0);
              if (temp>test) 
              { test=temp; } 
          }
          
          try
          {
            // New gradient at the shifted p, with type2 applied.
            g = amplifyVector(type2, f.getGradientAtVector(p));
          }
          catch (Exception e)
          {}
          
          for(int i1=0;i1<=ndim-1;i1++)
              gdiff[i1]=g[i1]-dg[i1];
          
          // fac = dv·gdiff is the curvature along the step; sumdg and sumxi are the squared
          // lengths of gdiff and dv, used in the threshold.
          fac=0.0; fae=0.0; sumdg=0.0; sumxi=0.0;
          for(int i1=0;i1<=ndim-1;i1++)
          {
            fac = fac + dv[i1]*gdiff[i1];
            sumdg = sumdg + gdiff[i1]*gdiff[i1];
            sumxi = sumxi + dv[i1]*dv[i1];
          }
                
          // Davidon-Fletcher-Powell update, skipped when the curvature is too small
          if(fac > Math.sqrt(tolx*sumdg*sumxi))
          {
            // Example where the update applies: dv (1, 0) and gdiff (2, 0) give fac 2, sumdg 4,
            // sumxi 1 and a threshold of sqrt(4e-8) = 2e-4, which 2 exceeds. u = dv·dv transposed
            // / fac adds curvature along the step, and fae = gdiff·hessian·gdiff scales the
            // removal term.
            for(int i1=0;i1<=ndim-1;i1++)
            {
              for(int j1=0;j1<=ndim-1;j1++)
              { 
                u[i1][j1]=dv[i1]*dv[j1]/fac;
                fae=fae+hessian[i1][j1]*gdiff[i1]*gdiff[j1];
              }
            }
          
            for(int i1=0;i1<=ndim-1;i1++)
            {      
              hdg[i1]=0.0;
              for(int j1=0;j1<=ndim-1;j1++)
              { hdg[i1]=hdg[i1]+hessian[i1][j1]*gdiff[j1]; } 
            }
          
            for(int i1=0;i1<=ndim-1;i1++)
              for(int j1=0;j1<=ndim-1;j1++)
            {
              // a = -hdg·hdg transposed / fae removes the old curvature along gdiff. One-variable
              // example: hessian 1, dv 1 and gdiff 2 give u 0.5, hdg 2, fae 4 and a -1. The
              // estimate becomes 0.5, the inverse of the observed curvature gdiff/dv = 2.
              a[i1][j1]=-hdg[i1]*hdg[j1]/fae;
              hessian[i1][j1]=hessian[i1][j1]+u[i1][j1]+a[i1][j1];
            }
          }
          
          // fpold is the value at the previous point, and fp is recomputed at the shifted p.
          fpold = fp;
          
          sumg=0.0;
          for(int i1=0;i1<=ndim-1;i1++)
            sumg=sumg+g[i1]*g[i1];
                
          try 
          { fp = type2 * f.getValueAtVector(p); }
          catch( Exception e) 
          {}
                    
          // A gradient of exactly zero returns pNew, the line-search point without the
          // perturbation.
          if(sumg==0.0) 
            return pNew;
          
          // Relative test as in derivSteepestDescent, but here six consecutive small changes end
          // the loop.
          if (2.0*Math.abs(fp-fpold) < epsil*(Math.abs(fp)+Math.abs(fpold)+TINY)) {
            if (++smallChanges > 5) {
             break;
            }
          }
          else
          {
            smallChanges = 0;
          }
        }
        
        // Returns pNew, the last line-search point without the perturbation.
        return pNew;
    }
    
    
    /**
     * Public entry with no perturbation, contP 0.
     */
    public double[] derivBFGS(ExtremumTypes type, 
                                         double[] x, 
                                         BracketingAlgorithm bracketingAlgorithm,
                                         LocateAlgorithm locateAlgorithm,
                                         double initialBracketStep,
                                         double gold, 
                                         double tolerance,
                                         int maxLineIterations,
                                         double epsil)
        throws TooManyMultiDimensionalIterationsException,
               InvalidMultiDimensionalFunctionException,
                   MultiDimensionalException
    {        
        return derivBFGS(type, 
                                x, 
                                bracketingAlgorithm, 
                                locateAlgorithm,
                                initialBracketStep,
                                gold, tolerance,
                                maxLineIterations, 
                                epsil, 0);
    }
    
    /**
     * Same setup, loop, perturbation and stopping rules as the private derivFletcherPowell. Only
     * the inverse-Hessian update differs: it adds the BFGS term and keeps the matrix symmetric.
     */
    private double[] derivBFGS(ExtremumTypes type, 
                                         double[] x, 
                                         BracketingAlgorithm bracketingAlgorithm,
                                         LocateAlgorithm locateAlgorithm,
                                         double initialBracketStep,
                                         double gold, 
                                         double tolerance,
                                         int maxLineIterations,
                                         double epsil, double contP)
        throws TooManyMultiDimensionalIterationsException,
               InvalidMultiDimensionalFunctionException,
                   MultiDimensionalException
    {        
        int iterations=maxLineIterations;
        
        double            fac, fae, sumdg, sumxi, sumg;
        double            fp, fpold;
        int               smallChanges;

        int ndim = 0;
        if(x!=null)
                ndim  = retrieveNoFunctionDimensions();
        
        double type2;
        type2=getExtremumTypeSelector(type);
        
        // Inverse-Hessian estimate, starting as the identity. hdg holds hessian·gdiff, dg the
        // previous gradient and dv the step.
        double[][] hessian = new double[ndim][ndim];
        final double[] hdg = new double[ndim];
        final double[] dg = new double[ndim];
        double[] g = new double [ndim];
        final double[] xi = new double[ndim];
        double[] dv = new double [ndim];
        final double[] gdiff = new double[ndim];
        double[] p = new double [ndim];
        double[] pNew = new double [ndim];
        
        final double tolx=1E-8;
        fp = Double.NaN;
        smallChanges=0;
                    
            Gradient f;
                try
                {
                    f = (Gradient) this.f;
                }
                catch (ClassCastException e)
                {
                    throw new MultiDimensionalException("The algorithm is incompatible with the supplied function type.");
                }
        
        // Start from a randomly perturbed copy of x
        for(int i=0;i<=ndim-1;i++)
        {
            p[i]=x[i] - contP * Math.log(Math.random());
            p[i] += contP * Math.log(Math.random());
        }
        
        for(int i=0;i<=ndim-1;i++){
            for(int j=0;j<=ndim-1;j++)
            {
                if(i==j) 
                {
                  hessian[i][j]=1.0; 
                }
                else
                {
                  hessian[i][j]=0.0;
                }
            }
        }
        
        try 
        { fp = type2 * f.getValueAtVector(x); }
        catch (Exception e)
        {}
        
        try
        {
            g = amplifyVector(type2, f.getGradientAtVector(x));
        }
        catch (Exception e)
        {}
                        
        if(norm(g,ndim)==0.0)
          return x.clone();
              
        while(true)
        {
          // Throws at the start of step maxLineIterations + 1.
          if(--iterations < 0)
            throw new TooManyMultiDimensionalIterationsException(pNew);
          
          for(int i=0;i<=ndim-1;i++)    
              dg[i]=g[i];
          
          // Search direction from the inverse Hessian approximation
          for(int i=0;i<=ndim-1;i++)
          {      
              xi[i]=0.0;
              for(int j=0;j<=ndim-1;j++)
              { xi[i]=xi[i]-hessian[i][j]*dg[j]; } 
          }
          
          if(norm(xi,ndim)==0.0)
          {
              return p;
          }
          
          try
          {
            pNew = lineDerivOptimizeBidir(type2, p, f, xi, ndim, bracketingAlgorithm, 
                                 locateAlgorithm, initialBracketStep, gold, tolerance, 100);
          }
          catch(TooManyMultiDimensionalIterationsException me)
          {
            pNew = me.getPartialResultArray();
          }
          
          for(int i=0;i<=ndim-1;i++){
            if((pNew[i]==Double.POSITIVE_INFINITY)||
                    (pNew[i]==Double.NEGATIVE_INFINITY))
              return p;
              
              // dv is measured before the perturbation, as in derivFletcherPowell.
              dv[i]=pNew[i]-p[i];
              p[i]= pNew[i]- contP * Math.log(Math.random());
              p[i] += contP * Math.log(Math.random());
          }
          
          try
          {
            g = amplifyVector(type2, f.getGradientAtVector(p));
          }
          catch (Exception e)
          {}
          
          for(int i=0;i<=ndim-1;i++)
              gdiff[i]=g[i]-dg[i];
          
          fac=0.0; fae=0.0; sumdg=0.0; sumxi=0.0;
          for(int i=0;i<=ndim-1;i++)
          {      
              // hdg = hessian·gdiff is needed both for fae and for the update itself.
              hdg[i]=0.0;
              for(int j=0;j<=ndim-1;j++)
              { hdg[i]=hdg[i]+hessian[i][j]*gdiff[j]; } 
          }
                
          // fac = gdiff·dv is the curvature along the step and fae = gdiff·hessian·gdiff; the
          // squared lengths feed the threshold.
          for(int i=0;i<=ndim-1;i++)
          {
            fac = fac + gdiff[i]*dv[i];
            fae = fae + gdiff[i]*hdg[i];
            sumdg = sumdg + gdiff[i]*gdiff[i];
            sumxi = sumxi + dv[i]*dv[i];
          }
                
          // BFGS update, skipped when the curvature is too small
          if(fac > Math.sqrt(tolx*sumdg*sumxi))
          {
            // One-variable example: hessian 1, dv 1 and gdiff 2 give fac 2, hdg 2, fae 4, fac1
            // 0.5, fad 0.25 and u = 0.5 - 0.5 = 0. The estimate becomes 1 + 0.5 - 1 + 0 = 0.5, the
            // inverse of the observed curvature 2.
            double fac1 = 1.0/fac;
            double fad = 1.0/fae;
            // gdiff is no longer needed and is overwritten with u = dv/fac - hdg/fae, the vector
            // of the extra BFGS term.
            for(int i=0;i<=ndim-1;i++)
              gdiff[i]=fac1*dv[i]-fad*hdg[i];
          
            // Only the upper triangle is computed and then mirrored, which keeps the estimate
            // exactly symmetric.
            for(int i=0;i<=ndim-1;i++)
              for(int j=i;j<=ndim-1;j++)
              {
                hessian[i][j] = hessian[i][j] + fac1*dv[i]*dv[j] - fad*hdg[i]*hdg[j] +
                   fae*gdiff[i]*gdiff[j];
                hessian[j][i]=hessian[i][j];
              }
          }
          
          fpold = fp;
          
          sumg=0.0;
          for(int i=0;i<=ndim-1;i++)
            sumg=sumg+g[i]*g[i];
                
          try 
          { fp = type2 * f.getValueAtVector(p); }
          catch (Exception e) {}
          
          if(sumg==0.0) 
            return pNew;
          
          // Six consecutive small relative changes end the loop.
          if (2.0*Math.abs(fp-fpold) < epsil*(Math.abs(fp)+Math.abs(fpold)+TINY)) {
            if (++smallChanges > 5) {
             break;
            }
          }
          else
          {
            smallChanges = 0;
          }
        }
        
        return pNew;
    }
    
    /**
     * Public entry with no perturbation, contP 0.
     */
    public double[] derivPolakRiviere(ExtremumTypes type, 
                                double[] x, 
                                BracketingAlgorithm bracketingAlgorithm, 
                                LocateAlgorithm locateAlgorithm,
                                double initialBracketStep,
                                double gold, 
                                double tolerance,
                                int maxLineIterations,
                                double epsil)
        throws TooManyMultiDimensionalIterationsException,
               InvalidMultiDimensionalFunctionException,
                   MultiDimensionalException
    {
        return derivPolakRiviere(type, x, bracketingAlgorithm, locateAlgorithm,
                initialBracketStep, gold, tolerance, maxLineIterations, epsil, 0);
    }
    
    /**
     * Gradient search with the contP perturbation. Each step takes the type-scaled gradient g at
     * p, searches along -g and stores the line-search point in direction. It then moves p to that
     * point plus the perturbation, takes the gradient g_new there, and forms beta and the combined
     * vector h from g and g_new. It returns p when the gradient is exactly zero or a found
     * coordinate is infinite. Otherwise it returns the last unperturbed found point after five
     * consecutive small changes or when beta's numerator is exactly zero, and it throws after
     * maxLineIterations steps.
     */
    public double[] derivPolakRiviere(ExtremumTypes type, 
                                                        double[] x, 
                                                        BracketingAlgorithm bracketingAlgorithm, 
                                                        LocateAlgorithm locateAlgorithm,
                                                        double initialBracketStep,
                                                        double gold, double tolerance,
                                                        int maxLineIterations,
                                                        double epsil, double contP)
        throws TooManyMultiDimensionalIterationsException,
               InvalidMultiDimensionalFunctionException,
                   MultiDimensionalException
    {
        int ndim = 0;
        if(x!=null)
                ndim  = retrieveNoFunctionDimensions();
        double type2;
        type2=getExtremumTypeSelector(type);
              
        double[] h = new double[ndim];
        double[] g= new double[ndim];
        double[] g_new= new double[ndim];
        double[] p = new double[ndim];
        double[] direction = new double[ndim];
        double fp = Double.NaN;
        double fpold;
        int smallChanges = 0;
        // Step budget: the loop throws at the start of step maxLineIterations + 1 and carries the
        // last line-search point.
        int iterations = maxLineIterations;
        double gg, dgg;
        
        Gradient f;
            try
            {
                f = (Gradient) this.f;
            }
            catch (ClassCastException e)
            {
                throw new MultiDimensionalException("The algorithm is incompatible with the supplied function type.");
            }
        
        // Start from a randomly perturbed copy of x
        for(int i=0;i<=ndim-1;i++)
        {
            p[i]=x[i] - contP * Math.log(Math.random());
            p[i] += contP * Math.log(Math.random());
        }
        
        try 
        { 
          fp = type2 * f.getValueAtVector(x); 
        }        
        catch (Exception e)
        {}
        
        do
        {
            if(--iterations < 0)
                throw new TooManyMultiDimensionalIterationsException(direction);
            
            try
            {
              g = amplifyVector(type2, f.getGradientAtVector(p));
            } 
            catch(Exception e) 
            {}
            
            // A gradient of exactly zero length returns the current point.
            if(norm(g,ndim)==0.0)
                return p;
              
            for(int i=0;i<=(ndim-1);i++)
                h[i]=-g[i];
            
            try
            {
                // Partial points from an exhausted line search are used.
                direction = lineDerivOptimizeBidir(type2, p, f, h, ndim, 
                         bracketingAlgorithm, locateAlgorithm, 
                         initialBracketStep, gold, tolerance, 100);
            }
            catch(TooManyMultiDimensionalIterationsException me)
            {
              direction = me.getPartialResultArray();
            }
            
            for(int i=0;i<=(ndim-1);i++)
            {
                if((direction[i]==Double.POSITIVE_INFINITY)||
                   (direction[i]==Double.NEGATIVE_INFINITY))
                    return p;
                // The next point is the found point plus the perturbation.
                p[i]=direction[i] - contP * Math.log(Math.random());
                p[i] += contP * Math.log(Math.random());
            }
            
            try
            {
              g_new = amplifyVector(type2, f.getGradientAtVector(p));
            } 
            catch(Exception e) 
            {}
            
            // gg = g_new·(g_new - g) and dgg = |g|² form the Polak-Ribière ratio. Example: g (1,
            // 0) and g_new (0.5, 0.5) give gg 0.5 - 0.5 = 0, dgg 1 and beta 0. A gg of exactly 0
            // also ends the loop after this step.
            gg = 0.0;
            dgg = 0.0;
            for(int i=0;i<=(ndim-1);i++)
            {
                gg = gg + g_new[i]*g_new[i];
                dgg = dgg + g[i]*g[i];
                gg = gg - g_new[i]*g[i];
            }
            
            double beta = gg/dgg;
            for(int i=0;i<=(ndim-1);i++)
                h[i]=-g_new[i] + beta*h[i];
            
            fpold = fp;
            try 
            { fp = type2 * f.getValueAtVector(p); }
            catch (Exception e)
            {}
            
            // Five consecutive small relative changes return the found point; this test uses <=.
            if(2.0*Math.abs(fpold-fp) <= epsil*(Math.abs(fpold)+Math.abs(fp)+TINY)) {
                if(++smallChanges>=5) {
                    return direction;
                }
            } else {
                smallChanges = 0;
            }
        }
        while(gg != 0.0);
        
        return direction;
    }
    
    /**
     * Public entry with no perturbation, contP 0.
     */
    public double[] derivFletcherReeves(ExtremumTypes type, 
                               double[] x, 
                               BracketingAlgorithm bracketingAlgorithm, 
                               LocateAlgorithm locateAlgorithm,
                               double initialBracketStep,
                               double gold, 
                               double tolerance,
                               int maxLineIterations,
                               double epsil)
    throws TooManyMultiDimensionalIterationsException,
           InvalidMultiDimensionalFunctionException,
           MultiDimensionalException
{
    return derivFletcherReeves(type, x, bracketingAlgorithm, locateAlgorithm,
            initialBracketStep, gold, tolerance, maxLineIterations, epsil, 0);
}

/**
 * Same loop, stopping rules and perturbation as derivPolakRiviere. Only beta differs: it is the
 * ratio of squared gradient lengths, so the loop's zero test on gg fires only when the squared
 * length of the new gradient is 0.
 */
private double[] derivFletcherReeves(ExtremumTypes type, 
                                       double[] x, 
                                       BracketingAlgorithm bracketingAlgorithm, 
                                       LocateAlgorithm locateAlgorithm,
                                       double initialBracketStep,
                                       double gold, 
                                       double tolerance,
                                       int maxLineIterations,
                                       double epsil, double contP)
        throws TooManyMultiDimensionalIterationsException,
               InvalidMultiDimensionalFunctionException,
                   MultiDimensionalException
    {
        int ndim = 0;
        if(x!=null)
            ndim  = retrieveNoFunctionDimensions();
        double type2;
        type2=getExtremumTypeSelector(type);
              
        double[] h = new double[ndim];
        double[] g= new double[ndim];
        double[] g_new = new double[ndim];
        double[] p = new double[ndim];
        double[] direction = new double[ndim];
        double fp = Double.NaN;
        double fpold;
        int smallChanges = 0;
        int iterations = maxLineIterations;
        double gg, dgg;
        
        Gradient f;
            try
            {
                f = (Gradient) this.f;
            }
            catch (ClassCastException e)
            {
                throw new MultiDimensionalException("The algorithm is incompatible with the supplied function type.");
            }
        
        // Start from a randomly perturbed copy of x
        for(int i=0;i<=ndim-1;i++)
        {
            p[i]=x[i] - contP * Math.log(Math.random());
            p[i] += contP * Math.log(Math.random());
        }
        
        try 
        { fp = type2 * f.getValueAtVector(x); }        
        catch (Exception e)
        {}
        
        do
        {
            if(--iterations < 0)
                throw new TooManyMultiDimensionalIterationsException(direction);
            
            try
            {
                g = amplifyVector(type2, f.getGradientAtVector(p));
            } 
            catch(Exception e) 
            {}
            
            if(norm(g,ndim)==0.0)
                return p;
              
            for(int i=0;i<=(ndim-1);i++)
                h[i]=-g[i];
                
            try
            {
                direction = lineDerivOptimizeBidir(type2, p, f, h, ndim, 
                                 bracketingAlgorithm, locateAlgorithm, 
                                 initialBracketStep, gold, tolerance, 100);
            }
            catch(TooManyMultiDimensionalIterationsException me)
            {
              direction = me.getPartialResultArray();
            }
            
            for(int i=0;i<=(ndim-1);i++)
            {
                if((direction[i]==Double.POSITIVE_INFINITY)||
                   (direction[i]==Double.NEGATIVE_INFINITY))
                    return p;
                p[i]=direction[i] - contP * Math.log(Math.random());
                p[i] += contP * Math.log(Math.random());
            }
                
            try
            {
              g_new = amplifyVector(type2, f.getGradientAtVector(p));
            } 
            catch(Exception e) {}
            
            gg = 0.0;
            dgg = 0.0;
            // Example: g (2, 0) and g_new (1, 1) give gg 2, dgg 4 and beta 0.5.
            for(int i=0;i<=(ndim-1);i++)
            {
                gg = gg + g_new[i]*g_new[i];
                dgg = dgg + g[i]*g[i];
            }
            
            double beta = gg/dgg;
            for(int i=0;i<=(ndim-1);i++)
                h[i]=-g_new[i] + beta*h[i];
            
            fpold = fp;
            try 
            { fp = type2 * f.getValueAtVector(p); }
            catch (Exception e)
            {}
            
            // Five consecutive small relative changes return the last found point.
            if(2.0*Math.abs(fpold-fp) <= epsil*(Math.abs(fpold)+Math.abs(fp)+TINY)) {
                if(++smallChanges>=5) {
                    return direction;
                }
            }
            else
            {
              smallChanges = 0;
            }
        }
        while(gg != 0.0);
        
        return direction;
    }    
    
        /**
         * Rosen's gradient projection method for functions subject to general linear
         * inequality constraints (A x &gt;= b) and simple lower bounds on some coordinates.
         */
        public double[] linearConstraintRosen(ExtremumTypes type,
                                         double[] x,
                                         double[][] linearInequalityMatrix, 
                                         double[] linearInequalityRHS,
                                         int[] indices,
                                         double[] lowerBounds,
                                         double maxEps)
            throws MultiDimensionalException
        {
            // type2 scales values and gradients inside rosen_linear, so a maximum is found as a
            // minimum.
            double type2 = getExtremumTypeSelector(type);
            int ndim = 0;
            int nConstraints = 0;
            int nBounds = 0;
            if(x!=null)
                ndim = retrieveNoFunctionDimensions();
            // The constraint count comes from the matrix rows, and the bound count from the
            // shorter of indices and lowerBounds, so extra entries in the longer array are
            // ignored. linearInequalityRHS needs at least one entry per row.
            if(linearInequalityMatrix!=null)
                nConstraints = linearInequalityMatrix.length;
            if(indices!=null && lowerBounds!=null)
                nBounds = Math.min(indices.length, lowerBounds.length);
            try
            {
                // rosen_linear writes the final point into result; its return value, the function
                // value there, is not passed on.
                double[] result = new double[ndim];
                // The Gradient cast happens while the arguments are built, so a function without
                // Gradient fails before any work and is reported as a MultiDimensionalException.
                rosen_linear(type2, result, x, (Gradient) f, linearInequalityMatrix, linearInequalityRHS,
                             ndim, nConstraints, indices, lowerBounds, nBounds, maxEps);
                return result;
            }
            catch (ClassCastException e)
            {
                throw new MultiDimensionalException("The algorithm is incompatible with the supplied function type.");
            }
        }

        // Compares two values with a relative tolerance
        private int doubleCmp(double a, double b)
        {
            // Two values count as equal when their difference is at most 1e-14 times the smaller
            // magnitude, so 1.0 and 1.0 + 1e-15 compare equal. If either value is 0, the tolerance
            // is Double.MIN_VALUE, so 0 and 1e-300 compare as -1.
            double relEps = 1e-14;
            double diff = Math.abs(a-b);
            double min = Math.min(Math.abs(a), Math.abs(b));
            double tol;
            if(min==0.0)
                tol = Double.MIN_VALUE;
            else
                tol = min*relEps;
            if(diff<=tol)
                return 0;
            if(a<b)
                return -1;
            return 1;
        }

        /**
         * Gradient projection that minimizes type times the function under a·x >= b, row by row,
         * and x[indices[k]] >= lowerBounds[k]. Active constraints are held as equalities: the
         * negative gradient is projected onto their intersection and a line search runs along it.
         * Any constraint the search would cross stops the step and joins the active set. When no
         * downhill projected direction remains, multipliers are solved and the first negative one
         * is released; if none is negative, x holds the answer and its value is returned. In
         * active, steps and blocking, index k below nb means bound k, and nb + k means row k.
         */
        private double rosen_linear(double type, double[] x, double[] x0, Gradient gradient, double[][] a,
                                    double[] b, int n, int m, int[] indices, double[] lowerBounds, int nb,
                                    double eps)
            throws MultiDimensionalException
        {
            // aNorm holds the rows of a scaled to unit length. aProj is rebuilt from aNorm on
            // every pass and made mutually orthogonal, and blocking lists the constraints that
            // stop a line search.
            double[] grad = new double[n];
            double[] dir = new double[n];
            double[] lambda = new double[nb+m];
            double[] s = new double[n];
            double[] xTry = new double[n];
            double[] steps = new double[m+nb];
            double[][] aNorm = new double[m][n];
            double[][] aProj = new double[m][n];
            int[] blocking = new int[m+nb];
            // Active set: simple bounds first, then general constraints
            boolean[] active = new boolean[m+nb];

            // Feasibility of the start uses doubleCmp, so a row value short of b by rounding
            // alone, such as 1.999999999999999 against 2, is accepted. The bounds below use a
            // plain < instead.
            for(int k=0;k<m;k++)
            {
                double sum = 0.0;
                for(int j=0;j<n;j++)
                    sum += x0[j]*a[k][j];
                if(doubleCmp(sum, b[k])<0)
                    throw new MultiDimensionalException("The given initial point does not satisfy general constraint no. "
                        +(k+1)+" ("+sum+" < "+b[k]+")");
            }
            for(int k=0;k<nb;k++)
            {
                int idx = indices[k];
                if(x0[idx]<lowerBounds[k])
                    throw new MultiDimensionalException("The value of coordinate no. "+(idx+1)
                        +" of the initial point does not satisfy its simple lower bound constraint ("
                        +x0[idx]+" < "+lowerBounds[k]+").");
            }
            // Every constraint starts inactive; only those the start lies on can become active
            // below.
            for(int k=0;k<=nb-1;k++)
                active[k] = false;
            for(int k=0;k<=m-1;k++)
                active[nb+k] = false;

            // sqrtEps is the cutoff for a direction to count as leaving a constraint; eps 1e-10
            // gives 1e-5.
            double sqrtEps = Math.sqrt(eps);

            // Rows are normalized so that tests such as aNorm[k]·s < -sqrtEps do not depend on how
            // a row was scaled.
            for(int k=0;k<=m-1;k++)
            {
                double sum = 0.0;
                for(int j=0;j<=n-1;j++)
                    sum += a[k][j]*a[k][j];
                double len = Math.sqrt(sum);
                for(int j=0;j<=n-1;j++)
                    aNorm[k][j] = a[k][j]/len;
            }
            // A constraint the start lies on is active where the descent direction leaves it.
            try
            { grad = amplifyVector(type, gradient.getGradientAtVector(x0)); }
            catch (Exception e)
            {}
            // Example: a bound of 0, x0 at 0 and a gradient of 3 there. The descent direction -3
            // would push the coordinate below 0, so the bound starts active.
            for(int k=0;k<=nb-1;k++)
            {
                int idx = indices[k];
                if(doubleCmp(x0[idx], lowerBounds[k])==0)
                {
                    if(grad[idx]>0.0)
                        active[k] = true;
                    else
                        active[k] = false;
                }
            }
            // A row the start lies on starts active when aNorm·grad > 0, since moving along -grad
            // would then lower the row's value below b.
            for(int k=0;k<=m-1;k++)
            {
                double sum = 0.0;
                for(int j=0;j<=n-1;j++)
                    sum += a[k][j]*x0[j];
                if(doubleCmp(sum, b[k])==0)
                {
                    if(scalarProduct(grad, aNorm[k], n)>0.0)
                        active[nb+k] = true;
                    else
                        active[nb+k] = false;
                }
            }
            // x is the working point, and it holds the answer when the method returns.
            for(int j=0;j<=n-1;j++)
                x[j] = x0[j];

            // Each outer pass refreshes the gradient and re-enters the inner loop, which builds a
            // projected direction and then either moves along it or changes the active set.
            while(true)
            {
                int done = 0;
                try
                { grad = amplifyVector(type, gradient.getGradientAtVector(x)); }
                catch (Exception e)
                {}
                while(done==0)
                {
                    // Project the negative gradient onto the active constraints
                    for(int j=0;j<=n-1;j++)
                        dir[j] = -grad[j];
                    // aProj starts from the unit rows on every pass, because the projection below
                    // changes it.
                    for(int k=0;k<=m-1;k++)
                        for(int j=0;j<=n-1;j++)
                            aProj[k][j] = aNorm[k][j];
                    // An active bound fixes its coordinate, so that coordinate is removed from the
                    // direction and from every active row before projecting.
                    for(int k=0;k<=nb-1;k++)
                    {
                        if(active[k])
                        {
                            dir[indices[k]] = 0.0;
                            for(int l=0;l<=m-1;l++)
                                if(active[nb+l])
                                    aProj[l][indices[k]] = 0.0;
                        }
                    }
                    // Rows are renormalized after the zeroing; normalize leaves a zero row as it
                    // is.
                    for(int k=0;k<=m-1;k++)
                        normalize(aProj[k], n);
                    // Gram-Schmidt pass: for each active row in turn, its component is removed
                    // from dir and from every later active row, and those rows are renormalized.
                    // dir ends orthogonal to all active rows, and each projection uses a unit
                    // vector.
                    for(int k=0;k<=m-1;k++)
                    {
                        if(active[nb+k])
                        {
                            projection(dir, aProj[k], n);
                            for(int l=k+1;l<=m-1;l++)
                            {
                                if(active[nb+l])
                                {
                                    projection(aProj[l], aProj[k], n);
                                    normalize(aProj[l], n);
                                }
                            }
                        }
                    }
                    // Squared length of the projected direction.
                    double dirNorm2 = 0.0;
                    for(int j=0;j<=n-1;j++)
                        dirNorm2 += dir[j]*dir[j];
                    try
                    { grad = amplifyVector(type, gradient.getGradientAtVector(x)); }
                    catch (Exception e)
                    {}
                    // slope is grad·dir; a usable direction is downhill, with slope below zero.
                    double slope = scalarProduct(grad, dir, n);

                    // The direction counts as zero when its squared length is at most eps. With
                    // eps 1e-10, dir (1e-6, 0) has squared length 1e-12 and leads to the
                    // multiplier check instead.
                    if(Math.abs(dirNorm2)>eps && slope<0.0)
                    {
                        // Line search along the projected direction
                        double maxAbs = 0.0;
                        double f1 = Double.NaN;
                        double f0 = Double.NaN;
                        double fMid = Double.NaN;
                        double maxRatio = 5.0;
                        double maxStep = INF;
                        int nBlocking = 0;
                        for(int j=0;j<=n-1;j++)
                            s[j] = dir[j];
                        // s is dir scaled so that its largest absolute component is 1: dir (0.5,
                        // -2) gives s (0.25, -1).
                        for(int j=0;j<=n-1;j++)
                            if(Math.abs(s[j])>maxAbs)
                                maxAbs = Math.abs(s[j]);
                        for(int j=0;j<=n-1;j++)
                            s[j] /= maxAbs;

                        double scale;
                        double slope1;
                        double slope2;
                        double low;
                        double high;
                        // Each pass finds the largest feasible step along s and tries a first
                        // short step. If that step raises the value too much, s is cut to a third
                        // and the pass repeats.
                        while(true)
                        {
                            try
                            { f0 = type*gradient.getValueAtVector(x); }
                            catch (Exception e)
                            {}
                            // Largest feasible step and the constraints that block it
                            for(int k=0;k<=nb-1;k++)
                            {
                                // Step to the bound. Example: lower bound 0, coordinate 2 and s
                                // entry -1 give a step of 2. A positive s entry gives a negative
                                // step, which never blocks.
                                if(s[indices[k]]!=0.0)
                                    steps[k] = (lowerBounds[k]-x[indices[k]])/s[indices[k]];
                                else
                                    steps[k] = INF;
                                // A bound the point lies on blocks with step 0 where s leaves it by
                                // more than the rank cutoff.
                                boolean tight = s[indices[k]]<-sqrtEps && doubleCmp(x[indices[k]], lowerBounds[k])==0;
                                if(tight)
                                    steps[k] = 0.0;
                                // The smallest positive step, or a tight step of 0, among inactive
                                // constraints becomes maxStep. Constraints reaching exactly the
                                // same step are collected together, so all of them can be
                                // activated at once.
                                if(steps[k]<=maxStep && (steps[k]>0.0 || tight) && !active[k])
                                {
                                    if(steps[k]==maxStep)
                                        nBlocking++;
                                    else
                                        nBlocking = 1;
                                    maxStep = steps[k];
                                    blocking[nBlocking-1] = k;
                                }
                            }
                            for(int k=0;k<=m-1;k++)
                            {
                                // Step to row k is (b - a·x)/(a·s). Example: a (1, 1), b 2, x (3,
                                // 1) and s (-1, 0) give (2 - 4)/(-1) = 2, and x + 2s = (1, 1) lies
                                // on the row.
                                double rowDot = 0.0;
                                steps[nb+k] = 0.0;
                                for(int j=0;j<=n-1;j++)
                                {
                                    steps[nb+k] += a[k][j]*x[j];
                                    rowDot += a[k][j]*s[j];
                                }
                                // A row the point lies on blocks with step 0 where s leaves it by
                                // more than the rank cutoff.
                                boolean tight = scalarProduct(aNorm[k], s, n)<-sqrtEps && doubleCmp(steps[nb+k], b[k])==0;
                                steps[nb+k] = b[k]-steps[nb+k];
                                steps[nb+k] /= rowDot;
                                if(tight)
                                    steps[nb+k] = 0.0;
                                if(steps[nb+k]<=maxStep && (steps[nb+k]>0.0 || tight) && !active[nb+k])
                                {
                                    if(steps[nb+k]==maxStep)
                                        nBlocking++;
                                    else
                                        nBlocking = 1;
                                    maxStep = steps[nb+k];
                                    blocking[nBlocking-1] = nb+k;
                                }
                            }
                            // The first trial step is 1/scale, one hundredth of s.
                            scale = 100.0;
                            double step = 1.0;
                            for(int j=0;j<=n-1;j++)
                                xTry[j] = x[j]+step/scale*s[j];
                            try
                            { f1 = type*gradient.getValueAtVector(xTry); }
                            catch (Exception e)
                            {}
                            try
                            { grad = amplifyVector(type, gradient.getGradientAtVector(x)); }
                            catch (Exception e)
                            {}
                            // s was built from a downhill direction, so its slope at x cannot be
                            // positive when the function and gradient agree; otherwise the search
                            // stops with an error.
                            slope1 = scalarProduct(grad, s, n);
                            if(slope1>0.0)
                                throw new MultiDimensionalException("Internal inconsistency; check your function and gradient!");
                            try
                            { grad = amplifyVector(type, gradient.getGradientAtVector(xTry)); }
                            catch (Exception e)
                            {}
                            slope2 = scalarProduct(grad, s, n);
                            // [low, high] is the current bracket in units of s, starting at [0,
                            // 1/scale].
                            low = 0.0;
                            high = 1.0/scale;
                            // The first step is kept unless it raised the value by more than
                            // maxRatio times |f0|. Example: f0 2 and f1 13 give 11/2 = 5.5 > 5, so
                            // s is divided by 3 and the pass repeats.
                            if(!(f1-f0>0.0) || !((f1-f0)/Math.abs(f0)>maxRatio))
                                break;
                            // The trial step increased the function too much; shorten the direction
                            for(int j=0;j<=n-1;j++)
                                s[j] /= 3.0;
                            // Step limits are found again for the shortened s.
                            maxStep = INF;
                            nBlocking = 0;
                        }
                        // Double the step while the function keeps decreasing
                        double mult = 2.0;
                        // Doubles the step while the value keeps falling and the slope stays
                        // negative, moving the bracket up each time. With scale 100, the bracket
                        // goes from [0, 0.01] to [0.01, 0.02], then to [0.02, 0.04]. f0 and slope1
                        // describe the low end, and f1 and slope2 the high end.
                        while(slope2<0.0 && f1-f0<0.0)
                        {
                            high = mult/scale;
                            low = mult/(2.0*scale);
                            for(int j=0;j<=n-1;j++)
                                xTry[j] = x[j]+mult/scale*s[j];
                            f0 = f1;
                            try
                            { f1 = type*gradient.getValueAtVector(xTry); }
                            catch (Exception e)
                            {}
                            slope1 = slope2;
                            try
                            { grad = amplifyVector(type, gradient.getGradientAtVector(xTry)); }
                            catch (Exception e)
                            {}
                            slope2 = scalarProduct(grad, s, n);
                            mult *= 2.0;
                        }
                        // Cubic interpolation inside [low, high]
                        double t;
                        while(true)
                        {
                            // Minimizer of the cubic that matches the values and slopes at both
                            // ends. Example: (t - 1)² on [0, 2] has f0 = f1 = 1, slope1 -2 and
                            // slope2 2, giving z 0, w 2 and t = 2 - 4·2/8 = 1.
                            double z = 3.0*(f0-f1)/(high-low)+slope1+slope2;
                            double w2 = z*z-slope1*slope2;
                            // When slope1 and slope2 have opposite signs w2 cannot be negative, so
                            // a negative w2 is treated as values and slopes that do not fit
                            // together.
                            if(w2<0.0)
                            {
                                throw new MultiDimensionalException("Internal inconsistency; check your function and gradient!");
                            }
                            double w = Math.sqrt(w2);
                            t = high-(slope2+w-z)*(high-low)/(slope2-slope1+2.0*w);
                            // If t is infinite or NaN, the search throws when no constraint limits
                            // the step. Otherwise t is set to infinity, so the check below stops
                            // on the blocking constraints.
                            if(Double.isInfinite(t) || Double.isNaN(t))
                            {
                                if(Double.isInfinite(maxStep) || Double.isNaN(maxStep))
                                {
                                    throw new MultiDimensionalException("Function seems to be unbounded; check your function and gradient!");
                                }
                                t = Double.POSITIVE_INFINITY;
                                break;
                            }
                            for(int j=0;j<=n-1;j++)
                                xTry[j] = x[j]+t*s[j];
                            try
                            { fMid = type*gradient.getValueAtVector(xTry); }
                            catch (Exception e)
                            {}
                            // t is accepted once its value is no higher than both ends of the
                            // bracket.
                            if(f0>=fMid && f1>=fMid)
                                break;
                            try
                            { grad = amplifyVector(type, gradient.getGradientAtVector(xTry)); }
                            catch (Exception e)
                            {}
                            double slope3 = scalarProduct(grad, s, n);
                            // A positive slope at t means the minimum lies below t, so t becomes
                            // the new high end; otherwise t becomes the new low end.
                            if(slope3>0.0)
                            {
                                high = t;
                                try
                                { f1 = type*gradient.getValueAtVector(xTry); }
                                catch (Exception e)
                                {}
                                slope2 = slope3;
                                continue;
                            }
                            low = t;
                            try
                            { f0 = type*gradient.getValueAtVector(xTry); }
                            catch (Exception e)
                            {}
                            slope1 = slope3;
                        }
                        // The best step along s lies past the nearest constraint, so the point
                        // stops at maxStep instead.
                        if(t>maxStep)
                        {
                            // Stop on the blocking constraints and make them active
                            for(int j=0;j<=n-1;j++)
                                x[j] += maxStep*s[j];
                            for(int k=0;k<=nBlocking-1;k++)
                            {
                                active[blocking[k]] = true;
                                // Blocking bounds are set exactly to their value, so rounding in x
                                // + maxStep·s cannot leave the coordinate slightly below its
                                // bound.
                                if(blocking[k]<=nb-1)
                                    x[indices[blocking[k]]] = lowerBounds[blocking[k]];
                            }
                            // This exit and the continue below both leave the inner loop, so the
                            // outer loop takes a fresh gradient before the next direction.
                            break;
                        }
                        // The interpolated point lies within the feasible step and becomes the new
                        // x.
                        for(int j=0;j<=n-1;j++)
                            x[j] = xTry[j];
                        done = 1;
                        continue;
                    }

                    // No descent direction: check the Lagrange multipliers of the active set
                    int nActive = 0;
                    // Counts the active constraints, bounds and rows, to size the multiplier
                    // system.
                    int nActiveBounds = 0;
                    int released = 0;
                    double fx = Double.NaN;
                    try
                    { fx = type*gradient.getValueAtVector(x); }
                    catch (Exception e)
                    {}
                    for(int k=0;k<=nb-1;k++)
                    {
                        if(active[k])
                        {
                            nActive++;
                            nActiveBounds++;
                        }
                    }
                    for(int k=0;k<=m-1;k++)
                        if(active[nb+k])
                            nActive++;
                    // The columns are the active constraints' gradients, in the order bounds then
                    // rows: a unit vector for each bound and the raw row of a for each general
                    // constraint. Solving matrix·lambda = grad in the least-squares sense gives
                    // the multipliers.
                    double[][] matrix = new double[n][nActive];
                    double[] rhs = new double[n];
                    int col = 0;
                    for(int k=0;k<=nb-1;k++)
                    {
                        if(active[k])
                        {
                            for(int j=0;j<=n-1;j++)
                            {
                                if(j==indices[k])
                                    matrix[j][col] = 1.0;
                                else
                                    matrix[j][col] = 0.0;
                            }
                            col++;
                        }
                    }
                    for(int k=0;k<=m-1;k++)
                    {
                        if(active[nb+k])
                        {
                            for(int j=0;j<=n-1;j++)
                                matrix[j][col] = a[k][j];
                            col++;
                        }
                    }
                    for(int j=0;j<=n-1;j++)
                        rhs[j] = grad[j];
                    if(slope>=0.0)
                        pseudoSolveLinearSystem(lambda, matrix, rhs, n, col, sqrtEps*100.0);
                    else
                        pseudoSolveLinearSystem(lambda, matrix, rhs, n, col, sqrtEps);
                    // Release the first constraint with a negative multiplier
                    int idx = 0;
                    // idx walks lambda in the same column order, counting only active constraints.
                    for(int k=0;k<=nb-1;k++)
                    {
                        if(active[k])
                        {
                            // A negative multiplier means the value would fall by moving off that
                            // constraint into the feasible side. The constraint is released, and
                            // the inner loop builds a new direction.
                            if(lambda[idx]<0.0)
                            {
                                active[k] = false;
                                released = 1;
                                break;
                            }
                            idx++;
                        }
                    }
                    if(released==1)
                        continue;
                    for(int k=0;k<=m-1;k++)
                    {
                        if(active[nb+k])
                        {
                            if(lambda[idx]<0.0)
                            {
                                active[nb+k] = false;
                                released = 1;
                                break;
                            }
                            idx++;
                        }
                    }
                    // No multiplier is negative, so the point meets the optimality conditions for
                    // the active set, and the type-scaled value there is returned.
                    if(released!=1)
                        return fx;
                }
            }
        }

        /**
         * Dot product of the first n entries.
         */
        private double scalarProduct(double[] a, double[] b, int n)
        {
            double result = 0.0;
            for(int i=0;i<=n-1;i++)
                result += a[i]*b[i];
            return result;
        }

        private boolean isInHiperplane(double[] point, double[] normal, double rhs, int n, double eps)
        {
            double sum = 0.0;
            for(int i=0;i<=n-1;i++)
                sum += point[i]*normal[i];
            if(Math.abs(sum-rhs)==0.0)
                return true;
            return false;
        }

        private boolean isInsideConstraints(double[] point, double[][] a, double[] b, int n, int m)
        {
            for(int k=0;k<=m-1;k++)
            {
                double sum = 0.0;
                for(int j=0;j<=n-1;j++)
                    sum += a[k][j]*point[j];
                if(sum<b[k])
                    return false;
            }
            return true;
        }

        private void firstIntersection(double[] result, double[] direction, double[][] a, double[] b, int n)
        {
            for(int i=0;i<=n-1;i++)
            {
                result[i] = 0.0;
                for(int j=0;j<=n-1;j++)
                    result[i] += a[i][j]*direction[j];
                result[i] = b[i]/result[i];
            }
        }

        // Solves a (rows x cols) system in the least-squares sense using Givens rotations
        private void pseudoSolveLinearSystem(double[] result, double[][] a, double[] b, int rows, int cols, double eps)
        {
            // Tall or square case: Givens rotations bring a to upper triangular form, applying
            // each rotation to b as well, and back substitution then solves the top cols rows. a
            // and b are overwritten.
            if(rows>=cols)
            {
                int last;
                // In a square system the last column has no rows below its diagonal, so the sweep
                // stops one column earlier.
                if(rows==cols)
                    last = rows-2;
                else
                    last = cols-1;
                for(int k=0;k<=last;k++)
                {
                    for(int r=k+1;r<=rows-1;r++)
                    {
                        // Rotation that zeroes a[r][k] against the diagonal a[k][k]. If a[r][k] is
                        // already 0, the rotation is the identity and the diagonal keeps its sign.
                        double r2 = a[k][k]*a[k][k]+a[r][k]*a[r][k];
                        double h;
                        double c;
                        double sn;
                        if(a[r][k]==0.0)
                        {
                            h = a[k][k];
                            c = 1.0;
                            sn = 0.0;
                        }
                        else
                        {
                            h = Math.sqrt(r2);
                            c = a[k][k]/h;
                            sn = a[r][k]/h;
                        }
                        a[k][k] = h;
                        a[r][k] = 0.0;
                        for(int j=k+1;j<=cols-1;j++)
                        {
                            double t = a[k][j];
                            a[k][j] = c*a[k][j]+sn*a[r][j];
                            a[r][j] = -sn*t+c*a[r][j];
                        }
                        double t = b[k];
                        b[k] = c*b[k]+sn*b[r];
                        b[r] = -sn*t+c*b[r];
                    }
                }
                // Back substitution
                for(int k=cols-1;k>=0;k--)
                {
                    // Example: the column (3, 4) with b (6, 8). One rotation with c 0.6 and sn 0.8
                    // gives diagonal 5 and b (10, 0), so the result is 10/5 = 2, the least-squares
                    // fit of 3λ = 6 and 4λ = 8.
                    result[k] = b[k]/a[k][k];
                    for(int j=0;j<=k-1;j++)
                        b[j] -= a[j][k]*result[k];
                }
                return;
            }
            // Wide case: rotations over columns make a lower triangular. q starts as the identity
            // and collects the same rotations, so the solution can be mapped back to the original
            // unknowns.
            double[][] q = new double[cols][cols];
            double[] y = new double[cols];
            for(int i=0;i<=cols-1;i++)
            {
                for(int j=0;j<=cols-1;j++)
                {
                    if(i==j)
                        q[i][j] = 1.0;
                    else
                        q[i][j] = 0.0;
                }
            }
            for(int k=0;k<=rows-1;k++)
            {
                for(int j=k+1;j<=cols-1;j++)
                {
                    double h = Math.sqrt(a[k][k]*a[k][k]+a[k][j]*a[k][j]);
                    double c = a[k][k]/h;
                    double sn = a[k][j]/h;
                    a[k][k] = h;
                    a[k][j] = 0.0;
                    for(int r=k+1;r<=rows-1;r++)
                    {
                        double t = a[r][k];
                        a[r][k] = c*a[r][k]+sn*a[r][j];
                        a[r][j] = -sn*t+c*a[r][j];
                    }
                    for(int r=0;r<=cols-1;r++)
                    {
                        double t = q[k][r];
                        q[k][r] = c*q[k][r]+sn*q[j][r];
                        q[j][r] = -sn*t+c*q[j][r];
                    }
                }
            }
            // Forward substitution on the lower triangular part
            for(int k=0;k<=rows-1;k++)
            {
                y[k] = b[k]/a[k][k];
                for(int r=k+1;r<=rows-1;r++)
                    b[r] -= y[k]*a[r][k];
            }
            for(int k=rows+1;k<=cols-1;k++)
                y[k] = 0.0;
            // The result is q transposed times y, which undoes the column rotations.
            for(int k=0;k<=cols-1;k++)
            {
                result[k] = 0.0;
                for(int r=0;r<=cols-1;r++)
                    result[k] += q[r][k]*y[r];
            }
        }

        // Removes from v its component along the unit vector u
        private void projection(double[] v, double[] u, int n)
        {
            // u must have unit length for this to remove exactly its component. Example: u (1, 0)
            // and v (3, 4) leave v as (0, 4).
            double product = scalarProduct(u, v, n);
            for(int i=0;i<=n-1;i++)
                v[i] -= product*u[i];
        }

        /**
         * Scales v to unit length; a zero vector is left unchanged instead of being divided by
         * zero.
         */
        private void normalize(double[] v, int n)
        {
            double sum = 0.0;
            for(int i=0;i<=n-1;i++)
                sum += v[i]*v[i];
            if(sum==0.0)
                return;
            double len = Math.sqrt(sum);
            for(int i=0;i<=n-1;i++)
                v[i] /= len;
        }

        /**
         * Any value other than MINIMUM, null included, gives -1.0 and therefore a maximum search.
         */
        private double getExtremumTypeSelector(ExtremumTypes type)
        {
            return type == ExtremumTypes.MINIMUM ? 1.0 : -1.0;
        }
        
        /**
         * Scales v in place and returns that same array, not a copy.
         */
        private double[] amplifyVector(double type, double[] v)
        { 
            int i;        
            for(i=0;i<v.length;i++)
                v[i]*=type;
            
            return v;
        }
        
        /**
         * Any exception from the function, or a null function, becomes an IllegalArgumentException
         * that carries the cause's text. No solver method declares it, but it is unchecked and
         * passes through to the caller.
         */
        private int retrieveNoFunctionDimensions()
        {
            try
            {
                return f.getNoDimensions();
            }
            catch(Exception e)
            {
                throw new IllegalArgumentException("Exception caught while calling " +
                    "`getNoDimensions': "+e.toString());
            }                
        }
    }
}
