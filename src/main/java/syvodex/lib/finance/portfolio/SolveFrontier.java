/*
 * Interpolates along a risk/return frontier given as parallel arrays and finds where an
 * indifference curve meets it. Each spline goes through Interpolation.cubicSplinePointwise, with
 * end slopes taken from the first and last secants of the supplied points. The crossing searches
 * build a Function from the difference of two splines and hand it to bisection over the frontier's
 * first and last x-values. SolveFrontier forwards every call to a private implementation that owns
 * one Interpolation created in the constructor, so construction must succeed before any query.
 * Library failures surface as ReferencedServiceException or SolveFrontierException, while the
 * single-point lookups let InterpolationException through unchanged.
 */
package syvodex.lib.finance.portfolio;

import com.syvodex.ejb.math.optimization.ReferencedServiceException;

import java.io.Serializable;

/**
 * Every public method forwards to reference with its arguments in the order received. The
 * five-array findReturn takes frontier returns before frontier risk, the reverse of the five-array
 * findRisk.
 */
public class SolveFrontier implements Serializable
{
  /**
   * Set once by the constructor and shared by all later calls.
   */
  private SolveFrontierImplementation reference =
      null;

  public SolveFrontier() throws
      ReferencedServiceException
  {
    // Throws ReferencedServiceException when Interpolation cannot be built, because the
    // implementation's constructor wraps any Exception or Error from it.
    reference = new SolveFrontierImplementation();
  }

  /**
   * r is a return level, and risk and ret are parallel arrays of at least two points; the result
   * is the risk the spline gives at r.
   */
  public double findRisk(double r, double[] risk, double[] ret) throws
      InterpolationException, ReferencedServiceException
  {
    return reference.findRisk(r, risk, ret);
  }

  /**
   * Yields a value on the returns axis. It is the return, between the first and last frontier
   * returns, at which the frontier and indifference splines give the same risk, to within
   * requiredPrecision.
   */
  public double findRisk(double[] indifferenceCurveRisk, double[] indifferenceCurveReturns,
                         double[] efficientFrontierRisk, double[] efficientFrontierReturns, double requiredPrecision) throws
      SolveFrontierException, InterpolationException
  {
    return reference.findRisk(indifferenceCurveRisk,
                              indifferenceCurveReturns, efficientFrontierRisk,
                              efficientFrontierReturns, requiredPrecision);
  }

  /**
   * Reads the frontier as return over risk, so risk is the x-value; points with a negative return
   * or a repeated risk are dropped before splining.
   */
  public double findReturn(double risk, double[] efficientFrontierRisk,
                         double[] efficientFrontierReturns ) throws
      InterpolationException, ReferencedServiceException
  {
    return reference.findReturn(risk, efficientFrontierRisk, efficientFrontierReturns);
  }

  /**
   * Yields the risk, between the first and last frontier risks, at which the frontier and
   * indifference splines give the same return.
   */
  public double findReturn(double[] indifferenceCurveRisk, double[] indifferenceCurveReturns,
                         double[] efficientFrontierReturns, double[] efficientFrontierRisk, double requiredPrecision) throws
      SolveFrontierException, InterpolationException
  {
    return reference.findReturn(indifferenceCurveRisk,
                              indifferenceCurveReturns, efficientFrontierReturns,
                              efficientFrontierRisk, requiredPrecision);
  }


/**
 * Holds the single Interpolation used by every spline evaluation, including those made by the
 * Function objects built per call; the numeric helpers below take any Function and never read the
 * arrays directly.
 */
private static class SolveFrontierImplementation implements Serializable
{
  private Interpolation interpolationInstance = null;

  /**
   * Caps bisection at 1000 midpoints and expandInterval at 1000 widening steps.
   */
  private static final long ENTRIES = 1000;

  /**
   * Width limit for expandInterval; it sets how many widening steps are allowed.
   */
  private static final double MAX = 1e12;

  /**
   * Each widening step in expandInterval moves one end out by FACTOR times the current width, so
   * the width grows by a factor of 2.6 per step.
   */
  private static final double FACTOR = 1.6;

  private static final long SHRINK_RATIO = 100;



