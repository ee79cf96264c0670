package syvodex.lib.finance.portfolio;

import java.io.Serializable;

/**
* Polynomial interpolation algorithms.
* Class <b>Interpolation</b> contains some algorithms for polynomial interpolation.
*/
public class Interpolation implements Serializable {
	private InterpolationImplementation reference = null;

	public Interpolation() {
		reference = new InterpolationImplementation();
	}

/**
* Evaluates a polynomial for a given argument.
* <p>Returns the interpolating/extrapolating polynomial value for a given parameter.
* <p>Returns an array of two doubles (in order, array[0] and array[1]), where the first value is the
* interpolated/extrapolated value and the second value is an error estimate.
* @param	xs		Array of n points for which the function is tabulated.
* @param	ys		Array of n corresponding tabulated function values.
* @param	x	Value on which the interpolating function should be evaluated.
* @return	array of two doubles, where the first value is the interpolated/extrapolated value
*			and the second value is an error estimate.
* @exception InterpolationException
*/
   public double[] interpolateExtrapolatePolynomial(double[] xs, double[] ys, double x) throws InterpolationException  {
       // Only the first min(xs.length, ys.length) pairs are used; the array holds the value and
       // the size of the last correction added.
       return reference.interpolateExtrapolatePolynomial(xs, ys, x);
   }

/**
* Evaluates polynomical coefficients based on tables of data.
* <p>Returns a vector with polynomial coefficients, arranged from lower to higher orders.
* Obs.: Each coefficient is obtained by extrapolating the interpolating polynomial to x=0 and
* then removing the tabulated point closest to zero.
* @param	xs	array of tabulated points in 1 variable (preferably in ascending order).
* @param	ys	array of polynomial function values for tabulated points.
* @return	array of polynomial coefficients, lower orders preceding higher order.
* @exception InterpolationException
*/
	public double[] coefficientsInterpolatingPolynomialStable(double[] xs, double[] ys) throws InterpolationException {
		return reference.coefficientsInterpolatingPolynomialStable(xs, ys);
	}

/**
* Evaluates polynomical coefficients based on tables of data.
* <p>Returns a vector with polynomial coefficients, arranged from lower to higher orders.
* @param	xs	array of tabulated points in 1 variable (preferably in ascending order).
* @param	ys	array of polynomial function values for tabulated points.
* @return	array of polynomial coefficients, lower orders preceding higher order.
* @exception InterpolationException
*/
	public double[] coefficientsInterpolatingPolynomial(double[] xs, double[] ys) throws InterpolationException {
		return reference.coefficientsInterpolatingPolynomial(xs, ys);
	}

/**
* Computes second derivatives for cubic spline-based interpolations.
* @param	xs		Array of n ordered tabulation points in x.
* @param	ys		Array of n tabulated function values.
*					The tabulated function y_i is a known function of the tabulated points x_i, i.e., values
*					such that y_i = f(x_i).
* @param	yp1		First derivative of interpolating function at point #1 (above 0.99e30 for a natural boundary).
* @param	ypn		First derivative of interpolating function at point #n (above 0.99e30 for a natural boundary).
* @return	array of n second derivatives.
* @exception InterpolationException
*/
	public double[] cubicSpline2ndDifferential(double[] xs, double[] ys, double yp1, double ypn) throws InterpolationException {
		return reference.cubicSpline2ndDifferential(xs, ys, yp1, ypn);
	}

/**
* Evaluates cubic spline interpolating function for a given argument.
* <p> Obs.: When calling this function, you should set up a spline interpolating with <b>cubicSpline2ndDifferential</b>.
* <p>Returns the interpolating/extrapolating polynomial value for a given parameter.
* @param 	xs	Array of n ordered tabulation points in x.
* @param 	ys	Array of n tabulated function values.
* @param	y2s	Array of n second derivatives (preset to the output from <b>cubicSpline2ndDifferential</b>).
* @param	x	Value at which we want to evaluate interpolating function.
* @return	value of interpolating/extrapolating polynomial
* @exception InterpolationException
*/
	public double cubicSplinePointwisePreEvaluation(double[] xs, double[] ys, double[] y2s, double x) throws InterpolationException {
		return reference.cubicSplinePointwisePreEvaluation(xs, ys, y2s, x);
	}

/**
* Cubic Spline Interpolation.
* <p>Wrapper for evaluating cubic spline interpolating functions for individual points.
* @param	xs		Array of n ordered tabulation points in x.
* @param	ys		Array of n tabulated function values.
*					The tabulated function y_i is a known function of the tabulated points x_i, i.e., values
*					such that y_i = f(x_i).
* @param	yp1		First derivative of interpolating function at point #1 (above 0.99e30 for a natural boundary).
* @param	ypn		First derivative of interpolating function at point #n (above 0.99e30 for a natural boundary).
* @param	x	Value at which we want to evaluate polynomial.
* @return	value of interpolating polynomial
* @exception InterpolationException
*/
	public double cubicSplinePointwise(double[] xs, double[] ys, double yp1, double ypn, double x) throws InterpolationException {
		return reference.cubicSplinePointwise(xs, ys, yp1, ypn, x);
	}

/**
 * Each public method repeats the work on plain arrays and reports bad input as
 * InterpolationException, so callers never see a raw ArithmeticException.
 */
private static class InterpolationImplementation implements Serializable {

