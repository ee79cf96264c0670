package com.syvodex.ejb.math.optimization.unidimensional;

import java.io.Serializable;

/**
  Internal utility: a UniDimensionalFunction wrapper to
  take care of special cases like infinity or nans.
*/

public class SafeFunction
  implements Serializable {

  /**
   * This counter is shared by every instance and counts all evaluations of f and fd. It is not
   * synchronized.
   */
  public static int count = 0;

  /**
   * Infinite inputs become ±MAX_VALUE and NaN becomes +MAX_VALUE, so the wrapped function never
   * receives a non-finite argument.
   */
  public static double safeConvert (double x) {
    if (x ==  Double.POSITIVE_INFINITY)
      x =  Double.MAX_VALUE;
    if (x ==  Double.NEGATIVE_INFINITY)
      x = -Double.MAX_VALUE;
    if (Double.isNaN(x))
      x = Double.MAX_VALUE;
    return x;
  } /* safeConvert() */


  private UniDimensionalFunction f = null;

  public SafeFunction (UniDimensionalFunction f) {
    this.f = f;
  }

  public double f (double x)
    throws InvalidUniDimensionalFunctionException {
    count++;
    x = safeConvert(x);
    double d = Double.NaN;
    // Any exception from the function is reported as an InvalidUniDimensionalFunctionException
    // with NaN as its value and the exception as its cause.
    try {
      d = f.getValueAt(x);
    }
    catch (Exception e) {
      throw (InvalidUniDimensionalFunctionException) new InvalidUniDimensionalFunctionException(d, x).initCause(e);
    }

    if (d ==  Double.POSITIVE_INFINITY)  { return  Double.MAX_VALUE; }
    if (d ==  Double.NEGATIVE_INFINITY)  { return -Double.MAX_VALUE; }
    if (Double.isNaN(d)) {
      throw (new InvalidUniDimensionalFunctionException (d, x));
    }
    return d;
  } /* f */

  /**
   * The same rules as f apply, but for the derivative. A function that does not implement
   * Derivative also ends up here as NaN.
   */
  public double fd (double x)
    throws InvalidUniDimensionalFunctionException, ClassCastException {
    count++;
    x = safeConvert(x);

    double d = Double.NaN;
    try {
      d = ((Derivative)f).getDerivativeAt (x);
    }
    catch (Exception e) {
      throw (InvalidUniDimensionalFunctionException) new InvalidUniDimensionalFunctionException(d, x).initCause(e);
    }

    if (d ==  Double.POSITIVE_INFINITY)  { return  Double.MAX_VALUE; }
    if (d ==  Double.NEGATIVE_INFINITY)  { return -Double.MAX_VALUE; }
    if (Double.isNaN(d)) {
      throw (new InvalidUniDimensionalFunctionException (d, x));
    }
    return d;
  } /* fd */

} /* SafeFunction */