  /**
   * Any Exception or Error thrown while constructing Interpolation becomes a
   * ReferencedServiceException that carries only the cause's toString text.
   */
  private Interpolation createInterpolationInstance() throws
      ReferencedServiceException
      {
          try { return new Interpolation(); }
          catch (Exception e) {
            throw new ReferencedServiceException("Exception caught while " +
                                       "instantiating the Interpolation class. " +
                                       "Nested exception is: " + e.toString());
          }
          catch (Error e) {
            throw new ReferencedServiceException("An unexpected Error occured while " +
                                       "instantiating the Interpolation class. " +
                                       "Nested error is: " + e.toString());
          }
      }

  private void removeInterpolationInstance(Interpolation instance) throws ReferencedServiceException
  {
      instance = null;
  }

  public SolveFrontierImplementation() throws ReferencedServiceException
  {
    interpolationInstance = createInterpolationInstance();
  }

  public double findRisk(double r, double[] risk, double[] ret) throws
      InterpolationException, ReferencedServiceException
  {
    try {
    double[] tabulationPointsInX = ret;
    double[] functionValuesAtTabulationPoints = risk;
    // End slopes are the first and last secants of risk over return. Equal returns at either end
    // divide by zero and give an infinite or NaN slope, and fewer than two points throws
    // ArrayIndexOutOfBoundsException, which the catch below wraps.
    double derivative0 = (risk[1] - risk[0]) /
               (ret[1] - ret[0]);
    double derivative1 = (risk[risk.length - 1] - risk[risk.length - 2]) /
               (ret[ret.length - 1] - ret[ret.length - 2]);

    // Evaluates at return r, using the supplied points as given with no filtering.
    return interpolationInstance.cubicSplinePointwise(tabulationPointsInX, functionValuesAtTabulationPoints,
                                                      derivative0, derivative1, r);
  }
  catch (InterpolationException e) {
      // This catch must come before catch (Exception) so that InterpolationException reaches the
      // caller unwrapped.
      throw e;
  }
  catch (Exception e) {
    // ReferencedServiceException is passed on as is; any other Exception, such as an index error
    // from short arrays, is wrapped.
    if (e instanceof ReferencedServiceException)
       throw (ReferencedServiceException)e;
    else
      throw new ReferencedServiceException("Exception caught while " +
                                     "accessing another Java Class Library class. " +
                                     "Nested exception is: " + e.toString());
  }
  catch (Error e) {
      // Errors are converted too, so callers see only the declared checked exceptions.
      throw new ReferencedServiceException("An unexpected Error occured while " +
                                     "accessing another Java Class Library class. " +
                                     "Nested error is: " + e.toString());
  }
}

  public double findRisk(double[] indifferenceCurveRisk, double[] indifferenceCurveReturns,
                         double[] efficientFrontierRisk, double[] efficientFrontierReturns, double requiredPrecision) throws
      SolveFrontierException, InterpolationException
  {
    // The bracket runs from the first to the last frontier return; bisection's stopping test
    // expects the first not to be above the last.
    double lowerBound = efficientFrontierReturns[0];
    double upperBound = efficientFrontierReturns[efficientFrontierReturns.length - 1];

    double[] tabulationPointsInX = efficientFrontierReturns;
    double[] functionValuesAtTabulationPoints = efficientFrontierRisk;
    double derivative0 = (efficientFrontierRisk[1] - efficientFrontierRisk[0]) /
               (efficientFrontierReturns[1] - efficientFrontierReturns[0]);
    double derivative1 = (efficientFrontierRisk[efficientFrontierRisk.length - 1] - efficientFrontierRisk[efficientFrontierRisk.length - 2]) /
               (efficientFrontierReturns[efficientFrontierReturns.length - 1] - efficientFrontierReturns[efficientFrontierReturns.length - 2]);

    // The indifference curve gets its own end slopes by the same secant rule, risk over return.
    double utilDerivative0 = (indifferenceCurveRisk[1] - indifferenceCurveRisk[0]) /
               (indifferenceCurveReturns[1] - indifferenceCurveReturns[0]);
    double utilDerivative1 = (indifferenceCurveRisk[indifferenceCurveRisk.length - 1] - indifferenceCurveRisk[indifferenceCurveRisk.length - 2]) /
               (indifferenceCurveReturns[indifferenceCurveReturns.length - 1] - indifferenceCurveReturns[indifferenceCurveReturns.length - 2]);

    // FindRiskFunction keeps references to the caller's arrays. Its tabulation arrays are the
    // frontier returns and risks themselves.
    Function fun = new FindRiskFunction(interpolationInstance, indifferenceCurveRisk,
                                        indifferenceCurveReturns, efficientFrontierRisk,
                                        efficientFrontierReturns, requiredPrecision,
                                        tabulationPointsInX, functionValuesAtTabulationPoints,
                                        derivative0, derivative1, utilDerivative0, utilDerivative1);

    // Returns the final bisection midpoint, a return level; a bracket whose ends have the same
    // sign makes bisection throw SolveFrontierException.
    return bisection(fun, lowerBound, upperBound, requiredPrecision, ENTRIES);
  }