   public double[] interpolateExtrapolatePolynomial(double[] xs, double[] ys, double x) throws InterpolationException  {
	   double[] result = null;

	   if ((xs == null) || (xs.length < 1)) {
		   throw new InterpolationException("The `tabulationPointsInX' array should contain at least one element.");
	   }
	   if ((ys == null) || (ys.length < 1)) {
		   throw new InterpolationException("The `polynomialValues' array should contain at least one element.");
	   }

	   // A longer xs or ys is truncated to the shorter length, so unequal arrays are accepted
	   // without error.
	   int order = Math.min(xs.length, ys.length);
	   result = interpolateExtrapolatePolynomial4ASubset(xs, ys, order, x);

	   return result;
   }

   /**
    * Neville's scheme over the first n points: c and dd hold the upward and downward corrections
    * of each tableau column, and the path through the tableau starts at the point nearest x.
    */
   public double[] interpolateExtrapolatePolynomial4ASubset(double[] xa, double[] ya, int n, double x) throws InterpolationException  {
	   double[] result = null;

	try {

	   int i, m, ns=0;
	   double y = 0.0, dy = 0.0, ho, hp, w, den, quotient, dif, dift;

	   int nmax=n;
	   double[] c=new double[nmax];
	   double[] dd=new double[nmax];

	   // The start index ns is the point nearest x; on a tie the earlier index wins because the
	   // comparison is strict.
	   dif=Math.abs(x-xa[0]);

	   for (i=0; i<nmax; i++) {
		   if ((dift=Math.abs(x-xa[i])) < dif) {
			   ns=i;
			   dif=dift;
		   }
		   c[i]=ya[i];
		   dd[i]=ya[i];
	   }
	   // ns is decremented after use so that ns+1 names the current tableau position for the next
	   // column.
	   y=ya[ns--];
	   for (m=1;m<nmax;m++) {
		   for (i=0;i<nmax-m;i++) {
			   ho=xa[i]-x;
			   hp=xa[i+m]-x;
			   w=c[i+1]-dd[i];
			   // Two equal abscissae give a zero denominator; the check reports both indices
			   // instead of producing an infinite value.
			   if ((den=ho-hp) == 0.0) throw new InterpolationException(
					"Tabulation points at positions "+i+" and "+(i+m)+" have the same value.");
			   quotient=w/den;
			   dd[i]=hp*quotient;
			   c[i]=ho*quotient;
		   }
		   // Take the upper correction while the path can still go up without leaving the
		   // shrinking column (column length nmax-m), otherwise go down. The last correction added
		   // is returned as the error estimate.
		   y += (dy=(2*(ns+1) < (nmax-m) ? c[ns+1] : dd[ns--]));
	   }
	   result = new double[2];
	   result[0]=y;
	   result[1]=dy;

	} catch(ArithmeticException ae) {
		throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: " + ae.toString());
	}

	   return result;
   }

