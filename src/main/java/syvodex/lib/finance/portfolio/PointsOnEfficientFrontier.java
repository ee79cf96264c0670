package syvodex.lib.finance.portfolio;

import java.io.Serializable;

/**
 * The calculated points of an efficient frontier: entry i of the expected returns belongs to row
 * i of the asset weights.
 */
public class PointsOnEfficientFrontier implements Serializable
{
  private double[] expectedReturns;
  private double[][] assetWeights;

  public PointsOnEfficientFrontier(double[] expectedReturns, double[][] assetWeights)
  {
    // Both arrays are kept as given, and the getters hand them out, so a caller's changes show
    // here.
    this.expectedReturns = expectedReturns;
    this.assetWeights = assetWeights;
  }

  public double[] getExpectedReturns()
  {
    return expectedReturns;
  }

  public double[][] getAssetWeights()
  {
    return assetWeights;
  }
}