  /**
   * A real function of one variable, the form every numeric helper in this class works on.
   */
  private interface Function
  {
    public double getValueAt(double x) throws InterpolationException, ReferencedServiceException;
  }

  /**
   * Frontier risk minus indifference risk as a function of return, used by the five-array
   * findRisk.
   */
  private static class FindRiskFunction implements Function
  {
    double[] indifferenceCurveRisk;
    double[] indifferenceCurveReturns;
    double[] efficientFrontierRisk;
    double[] efficientFrontierReturns;
    double requiredPrecision;
    double[] tabulationPointsInX;
    double[] functionValuesAtTabulationPoints;
    double derivative0;
    double derivative1;
    double utilDerivative0;
    double utilDerivative1;
    Interpolation interpolationInstance;

    public FindRiskFunction(Interpolation interpolationInstance, double[] indifferenceCurveRisk,
                         double[] indifferenceCurveReturns,
                         double[] efficientFrontierRisk, double[] efficientFrontierReturns,
                         double requiredPrecision, double[] tabulationPointsInX,
                         double[] functionValuesAtTabulationPoints, double derivative0,
                             double derivative1, double utilDerivative0, double utilDerivative1) throws
        InterpolationException
{
  this.indifferenceCurveRisk = indifferenceCurveRisk;
  this.indifferenceCurveReturns = indifferenceCurveReturns;
  this.efficientFrontierRisk = efficientFrontierRisk;
  this.efficientFrontierReturns = efficientFrontierReturns;
  this.requiredPrecision = requiredPrecision;
  this.tabulationPointsInX = tabulationPointsInX;
  this.functionValuesAtTabulationPoints = functionValuesAtTabulationPoints;
  this.derivative0 = derivative0;
  this.derivative1 = derivative1;
  this.utilDerivative0 = utilDerivative0;
  this.utilDerivative1 = utilDerivative1;
  this.interpolationInstance = interpolationInstance;
}

  /**
   * Positive where the frontier's risk exceeds the indifference curve's at return x and negative
   * where it is lower; bisection searches for the sign change.
   */
  public double getValueAt(double x) throws InterpolationException, ReferencedServiceException
 {
   try {

     return interpolationInstance.cubicSplinePointwise(tabulationPointsInX, functionValuesAtTabulationPoints,
                                                       derivative0, derivative1, x) -
                 interpolationInstance.cubicSplinePointwise(indifferenceCurveReturns, indifferenceCurveRisk,
                                                            utilDerivative0, utilDerivative1, x);
         }
         catch (InterpolationException e) {
             throw e;
         }
         catch (Exception e) {
           if (e instanceof ReferencedServiceException)
              throw (ReferencedServiceException)e;
           else
             throw new ReferencedServiceException("Exception caught while " +
                                        "accessing another Java Class Library class. " +
                                        "Nested exception is: " + e.toString());
         }
         catch (Error e) {
             throw new ReferencedServiceException("An unexpected Error occured while " +
                                        "accessing another Java Class Library class. " +
                                        "Nested error is: " + e.toString());
         }
 }
}

