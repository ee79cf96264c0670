package syvodex.lib.finance.portfolio;

import java.io.Serializable;

/**
 * Contains methods which offer asset parameter choices used in
 * traditional asset management.
 */
public class AssetParameters implements Serializable {

	/**
	 * Every public method delegates to this instance. It is created once per AssetParameters and
	 * never replaced.
	 */
	private AssetParametersImplementation reference =null;

	public AssetParameters() {
		super();
		reference = new AssetParametersImplementation();
	}
	/**
	 * converts relative changes into absolute levels  
	 * @param matrix double[][], each subarray contains the relative changes of
	 * one stock
	 * @return double[][] the matrix containing the absolute values for a stock
	 * at any time
	 */
	public double[][] relativeToAbsolute(final double[][] matrix) {
		return reference.relativeToAbsolute(matrix);
	}

	/**
	 * converts absolute levels into relative changes  
	 * @param matrix double[][], each subarray contains the absolute values of
	 * one stock
	 * @return double[][] the matrix containing the relative values for a stock
	 * at any time
	 */
	public double[][] absoluteToRelative(final double[][] matrix) {
		return reference.absoluteToRelative(matrix);
	}

	/**
	 * Transposes the given matrix
	 * @param matrix
	 * @return the transposed matrix
	 */
	public double[][] transpose(double[][] matrix) {
		return this.reference.transpose(matrix);
	}

	/**
	 * Calculates the covariance of 2 financial products.
	 * @param probabilities
	 * @param  returns1 vector, containing the product rates for each possible state
	 * @param returns2 vector, containing the product rates for each possible state
	 * @return the covariance
	 */
	public double covariance(
		double[] probabilities,
		double[] returns1,
		double[] returns2)
	{
		return reference.covariance(probabilities, returns1, returns2);
	}

	/**
	 * Calculates the covariance of 2 financial products.
	 * @param returns1 double[], containing the product relative returns/changes over time
	 * @param returns2 double[], containing the product relative returns/changes over time
	 * @return the covariance
	 */
	public double covariance(double[] returns1, double[] returns2) {
		return reference.covariance(returns1, returns2);
	}

	/**
	 * Calculates the covariance matrix of financial products.
	 * @param probabilities
	 * @param returns relative returns
	 * @return the covariance matrix
	 */
	public double[][] covarianceMatrix(double[] probabilities, double[][] returns) {
		return reference.covarianceMatrix(probabilities, returns);
	}

	/**
	 * Calculates the covariance matrix of financial products.
	 * @param returns relative returns
	 * @return the covariance matrix
	 */
	public double[][] covarianceMatrix(double[][] returns) {
		return reference.covarianceMatrix(returns);
	}

	/**
	 * Calculates the volatility of a financial product.
	 * @param probability double[]
	 * @param returns double[]
	 * @return the volatility
	 */
	public double volatility(double[] probability, double[] returns) {
		return reference.volatility(probability, returns);
	}

	/**
	 * Calculates the volatility of a financial product.
	 * @param returns double[] relative values of the product over time
	 * @return the volatility
	 */
	public double volatility(double[] returns) {
		return reference.volatility(returns);
	}

	/**
	 * Calculates the variance of a portfolio consisting of 
	 * financial products.
	 * @param weights double[], the weights of the products in the portfolio
	 * @param covariances double[][], the covariance matrix of the products in
	 *  the portfolio
	 * @return the variance of the portfolio
	 */
	public double portfolioVariance(double[] weights, double[][] covariances) {
		return reference.portfolioVariance(weights, covariances);
			
	}

	/**
	 * Calculates the risk of a portfolio consisting of 
	 * financial products.
	 * @param weights double[], the weights of the products in the portfolio
	 * @param covariances double[][], the covariance matrix of the products in
	 *  the portfolio
	 * @return the risk (volatility) of the portfolio
	 */
	public double portfolioRisk(double[] weights, double[][] covariances) {
		return reference.portfolioRisk(weights, covariances);
	}