   /**
    * Row j of ya holds the values at x1a[j]; each row is interpolated at x2, then the column of
    * results at x1.
    */
   public double[] polin2(double[] x1a, double[] x2a, double[][] ya, double x1, double x2) throws InterpolationException {
	   double[] result = null;

	   int j, m=x1a.length, n=x2a.length;
	   double[] ymtmp = new double[m];
	   for (j=0; j<m; j++) {
		   ymtmp[j]=interpolateExtrapolatePolynomial(x2a,ya[j],x2)[0];
	   }
	   result = interpolateExtrapolatePolynomial(x1a,ymtmp,x1);

	   return result;
   }

	public double[] coefficientsInterpolatingPolynomialStable(double[] tabulatedValues, double[] polynomialValues) throws InterpolationException {
		double[] result = null;
		if (tabulatedValues == null)
			throw new InterpolationException("Null `tabulatedValues' parameter.");
		if (polynomialValues == null)
			throw new InterpolationException("Null `polynomialValues' parameter.");

		// Unlike the other methods, empty arrays are not rejected here; order 0 gives an empty
		// coefficient array.
		int order = Math.min(tabulatedValues.length, polynomialValues.length);

		double[] coefficients = new double[order];

		try {
			double divisor;
			double extrapolatedPolynomialValue, error;
			int i, j, k;
			// The work is done on copies because the loop rewrites values and removes points in
			// place.
			double[] tabulatedValuesCopy = new double[order];
			double[] polynomialValuesCopy = new double[order];
			System.arraycopy(tabulatedValues, 0, tabulatedValuesCopy, 0, order);
			System.arraycopy(polynomialValues, 0, polynomialValuesCopy, 0, order);
	// Extrapolate the polynomial of the remaining points to x=0 to get the next coefficient; iterate with n=order-i points.
			for (i=0; i<order; i++) {
				// At step i only the first order-i points are live. With three points on y = 1 +
				// 2x + 3x^2, step 0 extrapolates to 1, and the reduced values (y-1)/x lie on 2 +
				// 3x.
				result = interpolateExtrapolatePolynomial4ASubset(tabulatedValuesCopy, polynomialValuesCopy,
								order-i, 0.0);
				coefficients[i]=result[0];
				error=result[1];
	// Modify old polynomialValues in terms of the new coefficients; drop the tabulated point closest to zero.
				divisor=Double.MAX_VALUE;
				j=0;
				for (k = 0; k<order-i; k++) {
					if (Math.abs(tabulatedValuesCopy[k])<divisor) {
						divisor=Math.abs(tabulatedValuesCopy[k]);
						j=k;
					}
					// A point at x = 0 is left undivided; it is the closest to zero, so the shift
					// below removes it.
					if (tabulatedValuesCopy[k]!=0.0)
						polynomialValuesCopy[k]=(polynomialValuesCopy[k]-coefficients[i])/tabulatedValuesCopy[k];
				}
				// Shifting left removes point j, keeping the live prefix contiguous for the next
				// step.
				for (k=j+1; k<order-i; k++) {
					polynomialValuesCopy[k-1]=polynomialValuesCopy[k];
					tabulatedValuesCopy[k-1]=tabulatedValuesCopy[k];
				}
			}
		} catch(ArithmeticException ae) {
			throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: " + ae.toString());
		}
		return coefficients;
	}	

