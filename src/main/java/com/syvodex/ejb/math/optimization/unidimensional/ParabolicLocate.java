package com.syvodex.ejb.math.optimization.unidimensional;

/**
 * Locates an extremum with a single parabolic interpolation step
 * through three bracketing points.
 */

public class ParabolicLocate
  implements LocateAlgorithm {

  /**
   * The "locate" method.
   * @param rt the interval to use for locating an extremum
   * @param udf the function to use for evaluating the extremum
   * @param d_tol tolerance value
   * @param it_max max number of iterations to use in the optimization
   */
  public double locate (final Bracket rt, final UniDimensionalFunction udf, double d_tol, int it_max)
    throws TooManyUniDimensionalIterationsException, InvalidUniDimensionalFunctionException {

    SafeFunction f = new SafeFunction (udf);

    double ax,bx,cx,fa,fb,fc,x=0,num,den;

    ax = rt.a;
    bx = rt.b;
    cx = rt.c;

    fa = rt.voldg;
    fb = rt.oldg;
    fc = rt.g;

    double extremeType = rt.extremeType();

    //
    // Fit the parabola
    //

    den = fa*(cx-bx)+fb*(ax-cx)+fc*(bx-ax);
    num = fa*(cx*cx-bx*bx)+fb*(ax*ax-cx*cx)+fc*(bx*bx-ax*ax);

    // With collinear points there is no vertex, so the middle point is returned.
    if (den==0.0)
      return bx;

    x = 0.5*num/den;

    //
    // Evaluate the function at the parabola's vertex
    //

    double fx = f.f(x);

    // If the vertex is worse than b for this extremum type, b is kept instead. One step is taken
    // whatever the values of d_tol and it_max.
    if ((fx - fb)*extremeType > 0.0) {
      x = bx;
      fx = f.f(x);
    }

    return x;
  } /* "locate" method */

} /* ParabolicLocate */