	/**
	 * Calculates the expected return given a probability distribution over future
	 * states
	 * @param rates
	 * @param probabilities
	 * @return the expected return
	 */
	public double expectedReturn(double[] rates, double[] probabilities) {
		return reference.expectedReturn(rates,probabilities);
	}

	/**
	 * Calculates the expected return for a given series of 
	 * rates over time.
	 * @param rates the rates over time
	 * @return the expected return
	 */
	public double expectedReturn(double[] rates) {
		return reference.expectedReturn(rates);
	}

	/**
	 * This method takes as input a matrix of realized returns for several 
	 * products over time and gives as output the expected return for each product.
	 * @param returnMatrix double[][] a matrix containing the realized returns
	 * for several products over time
	 * @return double[] containing the expected returns for each product based
	 * on past observations
	 */
	public double[] expectedReturns(double[][] returnMatrix) {
		return reference.expectedReturns(returnMatrix);
	}
    
	/**
	 * Calculates the expected return on a portfolio.
	 * @param weights double[]
	 * @param expectedReturns double[]
	 * @return double
	 */
	public double portfolioExpectedReturn(double[] weights, double[] expectedReturns) {
		return reference.portfolioExpectedReturn(weights, expectedReturns);
	}

	/**
	 * Calculates a intermediate value between min and max 
	 * based on a ratio between [0,100] given lowerBound < partialvalue < upperbound
	 * @param upperBound
	 * @param lowerBound
	 * @param ratio
	 * @return the intermediate value (double)
	 */
	public double intermediateValue(double upperBound, double lowerBound, double ratio) {
		return reference.intermediateValue(upperBound,lowerBound,ratio);
	}

	/**
	 * The implementation behind the methods of AssetParameters.
	 */
	private static class AssetParametersImplementation implements Serializable {

		/**
		 * Calculates the volatility of a financial product.
		 * @param probability double[]
		 * @param returns double[]
		 * @return the volatility
		 */
		public double volatility(double[] probability, double[] returns) {
			// Standard deviation over probability-weighted states. For example, a variance of 0.04
			// gives a volatility of 0.2.
			return Math.sqrt(variance(probability, returns));
		}

		/**
		 * Calculates the volatility of a financial product.
		 * @param returns double[] relative values of the product over time
		 * @return the volatility
		 */
		public double volatility(double[] returns) {
			// Uses the population variance, which divides by n, not n-1.
			return Math.sqrt(variance(returns));
		}

		/**
		 * converts relative changes into absolute levels  
		 * @param matrix double[][], each subarray contains the relative changes of
		 * one stock
		 * @return double[][] the matrix containing the absolute values for a stock
		 * at any time
		 */
		public double[][] relativeToAbsolute(final double[][] matrix) {
			// Each row is one stock. Rows may differ in length, and each result row is one element
			// longer than its input row.
			if (null == matrix)
				throw new IllegalArgumentException("Null two-dimensional array given");
			int dim = matrix.length ;
			double[][] result = new double[dim][] ;
			for (int i=0;i<dim;i++) {
				// Every series starts from a base level of 100, reset for each stock.
				double factor  = 100.;
				if (null == matrix[i])
					throw new IllegalArgumentException("Null sub-array at index "+i); 
				int subDim = matrix[i].length ;
				result[i] = new double[subDim+1];				
				result[i][0] = factor ;
				for (int j=0;j<subDim;j++) {
					// Compounds the changes. For example, [0.1, -0.5] gives [100, 110, 55].
					factor *= (1.+matrix[i][j]);
					result[i][j+1] = factor;
				}
			}
			return result ;
		}

