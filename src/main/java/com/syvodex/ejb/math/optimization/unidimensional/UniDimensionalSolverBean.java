package com.syvodex.ejb.math.optimization.unidimensional;

import com.syvodex.ejb.math.optimization.ExtremumTypes;
import com.syvodex.ejb.math.optimization.FunctionDelivery;
import com.syvodex.ejb.math.optimization.FunctionDeliveryException;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The bean class of the UniDimensionalSolver EJB: brackets an extremum of the delivered function
 * with a BracketingAlgorithm, then locates it with a LocateAlgorithm.
 * <p>
 * An extreme_type of 1.0 (Extremum.MINIMUM) seeks a minimum and -1.0 (Extremum.MAXIMUM) a
 * maximum: the algorithms then work on extreme_type times the function, whose minimum is the
 * extremum sought.
 */
public class UniDimensionalSolverBean implements SessionBean
{
    /**
     * The step and the growth factor the default forms bracket with.
     */
    private static final double INITIAL_STEP = 0.1;
    /**
     * Passed to the bracketing algorithms as gold, the growth factor of the step.
     */
    private static final double FACTOR = 1.5;

    private SessionContext ctx;
    /**
     * Stays null until setFunction; typed refuses to search until then.
     */
    private UniDimensionalFunction f = null;

    public UniDimensionalSolverBean() { ; }

    public void ejbActivate() throws RemoteException { ; }

    public void ejbPassivate() throws RemoteException { ; }

    public void ejbRemove() throws RemoteException { ; }

    public void setSessionContext(SessionContext ctx) throws RemoteException
    { this.ctx = ctx; }

    public void ejbCreate() { ; }

    public void ejbCreate(FunctionDelivery fd) throws FunctionDeliveryException
    { setFunction(fd); }

    /**
     * Takes the function from the delivery; it must be a UniDimensionalFunction.
     */
    public void setFunction(FunctionDelivery fd) throws FunctionDeliveryException
    {
        try
        {
            // A delivery of the wrong type fails the cast; that failure is wrapped like any other.
            f = (UniDimensionalFunction) fd.getDelivery();
        }
        catch(Exception e)
        {
            throw new FunctionDeliveryException(
                "Exception caught while receiving a UniDimensionalFunction. Nested exception is: " + e.toString());
        }
    }

    public double seekExtremeValueUnidir(double init_x, BracketingAlgorithm ba, LocateAlgorithm la,
                                         double delta_sp, double extreme_type, double d_tol, int it_max)
    {
        // found turns the +infinity of a failed bracket into a UniDimensionalException.
        return found(seekExtremeValueUnidir(typed(extreme_type), init_x, ba, la, delta_sp, FACTOR, d_tol, it_max));
    }

    /**
     * The search of seekExtremeValueUnidir. It follows the way the function first moves, so the
     * type of the result is extreme_type where the function first moves towards that extremum,
     * and the other type where it first moves away from it.
     */
    public Extremum seekExtremeUnidir(double init_x, BracketingAlgorithm ba, LocateAlgorithm la,
                                      double delta_sp, double extreme_type, double d_tol, int it_max)
    {
        UniDimensionalFunction g = typed(extreme_type);
        Extremum extremum = new Extremum();
        extremum.value = seekExtremeValueUnidir(init_x, ba, la, delta_sp, extreme_type, d_tol, it_max);
        // g is extreme_type times the function, so a g no greater than at init_x means the search
        // moved towards the sought extremum.
        boolean towards = new SafeFunction(g).f(extremum.value) <= new SafeFunction(g).f(init_x);
        // An extreme_type of 1.0 or -1.0 gives a type of 1 or -1.
        extremum.type = (int) (towards ? extreme_type : -extreme_type);
        return extremum;
    }

    public double seekExtremeBidir(double init_x, BracketingAlgorithm ba, LocateAlgorithm la,
                                   double delta_sp, double extreme_type, double d_tol, int it_max)
    {
        return found(seekExtremeValueBidir(typed(extreme_type), init_x, ba, la, delta_sp, FACTOR, d_tol, it_max));
    }

    public double seekNextExtreme(ExtremumTypes extremeType, double init_x, double tolerance, int maxIterations)
    {
        return seekNextExtreme(extremeType, init_x, tolerance, new BracketingAlgorithm[] {new AccelBracketing()},
                               new LocateAlgorithm[] {new BrentLocate()}, maxIterations);
    }

    public double seekNextExtreme(ExtremumTypes extremeType, double init_x, double tolerance,
                                  BracketingAlgorithm[] bracketingAlgorithms, LocateAlgorithm[] locateAlgorithms,
                                  int maxIterations)
    {
        // INITIAL_STEP serves as the first step here; globalExtreme passes the piece width
        // instead.
        return nearest(extremeType, init_x, INITIAL_STEP, tolerance, bracketingAlgorithms, locateAlgorithms,
                       maxIterations);
    }

