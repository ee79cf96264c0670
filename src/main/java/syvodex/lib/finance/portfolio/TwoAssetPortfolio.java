package syvodex.lib.finance.portfolio;

import java.io.Serializable;

/**
 * Implementor of a two asset portfolio: covariance, correlation, risk and
 * return of the portfolio, and the weight of the first asset that minimizes
 * the portfolio returns variance.
 */

public class TwoAssetPortfolio implements Serializable {
	/**
	 * Every public call forwards to this private implementation.
	 */
	private TwoAssetPortfolioImplementation reference = null;

	public TwoAssetPortfolio() 
	{
		reference = new TwoAssetPortfolioImplementation();
	}

	/**
	 * Calculates the correlation coeficient:
	 * 
	 * $$ \rho_{ij}=\frac{\sigma_{ij}}{\sigma_i\sigma_j}$$
	 * 
	 * @param covariance :
	 *            the covariance between the assets.
	 * @param stdDev1 :
	 *            the standard deviation of first asset.
	 * @param stdDev2 :
	 *            the standard deviation of second asset.
	 * @return the correlation coefficient.
	 */
	public double correlationCoef(double covariance, double stdDev1, double stdDev2) {
		return reference.correlationCoef(covariance, stdDev1, stdDev2);
	}

	/**
	 * Calculates the "infinity" covariance.
	 * 
	 * $$ cov(X, Y) = \sum_{i=1}^n p_i(X_i-E[X])(Y_i - E[Y])$$
	 * where the expected values are weighted by the state probabilities.
	 * 
	 * @param p :
	 *            probabilities for each "state".
	 * @param r1 :
	 *            returns of the first asset in each state.
	 * @param r2 :
	 *            returns of the second asset in each state.
	 */
	public double covariance(double[] p, double[] r1, double[] r2) {
		return reference.covariance(p, r1, r2);
	}

	/**
	 * Method that calculates the covariance estimate between two
	 * time series.
	 * @param series1 time series.
	 * @param series2 time series.
	 * @return Covariance between two <code>Series</code>.
	 */
	public double covariance(double[] series1, double[] series2) {
		return reference.covariance(series1, series2);
	}

	/**
	 * Method that calculates the 'infinity' standard deviation of a security.
	 * 
	 * $$\sigma = \left(\sum_{i=1}^N p_i(R_i-E[R])^2\right)^{1/2}$$
	 * 
	 * @param p probabilities for each "state".
	 * @param r portfolio r.
	 * @return The standard deviation of a security.
	 */
	public double standardDeviation(double[] p, double[] r) {
		return reference.standardDeviation(p, r);
	}

	/**
	 * Method that calculates the estimate of the standard deviation of a time
	 * series. The estimate is the one that is used at the Yule Walker equations,
	 * the Box-Jenkins estimate, which divides by N.
	 * 
	 * $$\sigma_{BP}=\left(\sum_{i=1}^N(X_i-\overline{X})^2/N\right)^{1/2}$$
	 * 
	 * @param var
	 *            portfolio r as a time series.
	 * @return The standard deviation of a series.
	 */
	public double standardDeviation(double[] var) {
		return reference.standardDeviation(var);
	}

	/**
	 * Method that calculates the variance of a two asset portfolio:
	 * 
	 * $$ \sigma_P^2=w^2\sigma_1^2+(1-w)^2\sigma_2^2+2w(1-w)\sigma_1\sigma_2\rho_{12}$$
	 * 
	 * @param weight :
	 *            weight of the first security in the portfolio.
	 * @param stdDev1 :
	 *            standard deviation of first security.
	 * @param stdDev2 :
	 *            standard deviation of second security.
	 * @param rho12 :
	 *            correlation coeficient between the two securities.
	 * @return the variance of the portfolio, respective to the <i>infinity
	 * definition</i>.
	 */
	public double portfolio2Variance(double weight, double stdDev1, double stdDev2,
			double rho12) {

		return reference.portfolio2Variance(weight, stdDev1, stdDev2, rho12);
	}