		/**
		 * converts absolute levels into relative changes  
		 * @param matrix double[][], each subarray contains the absolute values of
		 * one stock
		 * @return double[][] the matrix containing the relative values for a stock
		 * at any time
		 */
		public double[][] absoluteToRelative(final double[][] matrix) {
			// This is the inverse of relativeToAbsolute: [100, 110, 55] gives [0.1, -0.5]. Each
			// result row is one element shorter.
			if (null == matrix)
				throw new IllegalArgumentException("Null two-dimensional array given");
			int dim = matrix.length ;
			double[][] result = new double[dim][] ;
			for (int i=0;i<dim;i++) {
				if (null == matrix[i])
					throw new IllegalArgumentException("Null sub-array at index "+i); 
				int subDim = matrix[i].length ;
				// An empty sub-array gives a size of -1 here, so it throws
				// NegativeArraySizeException.
				result[i] = new double[subDim-1];				
				for (int j=1;j<subDim;j++) {
					// A level of 0 gives an infinite or NaN change, and no exception is thrown.
					result[i][j-1] = (matrix[i][j] - matrix[i][j-1]) / matrix[i][j-1];
				}
			}
			return result ; 
		}

		/**
		 * Transposes the given matrix
		 * @param matrix
		 * @return the transposed matrix
		 */
		public double[][] transpose(double[][] matrix) {
			// The column count is taken from row 0, so the rows must all be at least that long. An
			// empty matrix throws here.
			double[][] retval = new double[matrix[0].length][matrix.length];
			for (int i = 0; i < retval.length; i++)
				for (int j = 0; j < retval[0].length; j++)
					retval[i][j] = matrix[j][i];
			return retval;
		}

		/**
		 * Calculates the variance of a portfolio consisting of 
		 * financial products.
		 * @param weights double[], the weights of the products in the portfolio
		 * @param covariances double[][], the covariance matrix of the products in
		 *  the portfolio
		 * @return the variance of the portfolio
		 */
		public double portfolioVariance(double[] weights, double[][] covariances) {
			// Computes w^T C w. Only the first weights.length rows and columns of covariances are
			// read.
			double variance = 0.0f;
			int len = weights.length;
			for ( int i = 0; i <= len - 1; i++ ) {
				for ( int j = 0; j <= len - 1; j++ ) {
					variance += weights[ i ] * weights[ j ] * covariances[ i ][ j ];
				}
			}
			return variance;
		}

		/**
		 * Calculates the risk of a portfolio consisting of 
		 * financial products.
		 * @param weights double[], the weights of the products in the portfolio
		 * @param covariances double[][], the covariance matrix of the products in
		 *  the portfolio
		 * @return the risk (volatility) of the portfolio
		 */
		public double portfolioRisk(double[] weights, double[][] covariances) {
			// The square root of the variance. For example, a variance of 0.09 gives a risk of
			// 0.3.
			return Math.sqrt(portfolioVariance(weights, covariances));
		}

		/**
		 * Calculates the covariance of 2 financial products.
		 * @param probabilities
		 * @param  returns1 vector, containing the product rates for each possible state
		 * @param returns2 vector, containing the product rates for each possible state
		 * @return the covariance
		 */
		public double covariance(double[] probabilities, double[] returns1, double[] returns2) {
			// Each state's deviation from the probability-weighted mean is weighted by that
			// state's probability. The loop length comes from probabilities, so the return arrays
			// must be at least that long.
			double covariance = 0.0f;
			int len = probabilities.length;
			for ( int i = 0; i <= len - 1; i++ ) {
				// Passing probabilities as the "rates" argument still gives the same result,
				// because the sum of products is symmetric in its two arrays.
				covariance += probabilities[ i ]
					* ( returns1[ i ] - expectedReturn(probabilities, returns1) )
					* ( returns2[ i ] - expectedReturn(probabilities, returns2) );
			}
			return covariance;
		}