  /**
   * Same exception handling as the pointwise findRisk, but risk is the x-axis and points are
   * filtered first.
   */
  public double findReturn(double r, double[] risk, double[] ret ) throws
      InterpolationException, ReferencedServiceException
  {
    try {
    double[] tabulationPointsInX = null;
    double[] functionValuesAtTabulationPoints = null;

    int i = 1;
    // The first pass counts the points to keep: index 0 if its return is not negative, plus each
    // later index whose risk differs from the one just before it and whose return is not negative.
    // For risk {1,1,2,3} and ret {-0.1,0.05,0.1,0.2} it counts 2.
    int elements = (ret[0] >= 0) ? 1 : 0;
    // The count loop runs over risk.length and the fill loop over ret.length, so both arrays must
    // be the same length for the counts to match.
    for (i = 1; i < risk.length; i++)
      {
          if (risk[i] != risk[i - 1] && ret[i] >= 0)
              elements++;
      }

    tabulationPointsInX = new double[elements];
    functionValuesAtTabulationPoints = new double[elements];
    elements = 0;
    // The first point is kept only if its return is not negative.
    if (ret[0] >= 0) {tabulationPointsInX[0] = risk[0]; functionValuesAtTabulationPoints[0] = ret[0]; elements++;}
    // Each point is compared with the raw previous risk, not with the last kept one. The example
    // above keeps (2, 0.1) and (3, 0.2).
    for (i = 1; i < ret.length; i++)
    {
        if (risk[i] != risk[i-1] && ret[i] >= 0)
        {
         tabulationPointsInX[elements] = risk[i];
         functionValuesAtTabulationPoints[elements] = ret[i];
         elements++;
        }
    }

    // Slopes come from the unfiltered end points, even when those points were dropped above.
    double derivative0 = (ret[1] - ret[0]) /
               (risk[1] - risk[0]);
    double derivative1 = (ret[ret.length - 1] - ret[ret.length - 2]) /
               (risk[risk.length - 1] - risk[risk.length - 2]);


    // Gives the return the filtered spline reaches at risk r.
    return interpolationInstance.cubicSplinePointwise(tabulationPointsInX, functionValuesAtTabulationPoints,
                                                      derivative0, derivative1, r);
  }
  catch (InterpolationException e) {
      throw e;
  }
  catch (Exception e) {
    if (e instanceof ReferencedServiceException)
       throw (ReferencedServiceException)e;
    else
      throw new ReferencedServiceException("Exception caught while " +
                                     "accessing another Java Class Library class. " +
                                     "Nested exception is: " + e.toString());
  }
  catch (Error e) {
      throw new ReferencedServiceException("An unexpected Error occured while " +
                                     "accessing another Java Class Library class. " +
                                     "Nested error is: " + e.toString());
  }
  }

  /**
   * Frontier returns come before frontier risk in this parameter list.
   */
  public double findReturn(double[] indifferenceCurveRisk, double[] indifferenceCurveReturns,
                         double[] efficientFrontierReturns, double[] efficientFrontierRisk, double requiredPrecision) throws
      SolveFrontierException, InterpolationException
  {
    // The frontier is splined as return over risk, the axis of the root search below. Keeps the
    // first point and every point whose risk differs from the previous one; for risks {1,1,2}
    // that gives 2 points.
    int i = 1;
    int elements = 1;
    for (i = 1; i < efficientFrontierRisk.length; i++)
        {
            if (efficientFrontierRisk[i] != efficientFrontierRisk[i - 1])
                elements++;
        }

    double[] tabulationPointsInX = new double[elements];
    double[] functionValuesAtTabulationPoints = new double[elements];
    tabulationPointsInX[0] = efficientFrontierRisk[0];
    functionValuesAtTabulationPoints[0] = efficientFrontierReturns[0];
    elements = 1;
    for (i = 1; i < efficientFrontierRisk.length; i++)
    {
        if (efficientFrontierRisk[i] != efficientFrontierRisk[i-1])
        {
         tabulationPointsInX[elements] = efficientFrontierRisk[i];
         functionValuesAtTabulationPoints[elements] = efficientFrontierReturns[i];
         elements++;
        }
    }

    // Slopes again use the unfiltered arrays; a repeated risk at either end makes the divisor
    // zero.
    double derivative0 = (efficientFrontierReturns[1] - efficientFrontierReturns[0]) /
               (efficientFrontierRisk[1] - efficientFrontierRisk[0]);
    double derivative1 = (efficientFrontierReturns[efficientFrontierReturns.length - 1] - efficientFrontierReturns[efficientFrontierReturns.length - 2]) /
               (efficientFrontierRisk[efficientFrontierRisk.length - 1] - efficientFrontierRisk[efficientFrontierRisk.length - 2]);

    double utilDerivative0 = (indifferenceCurveReturns[1] - indifferenceCurveReturns[0]) /
               (indifferenceCurveRisk[1] - indifferenceCurveRisk[0]);
    double utilDerivative1 = (indifferenceCurveReturns[indifferenceCurveReturns.length - 1] - indifferenceCurveReturns[indifferenceCurveReturns.length - 2]) /
               (indifferenceCurveRisk[indifferenceCurveRisk.length - 1] - indifferenceCurveRisk[indifferenceCurveRisk.length - 2]);



    // Frontier return minus indifference return at risk r. The frontier uses the filtered arrays,
    // while the indifference curve is splined from its raw arrays.
    Function fun = new Function()
        {
            public double getValueAt(double r) throws
                InterpolationException, ReferencedServiceException
            {
                try { return interpolationInstance.cubicSplinePointwise(tabulationPointsInX,
                        functionValuesAtTabulationPoints, derivative0, derivative1, r) -
                interpolationInstance.cubicSplinePointwise(indifferenceCurveRisk, indifferenceCurveReturns,
                        utilDerivative0, utilDerivative1, r);
                }
                catch (InterpolationException e) {
                    throw e;
                }
                catch (Exception e) {
                  if (e instanceof ReferencedServiceException)
                     throw (ReferencedServiceException)e;
                  else
                    throw new ReferencedServiceException("Exception caught while " +
                                               "accessing another Java Class Library class. " +
                                               "Nested exception is: " + e.toString());
                }
                catch (Error e) {
                    throw new ReferencedServiceException("An unexpected Error occured while " +
                                               "accessing another Java Class Library class. " +
                                               "Nested error is: " + e.toString());
                }
            }
        };

    // Brackets with the raw first and last frontier risks, which bisection expects in ascending
    // order.
    return bisection(fun, efficientFrontierRisk[0], efficientFrontierRisk[efficientFrontierRisk.length - 1], requiredPrecision, ENTRIES);
  }