	/**
	 * Method that calculates the standard deviation (risk) of a two asset
	 * portfolio:
	 * 
	 * $$ \sigma_P=\sqrt{w^2\sigma_1^2+(1-w)^2\sigma_2^2+2w(1-w)cov_{12}}$$
	 * 
	 * @param weight :
	 *            weight of the first security in the portfolio.
	 * @param stdDev1 :
	 *            standard deviation of first security.
	 * @param stdDev2 :
	 *            standard deviation of second security.
	 * @param cov12:
	 *            covariance between the two securities.
	 * @return the standard deviation of the portfolio, respective to the
	 * <i>infinity definition</i>.
	 */
	public double portfolio2Risk(double weight, double stdDev1, double stdDev2,
			double cov12) {

		return reference.portfolio2Risk(weight, stdDev1, stdDev2, cov12);
	}

	/**
	 * Method that calculates the expected return of a two asset portfolio.
	 * 
	 * $$R_p = wR_1+(1-w)R_2$$
	 * 
	 * @param weight
	 *            Weight of the first asset in the portfolio.
	 * @param return1
	 *            expected r of first asset.
	 * @param return2
	 *            expected r of second asset.
	 * @return the expected r of the portfolio.
	 */
	public double portfolio2Return(double weight, double return1, double return2) {
		return reference.portfolio2Return(weight, return1, return2);
	}

	/**
	 * Method that calculates the weight related to a 2 asset portfolio that
	 * minimizes the variance related to the infinity definition. It is directly
	 * the above solution, without consideration about extreme values of the
	 * weight.
	 * 
	 * $$w=\frac{\sigma_2^2-cov_{12}}{\sigma_1^2+\sigma_2^2-2cov_{12}}$$
	 * 
	 * Where $$w$$ is the optimal weight of asset 1 in the portfolio.
	 * 
	 * @param stdDev1 :
	 *            standard deviation of first asset.
	 * @param stdDev2 :
	 *            standard deviation of second asset.
	 * @param cov12 :
	 *            covariance between the two assets.
	 * @return the weight that minimizes the variance.
	 */
	public double weight2MinimizeRisk(double stdDev1, double stdDev2, double cov12) {
		return reference.weight2MinimizeRisk(stdDev1, stdDev2, cov12);
	}

	/**
	 * Method that calculates the weight related to a 2 asset portfolio that
	 * minimizes the variance related to the infinity definition. It is directly
	 * the above solution, with consideration about extreme values of the
	 * weight.
	 * 
	 * $$w=\frac{\sigma_2^2-cov_{12}}{\sigma_1^2+\sigma_2^2-2cov_{12}}$$
	 * 
	 * Where $$w$$ is the optimal weight of asset 1 in the portfolio.
	 * 
	 * @param stdDev1 :
	 *            standard deviation of first asset.
	 * @param stdDev2 :
	 *            standard deviation of second asset.
	 * @param cov12 :
	 *            covariance between the two assets.
	 * @param ub
	 *            upper bound for allowed weights.
	 * @param lb
	 *            lower bound for allowed weights.
	 * @return the weight that minimizes the variance, limited to the range
	 *         from <code>lb</code> to <code>ub</code>.
	 */

	public double weight2MinimizeRisk(double stdDev1, double stdDev2, double cov12,
			double ub, double lb) {
		return reference.weight2MinimizeRisk(stdDev1, stdDev2, cov12, ub, lb);
	}