		/**
		 * Calculates the covariance of 2 financial products.
		 * @param returns1 double[], containing the product relative returns/changes over time
		 * @param returns2 double[], containing the product relative returns/changes over time
		 * @return the covariance
		 */
		public double covariance(double[] returns1, double[] returns2) {
			// This is the population covariance over time, divided by n. For example, returns1 =
			// returns2 = [1, 3] give a mean of 2 and a covariance of (1 + 1) / 2 = 1.
			double covariance = 0.0f;
			double expectedReturn1 = 0.0f;
			double expectedReturn2 = 0.0f;
			// The length comes from returns1, so returns2 must be at least that long. Empty arrays
			// give 0/0 = NaN.
			int len = returns1.length;
			for ( int i = 0; i <= len - 1; i++ ) {
				expectedReturn1 += returns1[i];
				expectedReturn2 += returns2[i];
			}
			// Converts the sums into means before the deviations are taken in the second pass.
			expectedReturn1 = expectedReturn1/len;
			expectedReturn2 = expectedReturn2/len;
			for (int i=0; i <=len-1; i++){
				covariance+=(returns1[i]-expectedReturn1)*(returns2[i]-expectedReturn2);
			}
			return covariance/len;
		}

		/**
		 * Calculates the covariance matrix of financial products.
		 * @param probabilities
		 * @param returns relative returns
		 * @return the covariance matrix
		 */
		public double[][] covarianceMatrix(double[] probabilities, double[][] returns) {
			int dimension = returns.length;
			// The matrix is symmetric, and its diagonal holds each product's variance.
			double[][] covarianceMatrix = new double[dimension][dimension];

			// Each row of returns is one product's state-wise returns. Each row is paired with
			// every other row, and with itself.
			for (int i = 0; i <= dimension - 1; i++) {
				for (int j = 0; j <= dimension - 1; j++) {
					covarianceMatrix[i][j] = covariance(probabilities, returns[i], returns[j]);
				}
			}
			return covarianceMatrix;
		}

		/**
		 * Calculates the covariance matrix of financial products.
		 * @param returns relative returns
		 * @return the covariance matrix
		 */
		public double[][] covarianceMatrix(double[][] returns) {
			int dimension = returns.length;
			double[][] covarianceMatrix = new double[dimension][dimension];

			// Each row of returns is one product's series over time.
			for (int i = 0; i <= dimension - 1; i++) {
				for (int j = 0; j <= dimension - 1; j++) {
					covarianceMatrix[i][j] = covariance(returns[i], returns[j]);
				}
			}
			return covarianceMatrix;
		}

		/**
		 * Calculates the variance of a financial product.
		 * @param probabilities
		 * @param returns vector, containing the possible returns of the financial product
		 * @return the variance
		 */
		public double variance(double[] probabilities, double[] returns) {
			// Variance is the covariance of a series with itself.
			return covariance(probabilities, returns, returns);
		}

		/**
		 * Calculates the variance of a financial product.
		 * @param returns vector, containing the realized relative returns of the 
		 * financial product over time
		 * @return the variance
		 */
		public double variance(double[] returns) {
			return covariance(returns, returns);
		}

		/**
		 * Calculates the expected return given a probability distribution over future
		 * states
		 * @param rates
		 * @param probabilities
		 * @return the expected return
		 */
		public double expectedReturn(double[] rates, double[] probabilities) {
			double expectedReturn = 0.0;
			// The loop length comes from rates, so probabilities must be at least that long. An
			// empty array gives 0.
			int len = rates.length;
			for (int i = 0; i <= len - 1; i++)
				expectedReturn += rates[i] * probabilities[i];
			return expectedReturn;
		}

		/* Evaluates the intermediate value between bounds by the percentage ratio */
		public double intermediateValue(
			double upperBound,
			double lowerBound,
			double ratio) {
			/* ratio must lie within bounds [0,100] */
			if ((ratio > 100) || (ratio < 0))
				throw new IllegalArgumentException(
					"The ratio must lie within the interval [0,100]");
			/* upperBound must be larger than lowerBound */
			if (upperBound < lowerBound)
				throw new IllegalArgumentException(
					"The upperBound must be large than the lowerBound.");
			// Linear interpolation with ratio as a percentage. For example, upperBound 200,
			// lowerBound 100 and ratio 25 give 125. Equal bounds always return lowerBound.
			return (upperBound - lowerBound) * ratio * 0.01 + lowerBound;
		}

