/*
 * Locates the extremum inside a bracket with a guarded search that uses both values and
 * derivatives. The bracket's outer points give the interval [a, mid] and the search starts at b. x
 * holds the best point so far, w the second best and v the one before that, each with its value
 * and derivative. Each pass tries interpolated steps and otherwise halves toward the side the
 * derivative points to. Differences are multiplied by extrem, so one code path seeks a minimum
 * when extrem is 1 and a maximum when it is -1.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

public class BrentDerivLocate implements LocateAlgorithm
{
    /**
     * Returns the magnitude of a with the sign of b; a zero b counts as positive.
     */
    double s_sign(double a, double b)
    {
        if(b >= 0)
            return Math.abs(a);
        else
            return -Math.abs(a);
    }

    public double locate(Bracket iniprev, UniDimensionalFunction function,
                         double eps, int nit_max)
            throws TooManyUniDimensionalIterationsException,
                   InvalidUniDimensionalFunctionException, ClassCastException
    {
        // A function without derivatives fails here with ClassCastException, before anything is
        // evaluated.
        Derivative fun = (Derivative) function;

        double estep = 0.0;
        double old_step = 0.0;
        double fax, faw, fav, fau;
        double dgx, dgw, dgv, dgu;
        double a, mid, x, w, v, xnovo;
        double xabs, tol1, tol2, step1, step2, u1, u2, etemp;
        // zeps keeps tol1 above zero when x is 0.
        double zeps = 1.0E-10;
        boolean choice1_is_true, choice2_is_true;

        fax = faw = fav = fau = Double.NaN;
        dgx = dgw = dgv = dgu = Double.NaN;

        double ax = iniprev.a;
        double bx = iniprev.b;
        double cx = iniprev.c;
        int extrem = iniprev.extremeType();
        // a and mid become the lower and upper ends, whatever order the bracket's outer points
        // come in.
        if(ax < cx)
            a = ax;
        else
            a = cx;
        if(ax > cx)
            mid = ax;
        else
            mid = cx;
        w = x = v = bx;
        // An evaluation failure is reported with the point and its cause.
        try
        {
            fav = faw = fax = fun.getValueAt(x);
            dgv = dgw = dgx = fun.getDerivativeAt(x);
        }
        catch(Exception e)
        {
            throw (InvalidUniDimensionalFunctionException) new InvalidUniDimensionalFunctionException(Double.NaN, x).initCause(e);
        }

        for(int it = 1; it <= nit_max; it++)
        {
            xabs = 0.5 * (a + mid);
            tol1 = eps * Math.abs(x) + zeps;
            tol2 = 2.0 * tol1;
            // With eps 1e-6, x = 1, a = 0.999999 and mid = 1.000001: tol2 is about 2e-6 and the
            // half width is 1e-6, so the right side is about 1e-6. |x - xabs| is 0, so the test
            // passes and x is returned.
            if(Math.abs(x - xabs) <= tol2 - 0.5 * (mid - a))
            {
                return x;
            }
            // Interpolation is tried only when the step before last was larger than tol1.
            if(Math.abs(old_step) > tol1)
            {
                // secant steps on the derivative through w and through v
                step1 = 2.0 * (mid - a);
                step2 = step1;
                // Both steps start at twice the width, which lands beyond mid, so a secant that is
                // undefined because two derivatives are equal is rejected below.
                if(dgw != dgx)
                    step1 = (w - x) * dgx / (dgx - dgw);
                if(dgv != dgx)
                    step2 = (v - x) * dgx / (dgx - dgv);
                u1 = x + step1;
                u2 = x + step2;
                // A secant step is accepted only when it lands strictly inside the interval and
                // goes towards the bracket's extremum type, as told by the derivative's sign.
                choice1_is_true = (a - u1) * (u1 - mid) > 0.0 && extrem * dgx * step1 <= 0.0;
                choice2_is_true = (a - u2) * (u2 - mid) > 0.0 && extrem * dgx * step2 <= 0.0;
                // etemp keeps the step from two passes ago, and old_step now holds the last one.
                etemp = old_step;
                old_step = estep;
                if(!choice1_is_true && !choice2_is_true)
                {
                    // The fallback bisects toward the side where the bracket's extremum type lies.
                    if(extrem * dgx >= 0.0)
                        old_step = a - x;
                    else
                        old_step = mid - x;
                    estep = 0.5 * old_step;
                } else
                {
                    if(choice1_is_true && choice2_is_true)
                    {
                        if(Math.abs(step1) < Math.abs(step2))
                            estep = step1;
                        else
                            estep = step2;
                    } else
                    if(choice1_is_true)
                        estep = step1;
                    else
                        estep = step2;
                    // The chosen step must be shorter than half of etemp, so interpolated steps
                    // keep shrinking; a longer one is replaced by halving.
                    if(Math.abs(estep) <= Math.abs(0.5 * etemp))
                    {
                        xnovo = x + estep;
                        // A point within tol2 of either end is replaced by a tol1 step toward the
                        // centre.
                        if(xnovo - a < tol2 || mid - xnovo < tol2)
                            estep = s_sign(tol1, xabs - x);
                    } else
                    {
                        if(extrem * dgx >= 0.0)
                            old_step = a - x;
                        else
                            old_step = mid - x;
                        estep = 0.5 * old_step;
                    }
                }
            } else
            {
                if(extrem * dgx >= 0.0)
                    old_step = a - x;
                else
                    old_step = mid - x;
                estep = 0.5 * old_step;
            }
            // A step shorter than tol1 is stretched to tol1 in the same direction.
            if(Math.abs(estep) >= tol1)
            {
                xnovo = x + estep;
                try
                {
                    fau = fun.getValueAt(xnovo);
                }
                catch(Exception e)
                {
                    throw (InvalidUniDimensionalFunctionException) new InvalidUniDimensionalFunctionException(Double.NaN, xnovo).initCause(e);
                }
            }
            else
            {
                xnovo = x + s_sign(tol1, estep);
                try
                {
                    fau = fun.getValueAt(xnovo);
                }
                catch(Exception e)
                {
                    throw (InvalidUniDimensionalFunctionException) new InvalidUniDimensionalFunctionException(Double.NaN, xnovo).initCause(e);
                }
                // If even that minimal step makes the value worse, x is taken as converged.
                if(extrem * (fau - fax) > 0.0)
                {
                    return x;
                }
            }
            try
            {
                dgu = fun.getDerivativeAt(xnovo);
            }
            catch(Exception e)
            {
                throw (InvalidUniDimensionalFunctionException) new InvalidUniDimensionalFunctionException(Double.NaN, xnovo).initCause(e);
            }
            // An improving point becomes x, the old x becomes the bound on the side it was left
            // from, and the history shifts from x to w to v.
            if(extrem * (fau - fax) <= 0.0)
            {
                if(xnovo >= x)
                    a = x;
                else
                    mid = x;
                v = w;
                fav = faw;
                dgv = dgw;
                w = x;
                faw = fax;
                dgw = dgx;
                x = xnovo;
                fax = fau;
                dgx = dgu;
            } else
            {
                // Otherwise xnovo only narrows the interval. It replaces w when its value is at
                // least as good as w's or w equals x, and replaces v on similar tests.
                if(xnovo < x)
                    a = xnovo;
                else
                    mid = xnovo;
                if(extrem * (fau - faw) <= 0.0 || w == x)
                {
                    v = w;
                    fav = faw;
                    dgv = dgw;
                    w = xnovo;
                    faw = fau;
                    dgw = dgu;
                } else
                if(extrem * (fau - fav) < 0.0 || v == x || v == w)
                {
                    v = xnovo;
                    fav = fau;
                    dgv = dgu;
                }
            }
        }

        // The exception carries x, the best point found.
        throw new TooManyUniDimensionalIterationsException(x);
    }

}