    public double seekNextExtremeDeriv(ExtremumTypes extremeType, double init_x, double tolerance, int maxIterations)
    {
        // The derivative algorithms need a Derivative, which typed gives only when the delivered
        // function is one.
        return seekNextExtreme(extremeType, init_x, tolerance, new BracketingAlgorithm[] {new AccelDerivBracketing()},
                               new LocateAlgorithm[] {new BrentDerivLocate()}, maxIterations);
    }

    public double seekNextExtremeDeriv(ExtremumTypes extremeType, double init_x, double tolerance,
                                       BracketingAlgorithm[] bracketingAlgorithms, LocateAlgorithm[] locateAlgorithms,
                                       int maxIterations)
    {
        // Does the same as seekNextExtreme; only the default form picks derivative algorithms.
        return seekNextExtreme(extremeType, init_x, tolerance, bracketingAlgorithms, locateAlgorithms, maxIterations);
    }

    public double globalExtremeDeriv(ExtremumTypes extremeType, double init_x, double end_x, int discretizationSteps,
                                     double tolerance, int maxIterations)
    {
        return globalExtreme(extremeType, init_x, end_x, discretizationSteps, tolerance,
                             new BracketingAlgorithm[] {new AccelDerivBracketing()},
                             new LocateAlgorithm[] {new BrentDerivLocate()}, maxIterations);
    }

    public double globalExtremeDeriv(ExtremumTypes extremeType, double init_x, double end_x, int discretizationSteps,
                                     double tolerance, BracketingAlgorithm[] bracketsAlgorithms,
                                     LocateAlgorithm[] locateAlgorithms, int maxIterations)
    {
        return globalExtreme(extremeType, init_x, end_x, discretizationSteps, tolerance, bracketsAlgorithms,
                             locateAlgorithms, maxIterations);
    }

    public double globalExtreme(ExtremumTypes extremeType, double init_x, double end_x, int discretizationSteps,
                                double tolerance, int maxIterations)
    {
        return globalExtreme(extremeType, init_x, end_x, discretizationSteps, tolerance,
                             new BracketingAlgorithm[] {new AccelBracketing()},
                             new LocateAlgorithm[] {new BrentLocate()}, maxIterations);
    }

    /**
     * Samples the function at the ends of the discretizationSteps pieces of [init_x, end_x]. From
     * each sample that is an extremum of the given type among its neighbours, the nearest
     * extremum is sought as seekNextExtreme does, with the width of a piece as the first step.
     * The best of the extrema found inside the interval and of the two ends is returned.
     */
    public double globalExtreme(ExtremumTypes extremeType, double init_x, double end_x, int discretizationSteps,
                                double tolerance, BracketingAlgorithm[] bracketsAlgorithms,
                                LocateAlgorithm[] locateAlgorithms, int maxIterations)
    {
        SafeFunction g = new SafeFunction(typed(extremeType.value()));
        // A count below 1 is taken as 1, so only the two ends are compared.
        int n = Math.max(discretizationSteps, 1);
        // Dividing before subtracting keeps h finite where end_x - init_x would overflow; with 0,
        // 1 and n = 4, h is 0.25.
        double h = end_x / n - init_x / n;
        double[] x = new double[n + 1];
        double[] gx = new double[n + 1];
        for(int k = 0; k <= n; k++)
        {
            // The last sample is end_x itself, so rounding in init_x + n * h cannot leave the end
            // out.
            x[k] = (k == n) ? end_x : init_x + k * h;
            gx[k] = g.f(x[k]);
        }
        // On a tie, init_x wins.
        double best = (gx[0] <= gx[n]) ? x[0] : x[n];
        double bestValue = Math.min(gx[0], gx[n]);
        for(int k = 1; k < n; k++)
        {
            // Only samples no higher than either neighbour are refined; on a flat stretch, every
            // sample qualifies.
            if(gx[k] > gx[k - 1] || gx[k] > gx[k + 1])
                continue;
            double candidate = x[k];
            try
            {
                double located = nearest(extremeType, x[k], h, tolerance, bracketsAlgorithms, locateAlgorithms,
                                         maxIterations);
                // A located point outside the interval, or worse than its sample, is dropped for
                // the sample.
                if(located >= init_x && located <= end_x && g.f(located) <= gx[k])
                    candidate = located;
            }
            catch(UniDimensionalException e)
            {
                // the sample itself stays the candidate
            }
            double value = g.f(candidate);
            // Strict comparison keeps the earlier point on ties, so an end beats an equal interior
            // point.
            if(value < bestValue)
            {
                best = candidate;
                bestValue = value;
            }
        }
        return best;
    }