		/**
		 * Calculates the expected return for a given series of 
		 * rates over time.
		 * @param rates the rates over time
		 * @return the expected return
		 */
		public double expectedReturn(double[] rates) {
			double expectedReturn = 0.0;
			int len = rates.length;
			for (int i = 0; i <= len - 1; i++)
				expectedReturn += rates[i];
			// An empty array gives 0/0 = NaN.
			return expectedReturn / len;
		}

		/**
			 * This method takes as input a matrix of realized returns for several 
			 * products over time and gives as output the expected return for each product.
			 * @param returnMatrix double[][] a matrix containing the realized returns
			 * for several products over time
			 * @return double[] containing the expected returns for each product based
			 * on past observations
			 */
		public double[] expectedReturns(double[][] returnMatrix) {
			// Returns one arithmetic mean per row, so each row must be one product's series.
			int dim = returnMatrix.length;
			double exReturns[] = new double[returnMatrix.length];
			for (int i = 0; i < dim; i++) {
				exReturns[i] = expectedReturn(returnMatrix[i]);
			}
			return exReturns;
		}

		/**
		 * Calculates the expected return on a portfolio.
		 * @param weights double[]
		 * @param expectedReturns double[]
		 * @return double
		 */
		public double portfolioExpectedReturn(double[] weights, double[] expectedReturns) {
			// Lengths must match, so that each weight pairs with exactly one expected return.
			if (weights.length != expectedReturns.length)
				throw new IllegalArgumentException("The length and the weights and expectedReturns array's must be the same.");
			double expectedReturn = 0f;
			for (int i = 0; i < weights.length; i++)
				expectedReturn += weights[i] * expectedReturns[i];
			return expectedReturn;
		}

		/** 
		 * Calculates the expected asset price of the next time given weighted
		 * past observations of this assets and its return volatility.  
		 *
		 * The procedure specifies a weight for the past squared logarithmic differences
		 * of observations and the most recently calculated volatility. 
		 *
		 * @param depositRate
		 * @param horizon
		 * @param weightOfLastVol
		 * @param priceHistory,double[] observations from t=0 to t=n
		 * @param weightsHistory, double[]
		 * @return the expected asset price at time t=n+1 
		 * @throws PortfolioException if length(weights) != length(prices) or
		 * 		   if sum(  weightHistory ) != ( 1.f - weightOfLastVol) 
		 */
		public double archExpectedPriceEstimate(
				double depositRate,
				double horizon,
				double weightOfLastVol,
				double[] priceHistory,
				double[] weightsHistory)
			throws PortfolioException {
				// There must be exactly one weight per observation.
				if (priceHistory.length != weightsHistory.length)
					throw new PortfolioException("The number of observations is not equal to the number of weights");
				double sum = 0f;
				double result = 0f;
				for (int i = 0; i < priceHistory.length; i ++) 
					sum += weightsHistory[i];
				// All history weights plus weightOfLastVol must add up to 1, up to round-off.
				if (Math.abs(sum + weightOfLastVol - 1) > 1e-9) 
					throw new PortfolioException("The sum of weights must be 1");
				// compute the past variances 
				for (int i = 0; i < priceHistory.length - 1; i++) {
					// Uses squared log ratios of consecutive prices. The last history weight
					// counts toward the sum check but never multiplies a term here.
					result += weightsHistory[i] * Math.pow(Math.log(priceHistory[i] /  priceHistory[i+1]), 2.f);
				}
				// take the last return into concern, weighted by weightOfLastVol
				result = weightOfLastVol * Math.pow(depositRate*horizon + priceHistory[priceHistory.length - 1], 2.f) + result;
				// The result is the square root of the weighted sum, so it is on the same scale as
				// a volatility.
				result = Math.sqrt(result);
				return result; 
		}
	};
}
