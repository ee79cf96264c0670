package com.syvodex.ejb.math.optimization.unidimensional;

/**
 * Locates an extremum by repeated parabolic interpolation through
 * three bracketing points.
 */

public class ParabolicIterativeLocate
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

    int iter;

    double ax,bx,cx,fa,fb,fc,x=0,num,den;

    ax = rt.a;
    bx = rt.b;
    cx = rt.c;

    fa = rt.voldg;
    fb = rt.oldg;
    fc = rt.g;

    double extremeType = rt.extremeType();

    // Each pass fits a parabola through the three points, evaluates it at the vertex, and replaces
    // one point so that a bracket is kept.
    for (iter = 1;iter <= it_max; iter++) {
      //
      // Fit the parabola
      //

      den = fa*(cx-bx)+fb*(ax-cx)+fc*(bx-ax);
      num = fa*(cx*cx-bx*bx)+fb*(ax*ax-cx*cx)+fc*(bx*bx-ax*ax);

      // When the three points are collinear there is no vertex, so the best of the three sampled
      // points is returned instead.
      if (den==0) {
        double ftemp = 0;
        if (extremeType == (-1.0))
          ftemp = Math.max(fa, Math.max(fb, fc));
        else
          ftemp = Math.min(fa, Math.min(fb, fc));

        if(ftemp == fa)
          return ax;
        else if(ftemp == fb)
          return bx;
        else
          return cx;
      }

      // This vertex formula is the same as -B/(2A). For the points 0, 1 and 2 with f equal to 1, 0
      // and 1, num is 4, den is 2 and x is 1.
      x=0.5*num/den;

      // Stops once the new vertex lies within d_tol of b.
      if (Math.abs(x-bx)<=d_tol)
        return x;

      //
      // Evaluate the function at the parabola's vertex
      //

      double fx = f.f(x);

      //
      // Adjust triangle
      //

      if ((x-bx)*(ax-bx) >= 0.0)
        if (extremeType*(fx-fb) >= 0.0) {
          ax = x;
          fa = fx;
        }
        else {
          cx = bx;
          fc = fb;
          bx=x;
          fb = fx;
        }
      else
        if (extremeType*(fx-fb) >= 0.0) {
          cx = x;
          fc = fx;
        }
        else {
          ax = bx;
          fa = fb;
          bx = x;
          fb = fx;
        };

      // Stops once the bracket width is within d_tol. Reaching it_max instead returns b, the best
      // point found, without throwing.
      if (Math.abs(cx-ax)<=d_tol)
        break;

    }/* for */

    return bx;
  } /* "locate" method */

}; /* ParabolicIterativeLocate */