	/**
	 * Builds the coefficients in O(n^2) from the master polynomial prod(x - x_i). The summed terms
	 * can lose precision; the method above is the alternative.
	 */
	public double[] coefficientsInterpolatingPolynomial(double[] tabulatedValues, double[] polynomialValues) throws InterpolationException {
		double[] result = null;

		if ((tabulatedValues == null) || (tabulatedValues.length < 1))
			throw new InterpolationException("The `tabulatedValues' array should contain at least one element.");
		if ((polynomialValues == null) || (polynomialValues.length < 1))
			throw new InterpolationException("The `polynomialValues' array should contain at least one element.");

		int order = Math.min(tabulatedValues.length, polynomialValues.length);

		double[] s = new double[order];
		result = new double[order];

		try {
			int i, j, k;
			double phin, b, t;

			for (i=0; i<order; i++) {
				result[i]=0.0;
				s[i]=0.0;
			}
			// s holds the coefficients of prod(x - x_i) except the leading 1, built one root at a
			// time.
			s[order-1]=-tabulatedValues[0];
			for (i=1; i<order; i++) {
				for (j=order-1-i; j<order-1; j++)
					s[j] -= tabulatedValues[i]*s[j+1];
				s[order-1] -= tabulatedValues[i];
			}
			for (i=0; i<order; i++) {
				phin=order;
				// phin is the derivative of the master polynomial at x_i, evaluated by Horner's
				// rule. Repeated x_i make it zero.
				for (j=order-1; j>=1; j--) phin=j*s[j]+tabulatedValues[i]*phin;
				b=1.0;
				t=polynomialValues[i]/phin;
				// Synthetic division by (x - x_i) gives the coefficients of the i-th Lagrange
				// basis polynomial, scaled by y_i/phin.
				for (j=order-1; j>=0; j--) {
					result[j] += t*b;
					b=s[j]+tabulatedValues[i]*b;
				}
			}
		} catch(ArithmeticException ae) {
			throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: " + ae.toString());
		}

		return result;
	}	

	/**
	 * One natural spline per row of function along the second variable; 1.0e30 is above the
	 * 0.99e30 threshold, so both ends get zero second derivative.
	 */
	public double[][] interpolationFunction2ndDerivative(double[] tabulationPointsInSecondVariable, double[][] function) throws InterpolationException {
		double[][] result = null;

		if ((tabulationPointsInSecondVariable == null) || (tabulationPointsInSecondVariable.length < 2))
			throw new InterpolationException("The `tabulationPointsInSecondVariable' array should be at least 2 elements long.");
		if ((function == null) || (function.length < 1))
			throw new InterpolationException("The `function' matrix should contain at least 1 array.");

		int n=function.length;
		int n2=tabulationPointsInSecondVariable.length;

		result = new double[n][];
		for (int i=0; i<n; i++) {
			if ((function[i] == null) || (function[i].length < n2))
				throw new InterpolationException("The `function' matrix should contain arrays at least "+n2+" elements long.");
			result[i]=cubicSpline2ndDifferential(tabulationPointsInSecondVariable, function[i], 1.0e30, 1.0e30);
		}
		return result;
	}

	public double bicubicSplinePointwiseEvaluation(double[] tabulationPointsInFirstVariable, double[] tabulationPointsInSecondVariable, double[][] function, double x, double y) throws InterpolationException {
		return bicubicSplinePointwiseEvaluationPreEvaluation(
			tabulationPointsInFirstVariable, 
			tabulationPointsInSecondVariable, 
			function, 
			interpolationFunction2ndDerivative(tabulationPointsInSecondVariable, function), 
			x, y);
	}

	/**
	 * Interpolates each row at y, then fits a natural spline through those values along the first
	 * variable and evaluates it at x.
	 */
	public double bicubicSplinePointwiseEvaluationPreEvaluation(double[] tabulationPointsInFirstVariable, double[] tabulationPointsInSecondVariable, double[][] function,
		double[][] secondDerivativeFunction, double x, double y) throws InterpolationException {

		double result = 0.0;

		if ((tabulationPointsInFirstVariable == null) || (tabulationPointsInFirstVariable.length < 2))
			throw new InterpolationException("The `tabulationPointsInFirstVariable' array should be at least 2 elements long.");
		if ((tabulationPointsInSecondVariable == null) || (tabulationPointsInSecondVariable.length < 2))
			throw new InterpolationException("The `tabulationPointsInSecondVariable' array should be at least 2 elements long.");
		if ((function == null) || (function.length < 2))
			throw new InterpolationException("The `function' matrix should contain at least 2 arrays.");
		if ((secondDerivativeFunction == null) || (secondDerivativeFunction.length < 2))
			throw new InterpolationException("The `secondDerivativeFunction' matrix should contain at least 2 arrays.");

		// Rows past the shortest of the three lengths are ignored.
		int n1=Math.min(Math.min(tabulationPointsInFirstVariable.length, function.length), secondDerivativeFunction.length);
		int n2=tabulationPointsInSecondVariable.length;
		double[] yytmp = new double[n1];

		for (int j=0; j<n1; j++) {
			if ((function[j] == null) || (function[j].length < n2))
				throw new InterpolationException("The `function' matrix should contain arrays at least "+n2+" elements long.");
			if ((secondDerivativeFunction[j] == null) || (secondDerivativeFunction[j].length < n2))
				throw new InterpolationException("The `secondDerivativeFunction' matrix should contain arrays at least "+n2+" elements long.");
			yytmp[j]=cubicSplinePointwisePreEvaluation(tabulationPointsInSecondVariable, function[j], secondDerivativeFunction[j], y);
		}

		result=cubicSplinePointwisePreEvaluation(tabulationPointsInFirstVariable, yytmp, cubicSpline2ndDifferential(tabulationPointsInFirstVariable, yytmp, 1.0e30, 1.0e30), x);

		return result;
	}