	private static class TwoAssetPortfolioImplementation implements
			Serializable {

		/**
		 * No guard for zero deviations, which give an infinite or NaN result.
		 */
		public double correlationCoef(double covariance, 
		                              double stdDev1, 
		                              double stdDev2)
		{      return covariance / (stdDev1 * stdDev2);
		}
		
		/**
		 * Calculates the "infinity" covariance.
		 * 
		 * $$ cov(X, Y) = \sum_{i=1}^n p_i(X_i-E[X])(Y_i - E[Y])$$
		 * where the expected values are weighted by the state probabilities.
		 * 
		 * @param p :
		 *            probabilities for each "state".
		 * @param r1 :
		 *            returns of the first asset in each state.
		 * @param r2 :
		 *            returns of the second asset in each state.
		 */
		public double covariance(double[] p, double[] r1, double[] r2) 				
		{
			// Probabilities are used as given and not normalised, so they should sum to 1 for a
			// true covariance.
			double cov = 0; //return value;
			int firstI = 0; // first index in the arrays (p, r1, r2)
			int lastI = p.length-1; //last index in the arrays;
			int i;
			
			for(i=firstI;i<=lastI;i++)
				cov+=(p[i]*(r1[i]-expectedReturn(p, r1))*(r2[i]-expectedReturn(p, r2)));
			
			return cov;
		}
		
		/* Helper method - calculates the expected value. */
		
		private double expectedReturn(double [] p,double [] r){
			double s = 0;
			int firstI = 0; // first index in the arrays (p, r)
			int lastI = p.length-1; //last index in the arrays;
			int i;

			for(i=firstI;i<=lastI;i++)
				s += (p[i]*r[i]);
			return s;
		}

		/**
		 * Method that calculates the covariance estimate between two
		 * time series.
		 * @param series1 time series.
		 * @param series2 time series.
		 * @return Covariance between two <code>Series</code>.
		 */public double covariance(double[] series1, double[] series2) {
			double sum = 0.0;
			double sum1 = 0.0;
			double sum2 = 0.0;

			// Divides by n, not n-1; empty series give NaN. For {1,3} and {2,6}: the means are 2
			// and 4, the products are 2 and 2, so the result is 4/2 = 2.
			int n = series1.length;

			int i;

			for (i = 0; i <= n - 1; i++) {
				sum1 += series1[i];
				sum2 += series2[i];
			}
			sum1 = sum1 / n;
			sum2 = sum2 / n;

			for (i = 0; i <= n - 1; i++) {
				sum += ((series1[i] - sum1) * (series2[i] - sum2));
			}
			sum /= n;

			return sum;
		}
		
		/**
		 * Method that calculates the 'infinity' standard deviation of a
		 * security.
		 * 
		 * $$\sigma = \left(\sum_{i=1}^N p_i(R_i-E[R])^2\right)^{1/2}$$
		 * 
		 * @param p probabilities for each "state".
		 * @param r portfolio r.
		 * @return The standard deviation of a security.
		 */
		public double standardDeviation(double[] p, double[] r) {
			// Variance is the covariance of r with itself, and its square root is taken.
			return Math.pow(covariance(p, r, r), 1.0 / 2);
		}
        /**
         * Method that calculates the estimate of the standard deviation of a
         * time series. The estimate is the one that is used at the Yule Walker
         * equations, the Box-Jenkins estimate, which divides by N.
         *
         * $$\sigma_{BP}=\left(\sum_{i=1}^N(X_i-\overline{X})^2/N\right)^{1/2}$$
         *
         * @param var
         *            portfolio r as a time series.
         * @return The standard deviation of a series.
         */
		public double standardDeviation(double[] var) {
			return Math.pow(covariance(var, var), 1.0 / 2);
		}
		
		/**
		 * Method that calculates the variance of a two asset portfolio:
		 * 
		 * $$ \sigma_P^2=w^2\sigma_1^2+(1-w)^2\sigma_2^2+2w[1-w]\sigma_1\sigma_2\rho_{12}$$
		 * 
		 * @param weight :
		 *            weight of the first security in the portfolio.
		 * @param stdDev1 :
		 *            standard deviation of first security.
		 * @param stdDev2 :
		 *            standard deviation of second security.
		 * @param rho12 :
		 *            correlation coeficient between the two securities.
		 * @return the variance of the portfolio, respective to the <i>infinity
		 * definition</i>.
		 */
		public double portfolio2Variance(double weight, double stdDev1,
				double stdDev2, double rho12) {

			// Written with the correlation, while portfolio2Risk takes the covariance directly;
			// the two are related by cov12 = rho12 * stdDev1 * stdDev2.
			return weight * weight * stdDev1 * stdDev1 + (1 - weight) * (1 - weight)
					* stdDev2 * stdDev2 + 2 * weight * (1 - weight) * stdDev1 * stdDev2
					* rho12;
		}

		/**
		 * Method that calculates the standard deviation (risk) of a two asset
		 * portfolio:
		 * 
		 * $$ \sigma_P=\sqrt{w^2\sigma_1^2+(1-w)^2\sigma_2^2+2w(1-w)cov_{12}}$$
		 * 
		 * @param weight :
		 *            weight of the first security in the portfolio.
		 * @param stdDev1 :
		 *            standard deviation of first security.
		 * @param stdDev2 :
		 *            standard deviation of second security.
		 * @param cov12:
		 *            covariance between the two securities.
		 * @return the standard deviation of the portfolio, respective to the
		 * <i>infinity definition</i>.
		 */

		public double portfolio2Risk(double weight, 
		                             double stdDev1,		
		                             double stdDev2, 
									 double cov12) 
		{
			return Math.sqrt(weight * weight * stdDev1 * stdDev1 + (1 - weight) * (1 - weight)
					* stdDev2 * stdDev2 + 2 * weight * (1 - weight) * cov12);
		}

		/**
		 * Method that calculates the expected return of a two asset portfolio.
		 * 
		 * $$R_p = wR_1+(1-w)R_2$$
		 * 
		 * @param weight
		 *            Weight of the first asset in the portfolio.
		 * @param return1
		 *            expected r of first asset.
		 * @param return2
		 *            expected r of second asset.
		 * @return the expected r of the portfolio.
		 */
		public double portfolio2Return(double weight, double return1,
				double return2) {
			return weight * return1 + (1 - weight) * return2;
		}


		/**
		 * Method that calculates the weight related to a 2 asset portfolio that
		 * minimizes the variance related to the infinity definition. It is
		 * directly the above solution, without consideration about extreme
		 * values of the weight.
		 * 
		 * $$w=\frac{\sigma_2^2-cov_{12}}{\sigma_1^2+\sigma_2^2-2cov_{12}}$$
		 * 
		 * Where $$w$$ is the optimal weight of asset 1 in the portfolio.
		 * 
		 * @param stdDev1 :
		 *            standard deviation of first asset.
		 * @param stdDev2 :
		 *            standard deviation of second asset.
		 * @param cov12 :
		 *            covariance between the two assets.
		 * @return the weight that minimizes the variance.
		 */

		public double weight2MinimizeRisk(double stdDev1,
				double stdDev2, double cov12) {
			// If the denominator is zero, the result is infinite or NaN. For stdDev1 0.2, stdDev2
			// 0.1 and cov12 0: the result is 0.01/0.05 = 0.2.
			return (Math.pow(stdDev2, 2) - cov12)
					/ (Math.pow(stdDev1, 2) + Math.pow(stdDev2, 2) - 2 * cov12);
		}
		/**
		 * Method that calculates the weight related to a 2 asset portfolio that
		 * minimizes the variance related to the infinity definition. It is
		 * directly the above solution, with consideration about extreme values
		 * of the weight.
		 * 
		 * $$w=\frac{\sigma_2^2-cov_{12}}{\sigma_1^2+\sigma_2^2-2cov_{12}}$$
		 * 
		 * Where $$w$$ is the optimal weight of asset 1 in the portfolio.
		 * 
		 * @param stdDev1 :
		 *            standard deviation of first asset.
		 * @param stdDev2 :
		 *            standard deviation of second asset.
		 * @param cov12 :
		 *            covariance between the two assets.
		 * @param ub
		 *            upper bound for allowed weights.
		 * @param lb
		 *            lower bound for allowed weights.
		 * @return the weight that minimizes the variance, limited to the
		 *         range from <code>lb</code> to <code>ub</code>.
		 */

		public double weight2MinimizeRisk(double stdDev1, double stdDev2,
				double cov12, double ub, double lb) {
			// Clamps the weight to the range from lb to ub. The argument order puts ub before lb,
			// and the unclamped weight is computed up to three times.
			if (weight2MinimizeRisk(stdDev1, stdDev2, cov12) > ub) {
				return ub;
			} else if (weight2MinimizeRisk(stdDev1, stdDev2, cov12) < lb) {
				return lb;
			} else {
				return weight2MinimizeRisk(stdDev1, stdDev2, cov12);
			}
		}
		/* Minimum variance weight of the first asset when the two assets are uncorrelated. */
        public double weight2Uncorrelated(double stdDev1, double stdDev2)
		{		return (stdDev2 * stdDev2) / (stdDev1 * stdDev1 + stdDev2 * stdDev2);
		}
		/**
		 * Weight of the first asset that gives zero variance when the two
		 * assets are perfectly negatively correlated.
		 * @param stdDev1 :
		 *            standard deviation of first asset.
		 * @param stdDev2 :
		 *            standard deviation of second asset.
		 * @return the weight of the first asset.
		 */
		public double weight2NCorrelated(double stdDev1, double stdDev2)
		{	return stdDev2 / (stdDev1 + stdDev2);
		}

	}
}
