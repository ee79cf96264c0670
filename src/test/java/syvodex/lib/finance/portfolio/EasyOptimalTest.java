/*
 * Tests EasyOptimal's portfolio choices on three assets over six periods: a target return, a
 * target risk, maximum expected utility, and CAPM mixes with a risk-free asset. Each result is
 * checked for full investment, weights summing to 1, and for hitting its target through
 * AssetParameters. DATA, COV, R and AP are package-visible statics, so CapitalMarketTest imports
 * them.
 */
package syvodex.lib.finance.portfolio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Three assets over six periods; their expected returns are 0.025, 0.0333 and 0.04.
 */
public class EasyOptimalTest
{
  /**
   * Each row is an asset and each column a period. The row means are 0.15 / 6 = 0.025, 0.2 / 6 =
   * 0.0333 and 0.24 / 6 = 0.04.
   */
  static final double[][] DATA = {
    {0.02, 0.03, 0.01, 0.04, 0.02, 0.03},
    {0.05, -0.01, 0.06, 0.02, 0.07, 0.01},
    {0.08, -0.04, 0.10, -0.02, 0.09, 0.03}};
  static final double[] LB = {0, 0, 0};
  static final double[] UB = {1, 1, 1};
  static final AssetParameters AP = new AssetParameters();
  /**
   * Statics are initialised in textual order, so AP exists before COV and R are computed from it.
   */
  static final double[][] COV = AP.covarianceMatrix(DATA);
  static final double[] R = AP.expectedReturns(DATA);

  private final EasyOptimal optimal = new EasyOptimal();

  static double sum(double[] w)
  {
    return Arrays.stream(w).sum();
  }

  /** The weights less the risk-free one in slot 0. */
  private static double[] assets(double[] w)
  {
    // CAPM results carry one more weight than there are assets, so the asset weights start at
    // index 1.
    return Arrays.copyOfRange(w, 1, w.length);
  }

  @Test
  public void markowitzReturnHitsTheTargetReturn() throws Exception
  {
    // 0.03 lies between the lowest and highest asset means, 0.025 and 0.04, so the target is
    // reachable with bounds 0 to 1.
    double[] w = optimal.markowitzReturn(0.03, LB, UB, DATA, 1e-8);
    assertEquals(1, sum(w), 1e-9);
    assertEquals(0.03, AP.portfolioExpectedReturn(w, R), 1e-9);
  }

  @Test
  public void markowitzRiskHitsTheTargetRiskOnTheEfficientPart() throws Exception
  {
    for(double target : new double[] {0.02, 0.04})
    {
      double[] w = optimal.markowitzRisk(target, LB, UB, DATA, 20, 1e-8);
      assertEquals(1, sum(w), 1e-9);
      assertEquals(target, AP.portfolioRisk(w, COV), 1e-5);
    }
  }

  @Test
  public void markowitzUtilityMaximisesTheExpectedUtility() throws Exception
  {
    // U(x) = x - 20 x^2, so E[U] = mu - 20 mu^2 - 20 sigma^2: greatest at mu = 0.02694 on the
    // frontier (found by scanning it)
    double[] returns = new double[13];
    double[] utility = new double[13];
    for(int i = 0; i < 13; i++)
    {
      returns[i] = 0.005 * i;
      utility[i] = returns[i] - 20 * returns[i] * returns[i];
    }
    double[] w = optimal.markowitzUtility(utility, returns, LB, UB, DATA, 20, 1e-8);
    assertEquals(1, sum(w), 1e-5);
    assertEquals(0.02694, AP.portfolioExpectedReturn(w, R), 1e-4);
  }

  @Test
  public void capmMixesTheRiskFreeAssetWithTheMarket() throws Exception
  {
    // A risk-free rate of 0.02 is mixed with the market portfolio to reach a return of 0.03.
    double[] w = optimal.capmReturn(0.03, DATA, LB, UB, 0.02, 20, 1e-8);
    assertEquals(R.length + 1, w.length);
    assertEquals(1, sum(w), 1e-4);
    // The risk-free slot earns 0.02 on its weight, and the rest earns the asset returns.
    assertEquals(0.03, 0.02 * w[0] + AP.portfolioExpectedReturn(assets(w), R), 1e-6);
    w = optimal.capmRisk(0.01, DATA, LB, UB, 0.02, 20, 1e-8);
    assertEquals(1, sum(w), 1e-4);
    // The risk-free weight adds no risk, so only the asset weights enter the risk check.
    assertEquals(0.01, AP.portfolioRisk(assets(w), COV), 1e-9);
  }
}