	/**
	 * Solves the tridiagonal spline system: a forward sweep stores the decomposition in k and u,
	 * then back-substitution turns k into second derivatives. Points must be distinct; equal
	 * neighbours give infinite or NaN values, not an exception.
	 */
	public double[] cubicSpline2ndDifferential(double[] tabulatedValues, double[] polynomialValues, double yp1, double ypn) throws InterpolationException {
		double[] result = null;

		if ((tabulatedValues == null) || (tabulatedValues.length < 2))
			throw new InterpolationException("The `tabulationPointsInX' array should be at least 2 elements long.");
		if ((polynomialValues == null) || (polynomialValues.length < 2))
			throw new InterpolationException("The `functionValuesAtTabulationPoints' should be at least 2 elements long.");

		int order = Math.min(tabulatedValues.length, polynomialValues.length);

		double[] k = new double[order];
		result = new double[order];

		try {

			int i, k1;
			double p, qn, sig, un;
			double[] u = new double[order];

			// A derivative above 0.99e30 selects a natural end, so the second derivative is zero
			// there; otherwise the end slope is matched to yp1.
			if (yp1 > 0.99e30) 
			k[0]=u[0]=0.0;
			else {
				k[0] = -0.5;
				u[0]=(3.0/(tabulatedValues[1]-tabulatedValues[0]))*((polynomialValues[1]-polynomialValues[0])/
				(tabulatedValues[1]-tabulatedValues[0])-yp1);
			}
			for (i=1; i<order-1; i++) {
				sig=(tabulatedValues[i]-tabulatedValues[i-1])/
				(tabulatedValues[i+1]-tabulatedValues[i-1]);
				p=sig*k[i-1]+2.0;
				k[i] = (sig-1.0)/p;
				u[i]=(polynomialValues[i+1]-polynomialValues[i])/(tabulatedValues[i+1]-
				tabulatedValues[i])-(polynomialValues[i]-polynomialValues[i-1])/(tabulatedValues[i]-tabulatedValues[i-1]);
				u[i] = (6.0*u[i]/(tabulatedValues[i+1]-tabulatedValues[i-1])-sig*u[i-1])/p;
			}
			if (ypn > 0.99e30) 
				qn=un=0.0;
			else {
				qn=0.5;
				un=(3.0/(tabulatedValues[order-1]-tabulatedValues[order-2]))*(ypn-
				(polynomialValues[order-1]-polynomialValues[order-2])/(tabulatedValues[order-1]-tabulatedValues[order-2]));
			}
			// Closes the last row using the end condition, then back-substitutes from the top
			// down.
			k[order-1]=(un-qn*u[order-2])/(qn*k[order-2]+1.0);
			for (k1=order-2; k1>=0; k1--) k[k1]=k[k1]*k[k1+1]+u[k1];
			result = k;
		} catch(ArithmeticException ae) {
			throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: " + ae.toString());
		}
		return result;
	}

