package com.syvodex.ejb.math.optimization.unidimensional;

public class TooManyUniDimensionalIterationsException
  extends RuntimeException {

  private double partial_result_double;
  private double[] partial_result_array;

  /**
   * Only the scalar partial result is set, and the array result stays null.
   */
  public TooManyUniDimensionalIterationsException (double partial_result) {
    this.partial_result_double = partial_result;
  } /* exception cons */

  /**
   * The array is cloned so later changes by the caller do not affect it. A null argument throws
   * NullPointerException.
   */
  public TooManyUniDimensionalIterationsException (double[] partial_result) {
    this.partial_result_array = partial_result.clone();
  } /* exception cons */

  public double getPartialResultDouble () {
    return partial_result_double;
  }
  
  public double[] getPartialResultArray () {
    return partial_result_array;
  }

} /* TooManyUniDimensionalIterationsException */
