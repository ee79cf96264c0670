/*
 * Portfolio performance measures are computed by a public class that forwards each call to a
 * private nested implementation. Each method is a stateless closed-form formula on doubles, with
 * no input checks, so a zero divisor yields Infinity or NaN instead of an exception.
 */
package syvodex.lib.finance.portfolio;

import java.io.Serializable;

public class PerformanceEvaluation implements Serializable {
	private PerformanceEvaluationImplementation reference = null;

	public PerformanceEvaluation() {
		reference = new PerformanceEvaluationImplementation();
	}

	public double portfolioReturn(double[] weight, double[] returns) {
		return reference.portfolioReturn(weight, returns);
	}

	public double totalReturn(double endingValue, double income, double beginningValue, double gain) {
		return reference.totalReturn(endingValue, income, beginningValue, gain);
	}

	public double geometricMeanReturn(double[] returns) {
		return reference.geometricMeanReturn(returns);
	}

	public double sharpesRatio(double portfolioReturn, double standardDeviation, double shortTermRiskFreeRate) {
		return reference.sharpesRatio(portfolioReturn, standardDeviation, shortTermRiskFreeRate);
	}

	public double treynorsMeasure(double portfolioReturn, double beta, double shortTermRiskFreeRate) {
		return reference.treynorsMeasure(portfolioReturn, beta, shortTermRiskFreeRate);
	}


private static class PerformanceEvaluationImplementation implements Serializable {

	public double portfolioReturn(double[] weight, double[] returns) {
		double retorno = 0.0;
		// The loop length comes from weight, so returns must be at least as long. For example,
		// weights {0.6, 0.4} and returns {0.10, 0.05} give 0.08.
		int Nj = weight.length;
		for (int j=0; j<=Nj-1; j++) {
			retorno += weight[j]*returns[j]; 
		}
		return retorno;
	}

	public double totalReturn(double endingValue, double income, double beginningValue, double gain) {
		// For example, ending 110, income 5, gain 0 and beginning 100 give 0.15.
		double retorno = (endingValue+income+gain-beginningValue)/beginningValue;
		return retorno;
	}

	public double geometricMeanReturn(double[] returns) {
		double retorno = 1.0;
		for (int j=0; j<returns.length; j++) {
			retorno *= (1.0+returns[j]);
		}
		// For example, {0.10, -0.10} gives a product of 0.99 and a square root of about 0.99499,
		// so the result is about -0.005. An empty array gives pow(1, Infinity), which is NaN.
		retorno = java.lang.Math.pow(retorno, 1.0/returns.length)-1.0;
		return retorno;
	}

	public double sharpesRatio(double portfolioReturn, double standardDeviation, double shortTermRiskFreeRate) {
		double sharpe = 0.0;
		sharpe = (portfolioReturn-shortTermRiskFreeRate)/standardDeviation;
		return sharpe;
	}

	public double treynorsMeasure(double portfolioReturn, double beta, double shortTermRiskFreeRate) {
		double treynor = 0.0;
		treynor = (portfolioReturn-shortTermRiskFreeRate)/beta;
		return treynor;
	}
}
}