	/**
	 * Bisection finds the interval holding x, for ascending tabulatedValues. Points outside the
	 * table use the first or last interval, which extrapolates that cubic.
	 */
	public double cubicSplinePointwisePreEvaluation(double[] tabulatedValues, double[] polynomialValues, double[] secondDifferentials, double x) throws InterpolationException {
		double result = 0.0;
		double result1 = 0.0;

		if ((tabulatedValues == null) || (tabulatedValues.length < 2))
			throw new InterpolationException("The `tabulationPointsInX' array should be at least 2 elements long.");
		if ((polynomialValues == null) || (polynomialValues.length < 2))
			throw new InterpolationException("The `functionValuesAtTabulationPoints' array should be at least 2 elements long.");
		if ((secondDifferentials == null) || (secondDifferentials.length < 2))
			throw new InterpolationException("The `secondDifferentials' array should be at least 2 elements long.");

		int order = Math.min(Math.min(tabulatedValues.length, polynomialValues.length),secondDifferentials.length);

		try {
			int klo, khi, k;
			klo=0;
			khi=order-1;
			while (khi-klo > 1) {
				// The loop keeps tabulatedValues[klo] <= x < tabulatedValues[khi] until the two
				// indices are next to each other.
				k=(khi+klo) >> 1;
				if (tabulatedValues[k] > x) khi=k;
				else klo=k;
			}
			
			// khi and klo now bracket the input value of x
			
			double h=tabulatedValues[khi]-tabulatedValues[klo];
	// The bracketing x's must be distinct.
			if (h == 0.0) throw new InterpolationException("Bracketing tabulation points at positions "+klo+" and "+khi+" are not distinct.");
			double a=(tabulatedValues[khi]-x)/h;
			double b=(x-tabulatedValues[klo])/h;
	// Cubic spline formula.
			result1 = a*polynomialValues[klo]+b*polynomialValues[khi]+((a*a*a-a)*secondDifferentials[klo]+(b*b*b-b)*secondDifferentials[khi])*(h*h)/6.0;
			result = result1;

		} catch(ArithmeticException ae) {
			throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: " + ae.toString());
		}
		return result;
	}


	public double cubicSplinePointwise(double[] tabulatedValues, double[] polynomialValues, double yp1, double ypn, double x) throws InterpolationException {
		double result = 0.0;
		double result1 = 0.0;

		double[] cubicSpline2ndDifferentialPts = cubicSpline2ndDifferential(tabulatedValues, polynomialValues, yp1, ypn);
		result1 = cubicSplinePointwisePreEvaluation(tabulatedValues, polynomialValues, cubicSpline2ndDifferentialPts, x);
		result = result1;

		return result;
	}


	/**
	 * Rational (Bulirsch-Stoer) version of Neville's scheme; an exact hit on a tabulated x returns
	 * that y with zero error.
	 */
	public double[] rationalInterpolationExtrapolation(double[] xa, double[] ya, double x) throws InterpolationException {
		double[] result = null;

		if ((xa == null) || (xa.length < 1))
			throw new InterpolationException("The `tabulationPointsInX' array should contain at least one element.");
		if ((ya == null) || (ya.length < 1))
			throw new InterpolationException("The `functionValuesAtTabulationPoints' array should contain at least one element.");

		try {
			int m, i, ns=0, nmax=xa.length;
			double y = 0.0, dy = 0.0, yy, w, hh, h, t, dd;
			double[] c = new double[nmax];
			double[] d = new double[nmax];
			hh=Math.abs(x-xa[0]);
			for (i=0; i<nmax; i++) {
				h=Math.abs(x-xa[i]);
				if (h == 0.0) {
					result = new double[2];
					result[0]=ya[i];
					result[1]=0.0;
					return result;
				}
				if (h < hh) {
					ns=i;
					hh=h;
				}
				c[i]=ya[i];
				// Adding Double.MIN_VALUE keeps a zero value in d from giving 0/0 in the first
				// column.
				d[i]=ya[i]+Double.MIN_VALUE;
			}
			y=ya[ns--];
			for (m=1; m<nmax; m++) {
				for (i=0; i<nmax-m; i++) {
					w=c[i+1]-d[i];
					h=xa[i+m]-x;
					t=(xa[i]-x)*d[i]/h;
					dd=t-c[i+1];
					// A zero denominator marks a pole of the rational function at x.
					if (dd == 0.0) throw new InterpolationException(
						"The interpolation function has a pole at the requested value: " + x);
					dd=w/dd;
					d[i]=c[i+1]*dd;
					c[i]=t*dd;
				}
				y += (dy=(2*(ns+1) < (nmax-m) ? c[ns+1] : d[ns--]));
			}
			result = new double[2];
			result[0]=y;
			result[1]=dy;
		} catch(ArithmeticException ae) {
			throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: " + ae.toString());
		}

		return result;
	}

