/*
 * Checks portfolio arithmetic against values worked by hand. AssetParameters converts between
 * returns and price levels and computes moments. PerformanceEvaluation gives return and
 * risk-adjusted measures, and TwoAssetPortfolio gives the two-asset formulas. Maths.hypot must
 * give the right length where squaring would overflow. HALVES weights two outcomes or assets
 * equally. COV describes deviations 0.2 and 0.3 with covariance 0.01.
 */
package syvodex.lib.finance.portfolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * AssetParameters, PerformanceEvaluation, TwoAssetPortfolio and Maths on values worked by hand.
 * The two series {1, 3} and {2, 6} have means 2 and 4, variances 1 and 4 and covariance 2.
 */
public class PortfolioMathsTest
{
  private static final double[] S1 = {1, 3};
  private static final double[] S2 = {2, 6};
  private static final double[] HALVES = {0.5, 0.5};
  private static final double[][] COV = {{0.04, 0.01}, {0.01, 0.09}};

  @Test
  public void assetParametersConvertPricesAndReturns()
  {
    AssetParameters ap = new AssetParameters();
    double[][] levels = ap.relativeToAbsolute(new double[][] {{0.1, -0.5}});
    // Levels start at 100: 100 x 1.1 = 110, then 110 x 0.5 = 55.
    assertArrayEquals(new double[] {100, 110, 55}, levels[0], 1e-9);
    // Converting the levels back must give the original returns.
    assertArrayEquals(new double[] {0.1, -0.5}, ap.absoluteToRelative(levels)[0], 1e-12);
    double[][] t = ap.transpose(new double[][] {{1, 2, 3}, {4, 5, 6}});
    // The third row of the transpose is the third column of the input.
    assertArrayEquals(new double[] {3, 6}, t[2], 0);
  }

  @Test
  public void assetParametersMoments()
  {
    AssetParameters ap = new AssetParameters();
    assertEquals(2, ap.covariance(S1, S2), 1e-12);
    // Equal weights over two outcomes give the same covariance as the plain form.
    assertEquals(2, ap.covariance(HALVES, S1, S2), 1e-12);
    assertArrayEquals(new double[] {2, 4}, ap.covarianceMatrix(new double[][] {S1, S2})[1], 1e-12);
    assertArrayEquals(new double[] {1, 2}, ap.covarianceMatrix(HALVES, new double[][] {S1, S2})[0], 1e-12);
    // The variance of {2, 6} is 4, so the volatility is 2.
    assertEquals(2, ap.volatility(S2), 1e-12);
    assertEquals(1, ap.volatility(HALVES, S1), 1e-12);
    // 0.25 0.04 + 2 0.25 0.01 + 0.25 0.09
    assertEquals(0.0375, ap.portfolioVariance(HALVES, COV), 1e-12);
    assertEquals(Math.sqrt(0.0375), ap.portfolioRisk(HALVES, COV), 1e-12);
    // 0.25 x 1 + 0.75 x 3 = 2.5.
    assertEquals(2.5, ap.expectedReturn(S1, new double[] {0.25, 0.75}), 1e-12);
    assertEquals(4, ap.expectedReturn(S2), 1e-12);
    assertArrayEquals(new double[] {2, 4}, ap.expectedReturns(new double[][] {S1, S2}), 1e-12);
    // 0.5 x 2 + 0.5 x 4 = 3.
    assertEquals(3, ap.portfolioExpectedReturn(HALVES, new double[] {2, 4}), 1e-12);
    assertEquals(125, ap.intermediateValue(200, 100, 25), 1e-12);
  }

  @Test
  public void performanceMeasures()
  {
    PerformanceEvaluation pe = new PerformanceEvaluation();
    assertEquals(0.15, pe.portfolioReturn(HALVES, new double[] {0.1, 0.2}), 1e-12);
    // (110 + 5 - 100) / 100 = 0.15.
    assertEquals(0.15, pe.totalReturn(110, 5, 100, 0), 1e-12);
    assertEquals(Math.sqrt(1.1 * 0.9) - 1, pe.geometricMeanReturn(new double[] {0.1, -0.1}), 1e-12);
    // (0.12 - 0.04) / 0.2 = 0.4.
    assertEquals(0.4, pe.sharpesRatio(0.12, 0.2, 0.04), 1e-12);
    // (0.12 - 0.04) / 1.6 = 0.05.
    assertEquals(0.05, pe.treynorsMeasure(0.12, 1.6, 0.04), 1e-12);
  }

  @Test
  public void twoAssetPortfolio()
  {
    TwoAssetPortfolio two = new TwoAssetPortfolio();
    // 0.01 / (0.1 x 0.2) = 0.5.
    assertEquals(0.5, two.correlationCoef(0.01, 0.1, 0.2), 1e-12);
    assertEquals(2, two.covariance(HALVES, S1, S2), 1e-12);
    assertEquals(2, two.covariance(S1, S2), 1e-12);
    assertEquals(1, two.standardDeviation(HALVES, S1), 1e-12);
    assertEquals(2, two.standardDeviation(S2), 1e-12);
    // weight 0.5 of deviations 0.2 and 0.1, correlation 0.5 (covariance 0.01)
    assertEquals(0.0175, two.portfolio2Variance(0.5, 0.2, 0.1, 0.5), 1e-12);
    // The same portfolio given its covariance 0.01 instead of the correlation must have the square
    // root of that variance as its risk.
    assertEquals(Math.sqrt(0.0175), two.portfolio2Risk(0.5, 0.2, 0.1, 0.01), 1e-12);
    assertEquals(0.15, two.portfolio2Return(0.5, 0.1, 0.2), 1e-12);
    // With zero correlation, the weight of the first asset is 0.1^2 / (0.2^2 + 0.1^2) = 0.2.
    assertEquals(0.2, two.weight2MinimizeRisk(0.2, 0.1, 0), 1e-12);
    // Passing 0.15 as the fourth argument holds the unconstrained 0.2 down to 0.15.
    assertEquals(0.15, two.weight2MinimizeRisk(0.2, 0.1, 0, 0.15, 0), 1e-12);
    // Passing 0.25 as the fifth argument raises the unconstrained 0.2 to 0.25.
    assertEquals(0.25, two.weight2MinimizeRisk(0.2, 0.1, 0, 1, 0.25), 1e-12);
  }

  @Test
  public void hypotAvoidsOverflow()
  {
    assertEquals(5, Maths.hypot(3, -4), 1e-12);
    // Squaring 3e300 overflows a double, but the hypotenuse 5e300 must still come out; the delta
    // of 1e288 is relative 2e-13.
    assertEquals(5e300, Maths.hypot(3e300, 4e300), 1e288);
    assertEquals(0, Maths.hypot(0, 0), 0);
  }
}
