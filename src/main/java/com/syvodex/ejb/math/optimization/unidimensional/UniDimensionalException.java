/*
 * Unchecked exception for failures of the one-dimensional search, with an optional message.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

public class UniDimensionalException
  extends RuntimeException {

  public UniDimensionalException () {
    super ();
  }

  public UniDimensionalException (String s) {
    super (s);
  }

} /* UniDimensionalException */