    /**
     * Brackets on both sides of init_x, with step as the first step, with each pair of algorithms
     * of the same index in turn, and returns the extremum the first pair that succeeds locates.
     */
    private double nearest(ExtremumTypes extremeType, double init_x, double step, double tolerance,
                           BracketingAlgorithm[] bracketingAlgorithms, LocateAlgorithm[] locateAlgorithms,
                           int maxIterations)
    {
        // Thrown as it stands when either array is empty; entries beyond the shorter array's
        // length are never tried.
        RuntimeException failure = new UniDimensionalException("No bracketing and locate algorithms given.");
        for(int i = 0; i < Math.min(bracketingAlgorithms.length, locateAlgorithms.length); i++)
        {
            try
            {
                return seekExtremeBidir(init_x, bracketingAlgorithms[i], locateAlgorithms[i], step,
                                        extremeType.value(), tolerance, maxIterations);
            }
            catch(RuntimeException e)
            {
                // Each failure replaces the one before, so the last pair's failure is thrown.
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * The delivered function times extreme_type; a Derivative only when the delivered function is
     * one, so that the algorithms which need a derivative refuse a function without it.
     */
    private UniDimensionalFunction typed(final double extreme_type)
    {
        if(f == null)
            throw new UniDimensionalException("No function has been set.");
        // The wrapper holds this function, so a later setFunction does not change a search already
        // under way.
        final UniDimensionalFunction function = f;
        if(!(function instanceof Derivative))
            return new UniDimensionalFunction()
            {
                public double getValueAt(double x) throws Exception
                { return extreme_type * function.getValueAt(x); }
            };
        return new Derivative()
        {
            public double getValueAt(double x) throws Exception
            { return extreme_type * function.getValueAt(x); }

            public double getDerivativeAt(double x) throws Exception
            { return extreme_type * ((Derivative) function).getDerivativeAt(x); }
        };
    }

    /**
     * A located abscissa; the shared search gives +infinity when it found no bracket.
     */
    private static double found(double x)
    {
        // A locate that itself returns +infinity is reported the same way.
        if(x == Double.POSITIVE_INFINITY)
            throw new UniDimensionalException("No extremum could be bracketed.");
        return x;
    }

    /**
     * Returns the line parameter of the minimum. When bracketing returns null, it returns
     * +infinity, and callers turn that into infinite coordinates.
     * It serves this bean and the line searches of MultiDimensionalSolverBean.
     */
    public static double seekExtremeValueUnidir(UniDimensionalFunction uniDimensionalFunction, 
                                        double zeroValue, 
                                        BracketingAlgorithm bracketingAlgorithm, 
                                        LocateAlgorithm locateAlgorithm, 
                                        double initialBracketStep, double gold, double tolerance, int maxLineIterations)
        throws TooManyUniDimensionalIterationsException,
               InvalidUniDimensionalFunctionException,
               UniDimensionalException
    {
        Bracket bracket;
        // gold goes to the bracketing as the growth factor of its steps.
        bracket = bracketingAlgorithm.bracketUnidir(zeroValue, 
                                             uniDimensionalFunction,
                                             initialBracketStep,
                                             gold);
        // A null bracket means no minimum was enclosed within the bracketing limits.
        if(bracket!=null)
        {
            return locateAlgorithm.locate(bracket, 
                                          uniDimensionalFunction, 
                                          tolerance,
                                          maxLineIterations);
        }
        else
            return Double.POSITIVE_INFINITY;
    }
    
    /**
     * Like seekExtremeValueUnidir, but brackets in both directions from zeroValue.
     */
    public static double seekExtremeValueBidir(UniDimensionalFunction uniDimensionalFunction, 
                                              double zeroValue, 
                                              BracketingAlgorithm bracketingAlgorithm, 
                                              LocateAlgorithm locateAlgorithm, 
                                              double initialBracketStep, double gold, double tolerance, int maxLineIterations)
              throws TooManyUniDimensionalIterationsException,
                     InvalidUniDimensionalFunctionException,
                     UniDimensionalException
          {
              Bracket bracket;
              bracket = bracketingAlgorithm.bracketBidir(zeroValue, 
                                                   uniDimensionalFunction,
                                                   initialBracketStep,
                                                   gold);
              if(bracket!=null)
              {
                  return locateAlgorithm.locate(bracket, 
                                                uniDimensionalFunction, 
                                                tolerance,
                                                maxLineIterations);
              }
              else
                  return Double.POSITIVE_INFINITY;
          }

}
