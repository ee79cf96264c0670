package com.syvodex.ejb.math.optimization.unidimensional;

/*
 * Bracketing of an extremum by parabolic extrapolation, stepping outwards
 * from an initial pair of points.
 */

public class ParabolicBracketing extends BracketingAlgorithm {

  /**
   * Returns |a| carrying the sign of b, with b equal to zero counted as positive, so the parabolic
   * divisor below never flips sign at zero.
   */
  double s_sign(double a, double b) {
    return b>=0 ? Math.abs(a) : -Math.abs(a);
  } /* s_sign() */

  /**
   * Steps outwards from x by es, doubling the step each round, until the function value at the new
   * point differs from the value at x. Returns null if the new point reaches infinity.
   */
  protected Bracket find_initial(double x,
                                 UniDimensionalFunction ds,
                                 double es) 			// delta_sp
    throws InvalidUniDimensionalFunctionException {
    SafeFunction f = new SafeFunction(ds);
    double xnew;
    double fxnew;
    double delta;

    Bracket rt = new Bracket();

    delta = es;
    do {
        // a step too small to move x is replaced by a relative one
        if ( (x + delta) == x) {
                if (delta >= 0) {
                        xnew = x + (Math.abs(x) / 1.e14);
                }
                else {
                        xnew = x - (Math.abs(x) / 1.e14);
                }
        }
        else {
                xnew = x+delta;
        }

        rt.voldg = f.f(x);
        if (Double.isInfinite(xnew)) {
                return null;
        }
        fxnew = f.f(xnew);

        rt.oldg = fxnew;
        // The step doubles even when the relative fallback was used, so a flat region is crossed
        // after a bounded number of rounds.
        delta *= 2.0;
    } while (rt.voldg == rt.oldg);

    rt.a = x;
    rt.b = xnew;
    return rt;
  } /* find_initial() */

  /**
   * Extends a two-point bracket to three points by golden-ratio steps and parabolic extrapolation.
   * It requires the function to move from a to b in the direction given by dir, and throws
   * otherwise.
   */
  protected Bracket extend(Bracket rt,
                           UniDimensionalFunction ds,
                           double xin,
                           int dir)
    throws InvalidUniDimensionalFunctionException, UniDimensionalException {

    SafeFunction f = new SafeFunction(ds);

    //
    // The direction factor dir lets the same search bracket
    // both minima and maxima.
    //

    if (((rt.oldg - rt.voldg)*dir) < 0.0) {

    double a;
    double q;
    double r;
    double u;
    double b;
    double c;
    double ulim;
    final double gold = 1.618034;
    final double golmax = 100;
    final double tiny = 1.0E-20;
    final double grow_limit = 1.0E200;

    double t1,t2;
    double fa;
    double fb;
    double fc;
    double fu;
    double fv;
    double fw;

    a = rt.a;
    b = rt.b;

    fa = 0;
    fv = rt.voldg;
    fw = rt.oldg;
    fb = 0;

    fa = f.f(a);
    fb = f.f(b);
    // The third point is placed beyond b at 1.618 times the width of the interval from a to b.
    c  = b + gold*(b-a);
    fc = f.f(c);

    while ((fb - fc)*dir > 0.0) {
      r = (b - a) * ((fb - fc)*dir);
      q = (b - c) * ((fb - fa)*dir);
      // Keeping |q - r| at least 1e-20 avoids dividing by zero when the three points are
      // collinear.
      t1 = Math.max(Math.abs(q-r), tiny);
      t2 = s_sign(t1,q-r);
      u = b - ((b - c)*q - (b - a)*r)/(2.0 * t2);
      if(Double.isNaN(u))
        return null;

      // The parabolic step is limited to 100 times the distance from b to c.
      ulim = b + golmax*(c-b);

      // Stops with null once |c| passes 1e200, so an unbounded function cannot cause endless growth.
      if (Math.abs(c) > grow_limit)
        return null;

      // The parabolic point u lies between b and c.
      if( (b-u)*(u-c) > 0.0 ) {
        fu = f.f(u);
        if((fu - fc)*dir < 0.0 ) {
          rt.a = b;
          rt.b = u;
          rt.c = c;
          rt.voldg = fb;
          rt.oldg = fu;
          rt.g = fc;
          return rt;
        }
        else if((fu - fb)*dir > 0.0 ) {
          rt.a = a;
          rt.b = b;
          rt.c = u;
          rt.voldg = fa;
          rt.oldg = fb;
          rt.g = fu;
          return rt;
        }
        u = c + gold*(c-b);
        fu = f.f (u);

      }
      else if((c-u)*(u-ulim) > 0.0 ) {
        fu = f.f(u);

        if((fu - fc)*dir < 0.0 ) {
          b = c;
          c = u;
          u = c + gold*(c-b);
          fb = fc;
          fc = fu;
          fu = f.f (u);

        }

      }
      else if((u-ulim)*(ulim-c) > 0.0 ) {
        // A step that overshoots the limit is clamped to the limit.
        u = ulim;
        fu = f.f(u);

      } else {
        u = c + gold*(c-b);
        fu = f.f(u);

      }
      a = b;
      b = c;
      c = u;
      fa = fb;
      fb = fc;
      fc = fu;

    }/* while */
    rt.a = a;
    rt.b = b;
    rt.c = c;
    rt.voldg = fa;
    rt.oldg = fb;
    rt.g = fc;

      }
      else
        throw (new UniDimensionalException ("ParabolicBracketing: extreme_type is inconsistent with the given direction\n" +
                                            "\textreme_type = " + (int) (dir)));

      return rt;
  } /* extend() */

} /* ParabolicBracketing */