  /***********************************************************
  Finds where a function crosses 0 by halving an interval.
  ***********************************************************/
  private double bisection(Function fun, double fun1,
    double fun2, double stop, long max_ite)
    throws SolveFrontierException
  {
    double left = 0.0;
    double right = 0.0;
    double fun3 = 0.0;
    double middle = 0.0;
    double f1col = 0.0;
    double miss = 0.0;
    // width tracks the bracket size apart from left and right; it halves each pass and ends the
    // loop once it falls below stop. If fun2 is below fun1, width starts negative, and with a
    // positive stop the loop ends after one midpoint.
    double width = fun2 - fun1;
    long ite = 0;

    // fun1 and fun2 are the bracket ends, while f1col and fun3 hold the function values at left
    // and right.
    left = fun1;
    right = fun2;
    try {
        // Failures here go through throwFunctionException, which passes SolveFrontierException on
        // and wraps anything else.
        f1col = fun.getValueAt(left);
        fun3 = fun.getValueAt(right);
    } catch (Exception e) {
        throwFunctionException(e);
    }

    // Rejects only brackets whose ends both have strictly the same sign; a zero at either end
    // passes.
    if ((f1col > 0.0 && fun3 > 0.0) || (f1col < 0.0 && fun3 < 0.0))
       throw new SolveFrontierException("Invalid bracketing interval");

    try {
    for (;;)
    {
        // The test uses ite's value before the increment, so at most max_ite midpoints are
        // evaluated; with max_ite 0 the method returns 0.0.
        if (ite++ >= max_ite) break;
        middle = (left + right) / 2.0;
        miss = fun.getValueAt(middle);

        // For the bracket [0,1] and stop 0.1, width goes 0.5, 0.25, 0.125, 0.0625, so four
        // midpoints are tried and the fourth is returned.
        width *= .5;
        // f1col < fun3 means the function rises from left to right, so a positive midpoint value
        // replaces the right end; otherwise a negative one does. Either way the bracket keeps one
        // end on each side of zero.
        if (f1col < fun3)
        {    /* update bracket interval */
            if (miss > 0.0)
            {
                right = middle;
                fun3 = miss;
            }
            else
            {
                left = middle;
                f1col = miss;
            }
        }
        else
        {
            if (miss < 0.0)
            {
                right = middle;
                fun3 = miss;
            }
            else
            {
                left = middle;
                f1col = miss;
            }
        }

        /* stop once the bracket is narrower than the requested precision */
        if (width < stop) break;
    }

    } catch (Exception e) {
        // Failures inside the loop become a SolveFrontierException through throwGenericException,
        // even when the cause was already one.
        throwGenericException(e);
    }
    // The result is the last midpoint tried, which is one end of the final bracket, so it lies
    // within width of the crossing.
    return middle;
  }

/**
 * CON is the factor the step shrinks by in derivative, and CON2 is its square, used for the
 * extrapolation weights. BIG is the starting error, NTAB the tableau size and SAFE the divergence
 * limit.
 */
private static final double CON = 1.4;
private static final double CON2 = (CON*CON);
private static final double BIG = 1.0e30;
private static final int NTAB = 10;
private static final double SAFE = 2.0;

/**
 * Returns -a when b is negative and a when b is positive. It returns 0.0 when b is zero or NaN.
 */
private double SIGN(double a, double b)
{
    if (b < 0.0) return -a;
    if (b > 0.0) return a;
    return 0.0;
}

/***********************************************************
Approximates the derivative by extrapolating central
differences taken with decreasing step sizes.
***********************************************************/
private double derivative(Function fun, double u)
        throws SolveFrontierException
{
    // Stays NaN unless some extrapolation's error estimate is at most the current error, which
    // starts at BIG.
    double res_deriv = Double.NaN;
    double cons;
    double hh;
    double aux;

    double fac;
    double error;
    int i;
    int j;

    cons = CON;

    /* Initial value of h need not be small */

    hh = 100.0;
    // The tableau is indexed from 1, so row 0 and column 0 are unused.
    double[][] a = new double[NTAB+1][NTAB+1];
    if (hh == 0.0) return Double.NaN;

    try {

    /* setting up the function value for solving the problem */
    a[1][1]=(fun.getValueAt(u+hh)-fun.getValueAt(u-hh))/(2.0*hh);
    error=BIG;
    // Each column shrinks the step from 100 by CON and takes one central difference; with at most
    // NTAB columns, that is at most 20 evaluations.
    for (i=2;i<=NTAB;i++) {
	/*
	*      Successive columns in the Neville tableau will go to smaller
	*      stepsizes and higher order of extrapolation.
	*/
	hh /= cons;

	/*
	*      Try new, smaller stepsize.
	*/
	a[1][i]=(fun.getValueAt(u+hh)-fun.getValueAt(u-hh))/(2.0*hh);
	// The first extrapolation is a[j][i] = (1.96*a[j-1][i] - a[j-1][i-1]) / 0.96, and each higher
	// order multiplies the weight by CON2 again.
	fac = CON2;
	for (j=2;j<=i;j++) {
	    /* compute extrapolations of various orders
	    requiring no new function evaluations */
	    a[j][i]=(a[j-1][i]*fac-a[j-1][i-1])/(fac-1.0);
	    fac=CON2*fac;
	    /*
	    *      The error strategy is to compare each
	    *      new extrapolation to one order lower, both at
	    *      the present stepsize and the previous one.
	    */
        aux = Math.max(Math.abs(a[j][i]-a[j-1][i]),Math.abs(a[j][i]-a[j-1][i-1]));

	    // Keeps the extrapolation with the smallest error so far, where its error is the larger of
	    // its gaps to its two lower-order neighbours.
	    if (aux <= error) {
		error=aux;
		res_deriv=a[j][i];
	    }
	}
	// Stops early once the newest diagonal entry differs from the previous one by at least SAFE
	// times the best error, since the estimates have begun to diverge.
	if (Math.abs(a[i][i]-a[i-1][i-1]) >= SAFE*error) break;
    }

    } catch (Exception e) {
        throwGenericException(e);
    }

	return res_deriv;
}
/**
 * Estimates the slope at u from one-sided differences, halving their reach until the forward and
 * backward slopes agree in size within tol.
 */
private double inefficientDerivative(Function fun, double u)
        throws SolveFrontierException
{
    long iter=0, maxiter=100;
    double tol = 0.0001;
    double u0,u1,fu,fu0,s0,s1,slope;
    u0 = u-0.1; u1=u+0.1; slope=0.0;
    try {

    fu = fun.getValueAt(u);
    for(;;) {
	// At most 100 passes; if the slopes never agree, the last forward slope is returned.
	if(iter++ >= maxiter) break;
	fu0 = fun.getValueAt(u0);
	s1 = (fun.getValueAt(u1)-fu)/(u1-u);
	s0 = (fu-fu0)/(u-u0);
	// The signed forward slope is what gets returned. Only magnitudes are compared, so slopes of
	// opposite sign and equal size also count as agreement.
	slope = s1;
    s1 = (s1 > 0 ? s1 : -s1);
    s0 = (s0 > 0 ? s0 : -s0);

	if((s1-s0) > -tol && (s1-s0) < tol) {
	    break;
	}
	// For f(x)=x*x at u=1 the gap between the slopes is twice the reach: 0.2 at reach 0.1. It
	// first falls below 0.0001 at reach 0.1/2048, on the twelfth pass, which returns about
	// 2.0000488.
	u0 = (u+u0)/2.0; u1=(u+u1)/2.0;
    }

    } catch (Exception e) {
        throwGenericException(e);
    }

	return slope;
}

/**
 * Widens interval in place until the function has strictly opposite signs at its ends, and returns
 * true when it does.
 */
private boolean expandInterval(Function fun, double[] interval)
        throws SolveFrontierException
{
  double fa = 0.0;
  double fb = 0.0;
  long M;
  long k;

  try {
    fa = fun.getValueAt(interval[0]);
    fb = fun.getValueAt(interval[1]);
    // The step count keeps the width, growing by 2.6 per step, near MAX. For an initial width of
    // 1, log(1e12)/log(2.6) is about 28.9, truncated to 28.
    M = (long) Math.min(ENTRIES,
                           Math.log(MAX / Math.abs(interval[0] - interval[1])) / Math.log(1.0 + FACTOR));
    // Equal ends are rejected only after both ends have been evaluated.
    if (interval[0] == interval[1])
    {
        return false;
    }
    for (k = 0; k < M; k++)
    {
        // The product must be strictly negative, so a zero value at an end does not count as a
        // bracket.
        if (fa * fb < 0)
            return true;

        // The end whose value is closer to zero is moved outward; from [0,1], moving the left end
        // gives [-1.6,1].
        if (Math.abs(fa) < Math.abs(fb))
        {
          interval[0] += FACTOR * (interval[0] - interval[1]);
          fa = fun.getValueAt(interval[0]);
        }
        else
        {
          interval[1] += FACTOR * (interval[1] - interval[0]);
          fb = fun.getValueAt(interval[1]);
        }
    }
      return false;
  }
  catch (Exception e) {
      throwGenericException(e);
  }
  // throwGenericException always throws, but Java still needs a return here.
  return false;
}

/**
 * Splits interval into entry equal steps and walks from the left until a step's ends differ in
 * sign or one of them is zero; on success interval holds that step.
 */
private boolean shrinkInterval(Function fun, double[] interval, long entry)
        throws SolveFrontierException
{
  long k;
  // The step comes from the original ends. For [0,1] and entry 4 it is 0.25, and a root at 0.6
  // leaves interval as [0.5,0.75].
  double stepSize = (interval[1] - interval[0]) / entry;

  try {
  double funAtInterval0 = fun.getValueAt(interval[0]);

  for (k = 0; k < entry; k++)
  {
      // Assigns the new right end inside the call, so interval[1] has already advanced when the
      // value is tested.
      double funAtInterval1 = fun.getValueAt(interval[1] = interval[0] + stepSize);

      if (funAtInterval0 * funAtInterval1 <= 0)
      {
          return true;
      }
      // Slides the left end and reuses the value just computed, so each step costs one evaluation.
      interval[0] = interval[1];
      funAtInterval0 = funAtInterval1;
  }
  }
  catch (Exception e) {
     throwGenericException(e);
  }

  // On failure interval is left at the last step, with both ends near the original right end.
  return false;
}

/**
 * Always throws. It wraps any exception, including a SolveFrontierException, in a new one carrying
 * only the cause's toString text.
 */
private void throwGenericException(Exception e) throws SolveFrontierException{
    throw new SolveFrontierException("Unexpected exception while performing calculations: "+e.toString());
}

/**
 * Unlike throwGenericException, it passes a SolveFrontierException through unchanged.
 */
private void throwFunctionException(Exception e) throws SolveFrontierException{

if (e instanceof SolveFrontierException)
       throw (SolveFrontierException)e;
    else
        throw new SolveFrontierException("Exception caught while "+
                                   "evaluating the function: " + e.toString());

}

}
}