	/**
	 * Returns j such that x lies between xx[j] and xx[j+1], for ascending or descending tables. -1
	 * or n-1 means x is outside the table, and an exact last-element match returns n-2 so that j+1
	 * stays valid.
	 */
	public int bisectionLocate(double xx[], double x) throws InterpolationException {
       int result = 0;
	   if (xx == null) {
		   throw new InterpolationException("Input array is null. Please provide a valid array.");
	   }

	   int jlo = 0;
       int jhi = 0;
       int jm = 0;

	   int n = xx.length;

	try{

       if (n == 0) {
		   result = jlo;
	   }
       else if (x == xx[0]) {
		   result = jlo;
	   }
       else if (x == xx[n-1]) {
		   result = n-2;
	   }
       else {
       jlo=-1;
       jhi=n;
       boolean ascnd=(xx[n-1] >= xx[0]);
// If we are not yet done,
       while (jhi-jlo > 1) {
// compute a midpoint,
       jm=(jhi+jlo) >> 1;
// and replace either the lower limit
       if (x >= xx[jm] == ascnd)
       jlo=jm;
       else
// or the upper limit, as appropriate.
       jhi=jm;
       }
// Then set the output and return.
       result=jlo;
       }

   	} catch(ArithmeticException ae) {
   		throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: " + ae.toString());
   	}

	   return result;
	}
        
        /**
         * Same result as bisectionLocate, but first widens a bracket by doubling steps from the
         * middle before bisecting.
         */
        public int huntBisectionLocate(double xx[], double x) throws InterpolationException {
	   int result = 0;

	   if (xx == null) {
		   throw new InterpolationException("Input array is null. Please provide a valid array.");
	   }

	   int jlo = 0;
       int jhi = 0;
       int jm = 0;
       int inc;
       boolean ascnd;

	   int n = xx.length;

	try{

       if (n == 0) {
		   result = jlo;
       }
       else if (x == xx[0]) {
		   result = jlo;
       }
       else if (x == xx[n-1]) {
		   result = n-2;
		}
       else {
       inc=1;
       ascnd=(xx[n-1] >= xx[0]);
// Start hunting from the middle of the table.
       jlo=n >> 1;
       // Comparing the result of >= with ascnd reverses the test for a descending table.
       if (x >= xx[jlo] == ascnd) {
// Hunt up...
		   if (jlo == n-1) {
			   return n-1;
		   }
		   jhi=jlo+1;
		   for (;;) {
			if (jhi >= n) {
				jhi=n;
				break;
			}
			if (!(x >= xx[jhi] == ascnd)) {
				break;
			}
			jlo=jhi;
// Double the increment.
			inc <<= 1;
			jhi=jlo+inc;
		   }
       }
       else  {
// Hunt down.
		   if (jlo == 0) {
			   return -1;
		   }
		   jhi=jlo;
		   jlo=jlo-1;
		   while (x < xx[jlo] == ascnd) {
			   jhi=jlo;
// Double the increment.
			   inc <<= 1;
			   // If the step would pass the start of the table, the lower bound becomes -1, below
			   // the first element.
			   if (inc > jhi) {
				   jlo=-1;
				   break;
			   }
			   jlo=jhi-inc;
		   }
       }
// and bisection between the elements.
		while (jhi-jlo > 1) {
			jm=(jhi+jlo) >> 1;
			if (x >= xx[jm] == ascnd)
			jlo=jm;
			else
			jhi=jm;
		}
// if we are done, set the output
		result=jlo;
       }

   	} catch(ArithmeticException ae) {
   		throw new InterpolationException("Arithmetic exception thrown due to errors in input values. Nested exception is: " + ae.toString());
   	}

	   return result;
	}
}

}
