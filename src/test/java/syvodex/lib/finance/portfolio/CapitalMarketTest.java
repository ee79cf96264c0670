/*
 * Tests CapitalMarket on a hand-checkable two-asset frontier and on the three-asset data shared
 * from EasyOptimalTest. The cases cover frontier returns, weights and risks, the lowest and
 * highest reachable returns under bounds and inequality constraints, the market portfolio with its
 * error on too low a return, and the capital market line formulas. The market helper sets the
 * weight bounds before any other call.
 */
package syvodex.lib.finance.portfolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static syvodex.lib.finance.portfolio.EasyOptimalTest.AP;
import static syvodex.lib.finance.portfolio.EasyOptimalTest.COV;
import static syvodex.lib.finance.portfolio.EasyOptimalTest.R;

import org.junit.Test;

public class CapitalMarketTest
{
  private static CapitalMarket market(double[] lb, double[] ub)
  {
    // Bounds are set on every instance built here except the one used for the capital market line
    // formulas, which need no frontier.
    CapitalMarket cm = new CapitalMarket();
    cm.setConstraints(lb, ub);
    return cm;
  }

  @Test
  public void twoAssetFrontierIsSplitByReturn() throws Exception
  {
    // with two assets the return fixes the weights: w0 = (0.05 - mu) / 0.03
    double[][] cov = {{0.01, 0.002}, {0.002, 0.04}};
    CapitalMarket cm = market(new double[] {0, 0}, new double[] {1, 1});
    cm.calculateEfficientFrontier(cov, new double[] {0.02, 0.05}, 4, 1e-10);
    // Four frontier points spread evenly from the lower asset return, 0.02, to the higher, 0.05.
    assertArrayEquals(new double[] {0.02, 0.03, 0.04, 0.05}, cm.getEfficientFrontierExpectedReturns(), 1e-12);
    double[][] w = cm.getEfficientFrontierAssetWeights();
    // The second point has mu = 0.03, so w0 = (0.05 - 0.03) / 0.03 = 2/3.
    assertArrayEquals(new double[] {2.0 / 3, 1.0 / 3}, w[1], 1e-6);
    // The first point, mu = 0.02, is all asset 0, so its risk is sqrt(0.01) = 0.1.
    assertEquals(Math.sqrt(cov[0][0]), cm.getEfficientFrontierPortfolioRisks(cov)[0], 1e-6);
  }

  @Test
  public void returnRangeFollowsTheBoundsAndConstraints() throws Exception
  {
    CapitalMarket cm = market(new double[] {0.1, 0.1, 0.1}, new double[] {0.6, 0.6, 0.6});
    // R rises from asset 0 to asset 2. The lowest return puts the 0.6 cap on asset 0 and the 0.1
    // floor on asset 2, which leaves 0.3 for asset 1.
    assertEquals(0.6 * R[0] + 0.3 * R[1] + 0.1 * R[2], cm.minFrontierReturn(R), 1e-12);
    assertEquals(0.1 * R[0] + 0.3 * R[1] + 0.6 * R[2], cm.maxFrontierReturn(R), 1e-12);
    // w0 <= 0.5 moves the lowest return to half in each of the two cheapest assets
    cm = market(new double[] {0, 0, 0}, new double[] {1, 1, 1});
    cm.setAssetWeightsInequalityConstraints(new double[][] {{1, 0, 0}}, new double[] {0.5});
    assertEquals(0.5 * R[0] + 0.5 * R[1], cm.minFrontierWithConstraintsReturn(COV, R, 1e-8), 1e-6);
  }

  @Test
  public void marketPortfolioHasTheLargestSharpeRatio() throws Exception
  {
    CapitalMarket cm = market(new double[] {0, 0, 0}, new double[] {1, 1, 1});
    cm.calculateEfficientFrontier(COV, R, 20, 1e-8);
    // scanning 2000 frontier points gives the largest (E - 0.02) / sigma, 1.7006, at E = 0.02720
    double[] w = cm.marketPortfolio(COV, R, 0.02);
    assertEquals(0.02720, AP.portfolioExpectedReturn(w, R), 1e-4);
    assertEquals(1.7006, (AP.portfolioExpectedReturn(w, R) - 0.02) / cm.marketPortfolioRisk(w, COV), 1e-3);
    try
    {
      cm.marketPortfolio(0.01, 0.04, COV, 0.02);
      fail("searched below the frontier");
    }
    catch(PortfolioException e)
    {
      // The expected message must start the exception text.
      assertEquals(true, e.getMessage().startsWith("Given expected return below minimum frontier return"));
    }
  }

  @Test
  public void capitalMarketLine() throws Exception
  {
    CapitalMarket cm = new CapitalMarket();
    // (0.08 - 0.04) / (0.12 - 0.04) = 0.5.
    assertEquals(0.5, cm.weightCML(0.08, 0.12, 0.04), 1e-12);
    // 0.04 + (0.1 / 0.2)(0.12 - 0.04) = 0.08.
    assertEquals(0.08, cm.returnCML(0.1, 0.2, 0.12, 0.04), 1e-12);
    // (0.08 - 0.04) / (0.12 - 0.04) x 0.2 = 0.1.
    assertEquals(0.1, cm.riskCML(0.08, 0.12, 0.04, 0.2), 1e-12);
  }
}
