/*
 * Tests Interpolation on data from known polynomials. A quadratic checks the polynomial value, an
 * extrapolated point and both coefficient methods. A cubic with exact end slopes checks the
 * clamped spline's second derivatives and pointwise values. Empty or one-point inputs must raise
 * InterpolationException.
 */
package syvodex.lib.finance.portfolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class InterpolationTest
{
  private final Interpolation interpolation = new Interpolation();
  private static final double[] XS = {0, 1, 2, 3};

  @Test
  public void polynomialValueAndCoefficients() throws Exception
  {
    double[] ys = {1, 2, 5, 10}; // 1 + x^2
    double[] value = interpolation.interpolateExtrapolatePolynomial(XS, ys, 1.5);
    // 1 + 1.5^2 = 3.25.
    assertEquals(3.25, value[0], 1e-12);
    assertEquals(0, value[1], 1e-12);
    // Outside the data: 1 + 4^2 = 17.
    assertEquals(17, interpolation.interpolateExtrapolatePolynomial(XS, ys, 4)[0], 1e-12);
    // Coefficients run from the constant term up: 1 + 0x + 1x^2 + 0x^3.
    assertArrayEquals(new double[] {1, 0, 1, 0}, interpolation.coefficientsInterpolatingPolynomial(XS, ys), 1e-9);
    assertArrayEquals(new double[] {1, 0, 1, 0}, interpolation.coefficientsInterpolatingPolynomialStable(XS, ys), 1e-9);
  }

  @Test
  public void clampedCubicSplineReproducesACubic() throws Exception
  {
    double[] ys = {0, 1, 8, 27}; // x^3, with slopes 0 and 27 at the ends
    double[] y2s = interpolation.cubicSpline2ndDifferential(XS, ys, 0, 27);
    // With the true end slopes the spline is the cubic itself, so its second derivatives are 6x at
    // x = 0, 1, 2 and 3.
    assertArrayEquals(new double[] {0, 6, 12, 18}, y2s, 1e-9);
    // 1.5^3 = 3.375.
    assertEquals(3.375, interpolation.cubicSplinePointwisePreEvaluation(XS, ys, y2s, 1.5), 1e-9);
    assertEquals(3.375, interpolation.cubicSplinePointwise(XS, ys, 0, 27, 1.5), 1e-9);
  }

  @Test
  public void emptyOrShortArraysAreRefused() throws Exception
  {
    double[] none = {};
    double[] one = {1};
    // Pairs each method with an input it must refuse: no points for the polynomial methods, a
    // single point for the spline methods.
    Object[][] calls = {{"value", none}, {"coefficients", none}, {"spline", one}, {"pointwise", one}};
    for(Object[] call : calls)
    {
      double[] xs = (double[]) call[1];
      try
      {
        switch((String) call[0])
        {
          case "value": interpolation.interpolateExtrapolatePolynomial(xs, xs, 0); break;
          case "coefficients": interpolation.coefficientsInterpolatingPolynomial(xs, xs); break;
          case "spline": interpolation.cubicSpline2ndDifferential(xs, xs, 0, 0); break;
          default: interpolation.cubicSplinePointwise(xs, xs, 0, 0, 0);
        }
        // Reached only if the call returned normally.
        fail(call[0] + " accepted " + xs.length + " points");
      }
      catch(InterpolationException e)
      {
      }
    }
  }
}
