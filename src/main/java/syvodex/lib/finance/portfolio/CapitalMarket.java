package syvodex.lib.finance.portfolio;

import java.io.Serializable;

/**
 * Mean-variance portfolio calculations: efficient frontier, market portfolio
 * and capital market line.
 */
public class CapitalMarket implements Serializable {
    
    /**
     * Bounds, constraints and the calculated frontier all live in this one object, so each call
     * sees the results of earlier calls on the same CapitalMarket.
     */
    private CapitalMarketImplementation reference = null;
    
    public CapitalMarket() {
        reference = new CapitalMarketImplementation();
    }

    /**
     * Calculates the traditional components of the efficient frontier.
     * @param gFrom the minimum required expected return for the efficient frontier.
     * @param gTo the maximum required expected return for the efficient frontier.
     * @param A the covariance matrix of returns (with the diagonal elements being the variance).
     * @param r the expected returns vector.
     * @param nInterp number of points of interpolation.
     * @param precision of the calculations.
     * @exception NoSolutionException Thrown if no solution is found.
     */
    public void calculateEfficientFrontier(double gFrom, double gTo,
            double[][] A, double[] r, int nInterp, double precision) throws NoSolutionException {
        // The range is clipped to the greedy min and max returns. On failure no frontier is kept,
        // and later queries throw EfficientFrontierNotCalculatedException.
        reference.calculateEfficientFrontier(gFrom, gTo, A, r, nInterp, precision);
    }
    
    /**
     * Calculates the traditional components of the efficient frontier.
     * @param A the covariance matrix of returns (with the diagonal elements being the variance).
     * @param r the expected returns vector.
     * @param nInterp number of points of interpolation.
     * @param precision of the calculations.
     */
    public void calculateEfficientFrontier(double[][] A, double[] r, int nInterp, double precision) {
        // Covers the full greedy range, narrowed to where solutions exist when additional
        // constraints are set. NoSolutionException is unchecked, so it can still escape here.
        reference.calculateEfficientFrontier(A, r, nInterp, precision);
    }
    
    /**
     * Needs a calculated frontier. Entry i is the expected return of point i in the weight and
     * risk getters.
     */
    public double[] getEfficientFrontierExpectedReturns() {
        return reference.getEfficientFrontierExpectedReturns();
    }
    
    /**
     * One row per frontier point and one column per asset; the last column is 1 minus the others.
     */
    public double[][] getEfficientFrontierAssetWeights() {
        return reference.getEfficientFrontierAssetWeights();
    }
    
    /**
     * A must be the covariance matrix the frontier was built with, and each risk is the square
     * root of wᵀAw.
     */
    public double[] getEfficientFrontierPortfolioRisks(double[][] A) {
        return reference.getEfficientFrontierPortfolioRisks(A);
    }
    
    /**
     * Combines the two getters above.
     */
    public PointsOnEfficientFrontier getPointsOnEfficientFrontier() {
        return reference.getPointsOnEfficientFrontier();
    }
    
    /**
     * Set the lower and the upper bounds for all the assets the portfolio used.
     * @param lower_bounds An array containing the lower bounds.
     * @param upper_bounds An array containing the upper bounds.
     */
    public void setConstraints(double[] lower_bounds, double[] upper_bounds) {
        // The arrays are kept, not copied, and validation may widen equal bounds inside them.
        // After this call, bounds shorter than the asset count fail validation instead of being
        // defaulted.
        reference.setConstraints(lower_bounds, upper_bounds);
    }
    
    /**
     * Set additional inequality constraints on the asset weights of the portfolio,
     * given as a matrix A and a vector b:
     * <p>
     *  a(1,1)w(1) + ... + a(1,n)w(n) <= b(1)
     * <p>
     *               ......
     * <p>
     *  a(m,1)w(1) + ... + a(m,n)w(n) <= b(m)
     * <p>
     * Note. m - row's quantity in the given 2d-array matrix of inequalities;
     * n - number of assets.
     * @param matrix a 2d-matrix of the given constraints.
     * @param levels an array of the corresponding levels.
     */
    public void setAssetWeightsInequalityConstraints(double[][] matrix, double[] levels) {
        // Only the outer array is copied; the rows and levels are shared. Each row needs one entry
        // per asset, matrix and levels need the same length, and the setting stays in force for
        // every later calculation.
        reference.setAssetWeightsInequalityConstraints(matrix, levels);
    }
    
    /**
     * Set additional equality constraints on the asset weights of the portfolio,
     * given as a matrix A and a vector b:
     * <p>
     *  a(1,1)w(1) + ... + a(1,n)w(n) == b(1)
     * <p>
     *               ......
     * <p>
     *  a(m,1)w(1) + ... + a(m,n)w(n) == b(m)
     * <p>
     * The constraint that the weights sum up to 1 is always added automatically.
     * @param matrix a 2d-matrix of the given constraints.
     * @param levels an array of the corresponding levels.
     */
    public void setAssetWeightsEqualityConstraints(double[][] matrix, double[] levels) {
        // Follows the same storage rules as the inequality setter.
        reference.setAssetWeightsEqualityConstraints(matrix, levels);
    }
    
    /**
     * Get a copy of the lower constraints array.
     * @return An array of the lower bounds constraints.
     */
    public double[] getLowerConstraints() {
        // Until bounds are set or filled in by a calculation there is no array, and this throws
        // NullPointerException.
        return reference.getLowerConstraints();
    }
    
    /**
     * Get a copy of the upper constraints array.
     * @return An array of the upper bounds constraints.
     */
    public double[] getUpperConstraints() {
        return reference.getUpperConstraints();
    }

    /**
     * The lowest return the solver reaches under the bounds and additional constraints. It is
     * found by bisection when the greedy lower end has no solution.
     */
    public double minFrontierWithConstraintsReturn(double[][] A, double[] r, double precision) {
        return reference.minFrontierWithConstraintsReturn(A, r, precision);
    }
    
    /**
     * The highest return the solver reaches under the same constraints, found the same way.
     */
    public double maxFrontierWithConstraintsReturn(double[][] A, double[] r, double precision) {
        return reference.maxFrontierWithConstraintsReturn(A, r, precision);
    }
    
    /**
     * Return the lowest possible portfolio return compatible with given constraints (not counting additional ones).
     * @param r A vector of expected returns of the portfolio's securities.
     * @return The lowest expected portfolio return possible.
     */
    public double minFrontierReturn(double[] r) {
        // Uses the bounds only; the result is r·w for the greedy lowest-return weights.
        return reference.minFrontierReturn(r);
    }
    
    /**
     * Return the distribution of the lowest possible portfolio compatible with given constraints (not counting additional ones).
     * @param r A vector of expected returns of the portfolio's securities.
     * @return The asset weights giving lowest expected portfolio return possible.
     */
    public double[] minFrontierReturnWeights(double[] r) {
        return reference.minFrontierReturnWeights(r);
    }

    /**
     * Return the highest possible portfolio return compatible with given constraints (not counting additional ones).
     * @param r A vector of expected returns of the portfolio's securities.
     * @return The highest expected portfolio return possible.
     */
    public double maxFrontierReturn(double[] r) {
        return reference.maxFrontierReturn(r);
    }
    
    /**
     * Return the distribution of the highest possible portfolio compatible with given constraints (not counting additional ones).
     * @param r A vector of expected returns of the portfolio's securities.
     * @return The asset weights giving highest expected portfolio return possible.
     */
    public double[] maxFrontierReturnWeights(double[] r) {
        return reference.maxFrontierReturnWeights(r);
    }
      
    /**
     * Return the asset distribution yielding the market portfolio
     * for the given risk free rate.
     * @param minFrontier expected return, starting from which the portfolio is to be considered.
     * @param maxFrontier expected return, ending by which the portfolio is to be considered.
     * @param A covariance matrix of returns (with the diagonal elements being the variance).
     * @param riskFreeRate the risk free rate.
     * @return The assets of which the market portfolio consists.
     * @exception EfficientFrontierNotCalculatedException Thrown if the efficient frontier has not been calculated.
     */
    public double[] marketPortfolio(double minFrontier, double maxFrontier, double[][] A, double riskFreeRate)
                        throws EfficientFrontierNotCalculatedException {
        // Needs calculateEfficientFrontier with the same A first.
        return reference.marketPortfolio(minFrontier, maxFrontier, A, riskFreeRate);
    }
 
    /**
     * Return the asset distribution yielding the market portfolio
     * for the given risk free rate.
     * @param A covariance matrix of returns (with the diagonal elements being the variance).
     * @param returns the expected returns vector.
     * @param riskFreeRate the risk free rate.
     * @return The assets of which the market portfolio consists.
     * @exception EfficientFrontierNotCalculatedException Thrown if the efficient frontier has not been calculated.
     */
    public double[] marketPortfolio(double[][] A, double[] returns, double riskFreeRate)
            throws EfficientFrontierNotCalculatedException {
        return reference.marketPortfolio(A, returns, riskFreeRate);
    }
    
    /**
     * Return expected return of a portfolio weight vector.
     * @param weights given portfolio weight distribution.
     * @param returns an array of the portfolio securities and their returns.
     * @return the expected returns of the portfolio.
     */
    public double marketPortfolioExpectedReturn(double[] weights, double[][] returns) {
        // Averages each asset's row of period returns, then weights them.
        return reference.marketPortfolioExpectedReturn(weights, returns);
    }
    
    /**
     * Picks the calculated frontier point with the largest (return - riskFree_rate) / risk.
     */
    public double marketPortfolioExpectedReturn(double[][] A, double[] r, double riskFree_rate, double minVar) {
        return reference.marketPortfolioExpectedReturn(A, r, riskFree_rate, minVar);
    }

    /**
     * Return the risk of this current market portfolio.
     * @param weights Current market portfolio weights.
     * @param A Covariance matrix.
     * @return The asset distribution's risk.
     */
    public double marketPortfolioRisk(double[] weights, double[][] A) {
        return reference.marketPortfolioRisk(weights, A);
    }
    
    /**
     * m1 is used as the risk-free rate in the ratio.
     */
    public double marketPortfolioRisk(double[][] A, double[] expectedReturns, double m1, double m2) {
        return reference.marketPortfolioRisk(A, expectedReturns, m1, m2);
    }
    
    /**
     * Return the CML weight (m2) of a portfolio with the given expected return, according
     * to the CML weight equation.
     * @param expectedReturn given portfolio return.
     * @param marketPortfolioExpectedReturn the current market portfolio's return.
     * @param riskFreeRate risk free rate.
     * @return CML weight related to the given portfolio return according to the CML.
     */
    public double weightCML(double expectedReturn, double marketPortfolioExpectedReturn, double riskFreeRate) {
        return reference.weightCML(expectedReturn, marketPortfolioExpectedReturn, riskFreeRate);
    }
    
    /**
     * Return the CML return of a portfolio, according to the CML return equation.
     * @param m1 given portfolio risk.
     * @param m2 given market portfolio risk.
     * @param marketPortfolioExpectedReturn the current market portfolio's return.
     * @param riskFreeRate risk free rate.
     * @return The corresponding portfolio return.
     */
    public double returnCML(double m1, double m2, double marketPortfolioExpectedReturn, double riskFreeRate) {
        return reference.returnCML(m1, m2, marketPortfolioExpectedReturn, riskFreeRate);
    }
    
    /**
     * Return the CML risk of a portfolio, according to the CML risk equation.
     * @param expectedReturn given portfolio return.
     * @param marketPortfolioExpectedReturn the current market portfolio's return.
     * @param riskFreeRate risk free rate.
     * @param m2 the current market portfolio's risk.
     * @return The corresponding portfolio risk.
     */
    public double riskCML(double expectedReturn, double marketPortfolioExpectedReturn, double riskFreeRate, double m2) {
        return reference.riskCML(expectedReturn, marketPortfolioExpectedReturn, riskFreeRate, m2);
    }
    
    /**
     * Return the product of the weight and risk.
     * @param m1 CML weight.
     * @param m2 risk.
     * @return The product of the weight and risk.
     */
    public double weight2Risk(double m1, double m2) {
        return reference.weight2Risk(m1, m2);
    }

    /**
     * The weights of the efficient portfolio with the given expected return, solved directly
     * rather than interpolated on a calculated frontier.
     */
    public double[] efficientFrontier(double target, double[][] A, double[] r, double tol) {
        return reference.efficientFrontier(target, A, r, tol);
    }

    /**
     * Sets the utility function to the spline interpolating utility over returns.
     */
    public void setUtilityFunctionInterp(double[] utility, double[] returns) {
        reference.setUtilityFunctionInterp(utility, returns);
    }

    /**
     * The weights of the frontier portfolio, with expected return between eRmin and eRmax, whose
     * return has the highest expected utility U(mu) + U''(mu) sigma(mu)^2 / 2. Needs a calculated
     * frontier and a set utility function.
     */
    public double[] optimalPortfolioMaxExpected(double eRmin, double eRmax, double[][] A)
            throws EfficientFrontierNotCalculatedException {
        return reference.optimalPortfolioMaxExpected(eRmin, eRmax, A);
    }
    
    
    /**
     * The implementation class.
     */
    private static class CapitalMarketImplementation implements Serializable {
        private UtilityFunction utilityFunction = null;

        private final static int ENTRIES = 1000;

        /**
         * Default constructor
         */
        public CapitalMarketImplementation() {
            utilityFunction = null;
        }

        /**
         * Weighted covariance of two sets of certain size, i.e. the 2-nd moment around the
         * weighted means.
         * @param weight given asset weight vector.
         * @param s1 an array of the first data set.
         * @param s2 an array of the 2-nd data set of the same size as the first one.
         * @return The covariance between the two sets.
        **/
        public double covariance(double[] weight, double[] s1, double[] s2) {
            int length = weight.length;
            double result = 0.0;
            for(int i=0; i<=length-1; i++) {
                // The weighted means are recomputed on every pass of the loop. The result is a
                // covariance only when the weights sum to 1. Weights 0.5, 0.5 with s1 = s2 = {1,
                // 3} give mean 2 and result 1.
                result += weight[i] * (s1[i] - expectedReturn(weight, s1)) * (s2[i] - expectedReturn(weight, s2));
            }
            return result;
        }

        /**
        * Covariance of two sets of certain size, normalized to the sample size, i.e. the
        * 2-nd moment around the sample mean (first moment)
        * @param s1 an array of the first data set.
        * @param s2 an array of the 2-nd data set of the same size as the first one.
        * @return The covariance between the two sets.
        **/
        private double covariance(double[] s1, double[] s2) {
            // Population form, divided by length rather than length - 1. {1, 3} with {2, 6} gives
            // means 2 and 4, products 2 + 2, and result 2. Empty arrays give NaN.
            int length = s1.length;
            double result = 0.0;
            double average1 = 0.0;
            double average2 = 0.0;
            for(int i=0; i<=length-1; i++) {
                average1 += s1[i];
                average2 += s2[i];
            }
            average1 /= length;
            average2 /= length;
            // Calculate covariances...
            for(int i=0; i<=length-1; i++) {
                result +=  (s1[i] - average1) * (s2[i] - average2);
            }
            result /= length; // normalize to sample size (since 2-nd moment)

            return result;
        }


        /**
        * Variance of a set of certain size, normalized to the sample size.
        * @param s1 an array of the data set.
        * @return The variance.
        **/
        private double variance(double[] s1)  {
            return covariance(s1, s1);    // variance = covariance(s1,s1)
        }

        /**
        * Expected return of a asset with certain current asset weight over a period of time.
        * @param weight given asset weight vector.
        * @param s1 an array of the asset returns.
        * @return The expected return.
        **/
        public double expectedReturn(double[] weight, double[] s1)  {
            // weight sets the length, so s1 needs at least as many entries.
            int  length = weight.length;
            double result = 0.0;

            for(int i=0; i<=length-1; i++) {
                    result += weight[i] * s1[i];
            }

            return result;
        }

        /**
        * Weighted covariance matrix of the given series.
        */
        private double[][] covarianceMatrix(double[] weight, double[][] s)  {
            // One row of s per series. The result is square in the number of series, and each
            // series must be at least weight.length long.
            int    length = s.length;
            double[][] result = new double[length][length];

            for(int i=0; i<=length-1; i++) {
                for(int j=0; j<=length-1; j++) {
                    result[i][j] = covariance(weight, s[i], s[j]);
                }
            }
            return result;
        }
    
        /**
        * Covariance matrix of the given series.
        */
        private double[][] covarianceMatrix(double[][] s)  {
            int length = s.length;
            double result[][] = new double[length][length];

            for(int i=0; i<=length-1; i++) {
                for(int j=0; j<=length-1; j++) {
                    result[i][j] = covariance(s[i], s[j]);
                }
            }
            return result;
        }
    
        /**
        * Calculate expected returns series
        */
        public double[] expectedReturns(double[][] returns)  {
            // returns[0] sets the number of periods for every row, and an empty outer array
            // throws. A row {1, 2, 3} averages to 2.
            int length = returns.length;
            int periods = returns[0].length;
            double[] result = new double[length];

            for(int i=0; i<=length-1; i++) {
                    result[i] = 0.0;
                    for(int j=0; j<=periods-1; j++) {
                            result[i] = result[i] + returns[i][j];
                    }
                    result[i] /= periods;
            }
            return result;
        }

        /**
         * Calculates and returns the portfolio variance
         * @param weight a vector of given weights
         * @param covarianceMatrix a matrix of given returns of the constituent securieties of the portfolio.
         * @return the portfolio variance.
         */
        private double portfolioVariance(double[] weight, double[][] covarianceMatrix) {
            double result = 0.0;
            int length = weight.length;

            for(int i=0; i<=length-1; i++) {
                for(int j=0; j<=length-1; j++) {
                        // Computes wᵀCw. Weights 0.5, 0.5 with variances 0.04 and 0.09 and no
                        // covariance give 0.0325.
                        result += weight[i] * weight[j] * covarianceMatrix[i][j];
                }
            }
            return result;
        }

        /**
         * Calculates and returns the portfolio portfolioRisk
         * @param weight a vector of given weights
         * @param covarianceMatrix a matrix of given returns of the constituent securieties of the portfolio.
         * @return the portfolio portfolioRisk.
         */
        private double portfolioRisk(double[] weight, double[][] covarianceMatrix) {
            // The same example gives a risk of about 0.1803. A slightly negative variance gives
            // NaN.
            return Math.sqrt(portfolioVariance(weight, covarianceMatrix));
        }

        /**
         * Calculates and returns the portfolio return
         * @param weight a vector of given weights
         * @param returns a vector of the constituent securities expected returns.
         * @return the portfolio return.
         */
        private double portfolioReturn(double[] weight, double[] returns) {
            double result = 0.0;
            int length = weight.length;

            for(int i=0; i<=length-1; i++) {
                    result += weight[i] * returns[i];
            }

            return result;
        }

        /**
         * Fills in default bounds (0 and 1) if none were set and checks the bounds for consistency.
         */
        private void validateConstraints(int assets) throws IllegalArgumentException {
            // Defaults of 0 and 1 (long-only, fully investable) apply only while setConstraints
            // has not been called and an array is missing or too short. After setConstraints, a
            // short array is reported instead of replaced.
            if (!manuallySetConstraints && (upper_bounds == null || upper_bounds.length < assets)) {
                upper_bounds = new double[assets];
                for (int i = 0; i <= assets - 1; i++) {
                    upper_bounds[i] = 1.0;
                }
            }
            if (!manuallySetConstraints && (lower_bounds == null || lower_bounds.length < assets)) {
                lower_bounds = new double[assets];
                for (int i = 0; i <= assets - 1; i++) {
                    lower_bounds[i] = 0.0;
                }
            }
            if (lower_bounds.length < assets) {
                throw new IllegalArgumentException("The number of lower bounds is less than the total number of assets ("
                        + lower_bounds.length + " < " + assets
                        + "). Please provide lower bounds and upper bounds for all assets.");
            }
            if (upper_bounds.length < assets) {
                throw new IllegalArgumentException("The number of upper bounds is less than the total number of assets ("
                        + upper_bounds.length + " < " + assets
                        + "). Please provide lower bounds and upper bounds for all assets.");
            }
            // Every bound must lie in [0, 1], with lower <= upper for each asset.
            for (int i = 0; i < assets; i++) {
                if (lower_bounds[i] < 0.0) {
                    throw new IllegalArgumentException("Lower bound for asset number `" + (i + 1)
                            + "' is less than 0. Please provide lower bounds within 0 and 1.");
                }
                if (upper_bounds[i] > 1.0) {
                    throw new IllegalArgumentException("Upper bound for asset number `" + (i + 1)
                            + "' greater than 1. Please provide upper bounds within 0 and 1.");
                }
                if (lower_bounds[i] > 1.0) {
                    throw new IllegalArgumentException("Lower bound for asset number `" + (i + 1)
                            + "' is greater than 1. Please provide lower bounds within 0 and 1.");
                }
                if (upper_bounds[i] < 0.0) {
                    throw new IllegalArgumentException("Upper bound for asset number `" + (i + 1)
                            + "' less than 0. Please provide upper bounds within 0 and 1.");
                }
                if (lower_bounds[i] > upper_bounds[i]) {
                    throw new IllegalArgumentException("Lower bound for asset number `" + (i + 1)
                            + "' greater than corresponding upper bound (" + lower_bounds[i]
                            + " > " + upper_bounds[i] + ")");
                }
                // widen equal bounds slightly so that the interval is not empty
                if (lower_bounds[i] == upper_bounds[i]) {
                    // Equal bounds are widened by 1e-10, upward unless that passes 1, otherwise
                    // downward. 0.3/0.3 becomes 0.3/0.3000000001 and 1.0/1.0 becomes
                    // 0.9999999999/1.0. The change is in place, possibly in the caller's own
                    // arrays from setConstraints.
                    double epsilon = 1e-10;
                    if (upper_bounds[i] <= 1.0 - epsilon) {
                        upper_bounds[i] += epsilon;
                    } else if (lower_bounds[i] >= epsilon) {
                        lower_bounds[i] -= epsilon;
                    }
                }
            }
            // Lower bounds summing above 1, or upper bounds summing below 1, leave no weight
            // vector that sums to 1. Three lower bounds of 0.4 sum to 1.2 and are rejected.
            double lowerSum = 0.0;
            for (int i = 0; i < assets; i++) {
                lowerSum += lower_bounds[i];
            }
            if (lowerSum > 1.0) {
                throw new IllegalArgumentException("The sum of all lower bounds is greater than 1. Please provide lower bounds whose sum is less than or equal to 1.");
            }
            double upperSum = 0.0;
            for (int i = 0; i < assets; i++) {
                upperSum += upper_bounds[i];
            }
            if (upperSum < 1.0) {
                throw new IllegalArgumentException("The sum of all upper bounds is less than 1. Please provide upper bounds whose sum is greater than or equal to 1.");
            }
        }

        public void calculateEfficientFrontier(double[][] A, double[] r, int nInterp, double precision) throws NoSolutionException {
            // Without additional constraints the range is the greedy min to max return. With them
            // it is first narrowed to where the QP solver finds solutions.
            if (!additional_set_inequality_constraints && !additional_set_equality_constraints) {
                calculateEfficientFrontier_Internal(minFrontierReturn(r), maxFrontierReturn(r), A, r, nInterp, precision);
            } else {
                double minFrontierWithConstraintsReturn = minFrontierWithConstraintsReturn(A, r, precision);
                double maxFrontierWithConstraintsReturn = maxFrontierWithConstraintsReturn(A, r, precision);
                System.out.println("minEfficientFrontierWithConstraints = " + minFrontierWithConstraintsReturn);
                System.out.println("maxEfficientFrontierWithConstraints = " + maxFrontierWithConstraintsReturn);
                calculateEfficientFrontier_Internal(minFrontierWithConstraintsReturn, maxFrontierWithConstraintsReturn,
                        A, r, nInterp, precision);
            }
        }

        public void calculateEfficientFrontier(double gFrom, double gTo, double[][] A, double[] r, int nInterp,
                double precision) throws NoSolutionException {
            // The range is clipped to the greedy limits, which ignore additional constraints, so
            // its ends can still fail when such constraints are set.
            double minFrontierReturn = minFrontierReturn(r);
            double maxFrontierReturn = maxFrontierReturn(r);
            if (gFrom < minFrontierReturn) {
                gFrom = minFrontierReturn;
            }
            if (gTo > maxFrontierReturn) {
                gTo = maxFrontierReturn;
            }
            calculateEfficientFrontier_Internal(gFrom, gTo, A, r, nInterp, precision);
        }

        private void calculateEfficientFrontier_Internal(double gFrom, double gTo, double[][] A,
                double[] storedExpectedReturns, int n_interp, double precision) throws NoSolutionException {
            try {
                // The returns are kept so efficientFrontier_Internal can check later queries
                // against the same greedy limits.
                this.storedExpectedReturns = storedExpectedReturns;
                int length = storedExpectedReturns.length;
                int found = 0;
                // Validation must run before any solve, because solveQuadratic and minRisk read
                // lower_bounds and upper_bounds directly.
                validateConstraints(length);
                this.n_interp = n_interp;
                // Snapping tolerance for cleanUpWeights: precision 1e-6 gives 1e-3.
                sqrtOfPrecision = Math.sqrt(precision);
                // All frontier arrays are 1-based with slot 0 unused, to match spline and splint.
                // Weights are stored for the first length-1 assets only; the last is 1 minus their
                // sum.
                efficient_frontier_x = new double[n_interp + 1];
                interpolate = new double[length - 1][n_interp + 1];
                efficient_frontier_y = new double[length - 1][n_interp + 1];
                boolean constrained = additional_set_inequality_constraints || additional_set_equality_constraints;
                if (constrained) {
                    x_efficient_frontier_with_constraints = new double[n_interp + 1];
                    y_efficient_frontier_with_constraints = new double[length - 1][n_interp + 1];
                    found = 0;
                }
                // Point step+1 gets gFrom + step·(gTo - gFrom)/(n_interp - 1), and the last point
                // is set to gTo exactly. gFrom 0.05, gTo 0.15 and n_interp 5 give 0.05, 0.075,
                // 0.10, 0.125, 0.15. With n_interp 1 only gTo is used, so there is no division by
                // zero.
                for (int step = 0; step <= n_interp - 1; step++) {
                    if (step == n_interp - 1) {
                        efficient_frontier_x[step + 1] = gTo;
                    } else {
                        efficient_frontier_x[step + 1] = gFrom + step * (gTo - gFrom) / (n_interp - 1);
                    }
                    try {
                        double[] weights = solveQuadratic(A, storedExpectedReturns, efficient_frontier_x[step + 1], precision);
                        // null means the QP solver found no point. Without additional constraints
                        // the gradient-projection fallback supplies weights; with them the point
                        // is not recorded.
                        if (weights == null) {
                            System.out.println("MinRisk algorithm: step = " + step
                                    + " at the point = " + efficient_frontier_x[step + 1]);
                            if (!constrained) {
                                weights = cleanUpWeights(minRisk(efficient_frontier_x[step + 1], A, storedExpectedReturns,
                                        length, lower_bounds, upper_bounds, precision, false));
                            }
                        } else if (constrained) {
                            // Solved points are packed from index 0 in the temporary arrays, so
                            // found counts them and the failed points leave no gaps.
                            x_efficient_frontier_with_constraints[found] = efficient_frontier_x[step + 1];
                            for (int asset = 0; asset <= length - 2; asset++) {
                                y_efficient_frontier_with_constraints[asset][found] = weights[asset];
                            }
                            found++;
                        }
                        if (!constrained) {
                            for (int asset = 0; asset <= length - 2; asset++) {
                                efficient_frontier_y[asset][step + 1] = weights[asset];
                            }
                        }
                    } catch (NoSolutionException e) {
                        throw new NoSolutionException("The quadratic solver did not find a solution!");
                    } catch (MultiDimensionalException e) {}
                }
                if (constrained) {
                    // keep only the points for which a solution was found
                    this.n_interp = found;
                    // From here n_interp is the number of solved points, and the frontier arrays
                    // are rebuilt at that size and shifted to 1-based.
                    n_interp = found;
                    efficient_frontier_x = new double[this.n_interp + 1];
                    interpolate = new double[length - 1][this.n_interp + 1];
                    efficient_frontier_y = new double[length - 1][this.n_interp + 1];
                    for (int step = 0; step <= n_interp - 1; step++) {
                        efficient_frontier_x[step + 1] = x_efficient_frontier_with_constraints[step];
                        for (int asset = 0; asset <= length - 2; asset++) {
                            efficient_frontier_y[asset][step + 1] = y_efficient_frontier_with_constraints[asset][step];
                        }
                    }
                }
                double[] efficientFrontierPortfolioRisks = getEfficientFrontierPortfolioRisks(A);
                int firstDistinct = -1;
                // Finds the first point whose risk differs from the first one under the 1e-14
                // relative tolerance of doubleCmp. -1 means all risks are equal and nothing is
                // recomputed.
                for (int step = 0; step <= n_interp - 1; step++) {
                    if (doubleCmp(efficientFrontierPortfolioRisks[step], efficientFrontierPortfolioRisks[0]) != 0) {
                        firstDistinct = step;
                        break;
                    }
                }
                // recalculate the leading points which all have the same risk
                if (firstDistinct != -1) {
                    for (int step = 0; step <= firstDistinct - 1; step++) {
                        try {
                            double[] weights = solveQuadratic(A, storedExpectedReturns, efficient_frontier_x[step + 1], precision);
                            // An unsolvable leading point is raised by 1% of its own value until
                            // solved or until it reaches the next point, so 0.05 becomes 0.0505,
                            // then 0.051005.
                            while (weights == null && efficient_frontier_x[step + 1] < efficient_frontier_x[step + 2]) {
                                efficient_frontier_x[step + 1] = efficient_frontier_x[step + 1]
                                        + efficient_frontier_x[step + 1] / 100.0;
                                weights = solveQuadratic(A, storedExpectedReturns, efficient_frontier_x[step + 1], precision);
                            }
                            if (weights == null) {
                                System.out.println("MinRisk algorithm: step=" + step);
                                // With additional constraints there is no fallback, so an
                                // unsolvable leading point fails the whole calculation.
                                if (constrained) {
                                    throw new NoSolutionException("There is no solution for the efficient frontier point:"
                                            + efficient_frontier_x[step + 1]);
                                }
                                weights = minRisk(efficient_frontier_x[step + 1], A, storedExpectedReturns, length,
                                        lower_bounds, upper_bounds, precision, true);
                            }
                            for (int asset = 0; asset <= length - 2; asset++) {
                                efficient_frontier_y[asset][step + 1] = weights[asset];
                            }
                        } catch (NoSolutionException e) {
                            throw new NoSolutionException("The quadratic solver did not find a solution!");
                        }
                    }
                }
                for (int asset = 0; asset <= length - 2; asset++) {
                    // Each asset's weights get spline second derivatives against the expected
                    // returns, with zero end slopes; efficientFrontier_Internal interpolates with
                    // them.
                    interpolate[asset] = spline(efficient_frontier_x, efficient_frontier_y[asset], n_interp, 0.0, 0.0);
                }
                return;
            } catch (NoSolutionException e) {
                // On failure the frontier is cleared. Later queries then end in
                // EfficientFrontierNotCalculatedException instead of using a partial frontier.
                efficient_frontier_x = null;
                interpolate = null;
                efficient_frontier_y = null;
                throw new NoSolutionException("The expected returns interval [Emin, Emax] is too large. There are values in it for which there is no point on the efficient frontier.");
            }
        }

        /**
         * weights holds one row per point and one column per asset. The expected returns array is
         * stored as given, not copied.
         */
        public void setEfficientFrontier(double[] efficient_frontier_x, double[][] weights) {
            this.efficient_frontier_x = efficient_frontier_x;
            int points = weights.length;
            int assets = weights[0].length;
            double[][] transposed = new double[assets][points];
            for (int i = 0; i < points; i++) {
                for (int j = 0; j < assets; j++) {
                    transposed[j][i] = weights[i][j];
                }
            }
            efficient_frontier_y = transposed;
            // In the result, row i holds asset i and column j+1 holds point j; column 0 stays 0, as
            // in a calculated frontier.
            double[][] shifted = new double[assets][points + 1];
            for (int i = 0; i < assets; i++) {
                for (int j = 0; j < points; j++) {
                    shifted[i][j + 1] = transposed[i][j];
                }
            }
            efficient_frontier_y = shifted;
        }

        public double[] getEfficientFrontierExpectedReturns() {
            // Drops the unused slot 0, so 6 stored entries give 5 returns.
            double[] result = new double[efficient_frontier_x.length - 1];
            System.arraycopy(efficient_frontier_x, 1, result, 0, result.length);
            return result;
        }

        public double[][] getEfficientFrontierAssetWeights() {
            // The point count is the column count less slot 0. Each row gets one more entry than
            // there are stored assets, and the last is 1 minus the others, so stored 0.2 and 0.5
            // give 0.3.
            double[][] result = new double[efficient_frontier_y[0].length - 1][];
            for (int i = 0; i < result.length; i++) {
                result[i] = new double[efficient_frontier_y.length + 1];
                // the last weight is whatever remains to sum up to 1
                result[i][efficient_frontier_y.length] = 1.0;
                for (int j = 0; j < efficient_frontier_y.length; j++) {
                    result[i][j] = efficient_frontier_y[j][i + 1];
                    result[i][efficient_frontier_y.length] -= result[i][j];
                }
            }
            return result;
        }

        public PointsOnEfficientFrontier getPointsOnEfficientFrontier() {
            double[] efficientFrontierExpectedReturns = getEfficientFrontierExpectedReturns();
            double[][] efficientFrontierAssetWeights = getEfficientFrontierAssetWeights();
            return new PointsOnEfficientFrontier(efficientFrontierExpectedReturns, efficientFrontierAssetWeights);
        }

        public double[] getEfficientFrontierPortfolioRisks(double[][] A) {
            // Assumes n_interp matches the stored points. That holds after
            // calculateEfficientFrontier, even when constrained points were dropped.
            double[] result = new double[n_interp];
            double[][] efficientFrontierAssetWeights = getEfficientFrontierAssetWeights();
            for (int i = 0; i <= n_interp - 1; i++) {
                result[i] = portfolioRisk(efficientFrontierAssetWeights[i], A);
            }
            return result;
        }

        public double[] efficientFrontier_Internal(double expectedReturn, int assets) throws EfficientFrontierNotCalculatedException {
            try {
                // The query must lie within the greedy min and max returns of the stored returns,
                // not within the solvable range under additional constraints.
                double minFrontierReturn = minFrontierReturn(storedExpectedReturns);
                double maxFrontierReturn = maxFrontierReturn(storedExpectedReturns);
                if (expectedReturn < minFrontierReturn) {
                    throw new PortfolioException("Given expected return below minimum frontier return ("
                            + expectedReturn + " < " + minFrontierReturn + ")");
                }
                if (expectedReturn > maxFrontierReturn) {
                    throw new PortfolioException("Given expected return above maximum frontier return ("
                            + expectedReturn + " > " + maxFrontierReturn + ")");
                }
                double[] result = new double[assets];
                for (int i = 0; i <= assets - 2; i++) {
                    // Between calculated points this interpolates; outside the calculated grid
                    // splint extrapolates from the end interval.
                    result[i] = splint(efficient_frontier_x, efficient_frontier_y[i], interpolate[i], n_interp, expectedReturn);
                }
                result[assets - 1] = 1.0;
                for (int i = 0; i <= assets - 2; i++) {
                    result[assets - 1] -= result[i];
                }
                return result;
            } catch (NullPointerException e) {
                // A NullPointerException here means the frontier arrays are missing, either never
                // calculated or cleared after a failure. It is reported as
                // EfficientFrontierNotCalculatedException.
                throw new EfficientFrontierNotCalculatedException();
            } catch (PortfolioException e) {
                throw e;
            } catch (Exception e) {
                // Any other failure is reported as a PortfolioException.
                throw new PortfolioException("Could not interpolate the frontier weights. Nested exception is: " + e.toString());
            }
        }

        public double[] efficientFrontier(double expectedReturn, int assets) throws PortfolioException,
                EfficientFrontierNotCalculatedException {
            return cleanUpWeights(efficientFrontier_Internal(expectedReturn, assets));
        }

        /**
         * Snaps weights lying slightly outside their bounds back onto the bounds.
         */
        private double[] cleanUpWeights(double[] weights) throws PortfolioException {
            // Weights outside a bound by at most sqrtOfPrecision are set onto the bound; those
            // further out are left as they are. With lower 0.1 and tolerance 0.001, 0.0995 becomes
            // 0.1 and 0.098 stays. The array is changed in place, and both bound arrays must cover
            // every index.
            for (int i = 0; i < weights.length; i++) {
                double weight = weights[i];
                if (weight < lower_bounds[i]) {
                    if (!(weight < lower_bounds[i] - sqrtOfPrecision)) {
                        weights[i] = lower_bounds[i];
                    }
                } else if (weight > upper_bounds[i] && !(weight > upper_bounds[i] + sqrtOfPrecision)) {
                    weights[i] = upper_bounds[i];
                }
            }
            return weights;
        }

        public void setConstraints(double[] lowerBounds, double[] upperBounds) {
            lower_bounds = lowerBounds;
            upper_bounds = upperBounds;
            manuallySetConstraints = true;
        }

        public void setAssetWeightsInequalityConstraints(double[][] matrix, double[] limits) {
            additional_inequality_constraints = new double[matrix.length][];
            for (int i = 0; i < matrix.length; i++) {
                additional_inequality_constraints[i] = matrix[i];
            }
            additional_limits = limits;
            additional_set_inequality_constraints = true;
        }

        public void setAssetWeightsEqualityConstraints(double[][] matrix, double[] levels) {
            additional_equality_constraints = new double[matrix.length][];
            for (int i = 0; i < matrix.length; i++) {
                additional_equality_constraints[i] = matrix[i];
            }
            additional_levels = levels;
            additional_set_equality_constraints = true;
        }

        public double[] getLowerConstraints() {
            double[] result = new double[lower_bounds.length];
            for (int i = 0; i < lower_bounds.length; i++) {
                result[i] = lower_bounds[i];
            }
            return result;
        }

        public double[] getUpperConstraints() {
            double[] result = new double[upper_bounds.length];
            for (int i = 0; i < upper_bounds.length; i++) {
                result[i] = upper_bounds[i];
            }
            return result;
        }

        public double[] efficientFrontier(double expectedReturn, double[][] A, double[] r, double precision) throws NoSolutionException {
            validateConstraints(r.length);
            return cleanUpWeights(solveQuadratic(A, r, expectedReturn, precision));
        }

        public double[] marketPortfolio(double[][] A, double[] returns, double riskFreeRate)
                throws EfficientFrontierNotCalculatedException {
            // The range is the greedy min to max return of returns.
            return marketPortfolio(minFrontierReturn(returns), maxFrontierReturn(returns), A, riskFreeRate);
        }

        /**
         * Searches the efficient frontier for the point with the highest excess return per unit of risk.
         */
        public double[] marketPortfolio(double minFrontier, double maxFrontier, double[][] A, double riskFreeRate)
                throws EfficientFrontierNotCalculatedException {
            // Line search along the frontier for the largest (return - riskFreeRate) / risk. Every
            // evaluation interpolates the stored frontier, so calculateEfficientFrontier must have
            // run for the same assets first.
            int length = A.length;
            int reversed = 0;
            double scale = 1.0;
            double current = minFrontier;
            double bestExcess = current - riskFreeRate;
            double bestRatio = (current - riskFreeRate) / portfolioRisk(efficientFrontier_Internal(current, length), A);
            // The base step is 1/200 of the return range, so 0.05 to 0.15 gives 0.0005. Equal min
            // and max make it infinite.
            double density = 200.0 / (maxFrontier - minFrontier);
            int direction = 1;
            while (true) {
                double ratio0 = direction * (current - riskFreeRate) / portfolioRisk(efficientFrontier_Internal(current, length), A);
                double point1 = current + 1.0 / density * scale;
                double ratio1 = direction * (point1 - riskFreeRate) / portfolioRisk(efficientFrontier_Internal(point1, length), A);
                double point2 = current + 2.0 / density * scale;
                if (point2 > maxFrontier) {
                    point2 = maxFrontier;
                }
                if (point2 < minFrontier) {
                    point2 = minFrontier;
                }
                double ratio2 = direction * (point2 - riskFreeRate) / portfolioRisk(efficientFrontier_Internal(point2, length), A);
                double t0 = 0.0;
                double t1 = 1.0 / density;
                double t2 = 2.0 / density;
                if (ratio2 < ratio1) {
                    if (reversed != 1) {
                        direction *= -1;
                        reversed = 1;
                        continue;
                    }
                    direction *= -1;
                    reversed = 0;
                }
                double factor = 3.0;
                while (ratio2 - ratio1 > 0.0 && point2 <= maxFrontier) {
                    t0 = t1;
                    t1 = t2;
                    t2 = factor / density;
                    point2 = current + factor / density * scale;
                    if (point2 > maxFrontier) {
                        point2 = maxFrontier;
                    }
                    if (point2 < minFrontier) {
                        point2 = minFrontier;
                    }
                    ratio0 = ratio1;
                    ratio1 = ratio2;
                    ratio2 = direction * (point2 - riskFreeRate) / portfolioRisk(efficientFrontier_Internal(point2, length), A);
                    factor *= 1.2;
                }
                double next;
                double nextRatio;
                // The vertex is taken in units of 1/density. t = 0, 1, 2 with ratios 1, 2, 1 give
                // a vertex at t = 1.
                if (point2 < maxFrontier) {
                    // vertex of the parabola through the three last points
                    next = current + 0.5 * (ratio0 * (t2 * t2 - t1 * t1) + ratio1 * (t0 * t0 - t2 * t2)
                            + ratio2 * (t1 * t1 - t0 * t0))
                            / (ratio0 * (t2 - t1) + ratio1 * (t0 - t2) + ratio2 * (t1 - t0)) * scale;
                    if (next > maxFrontier) {
                        next = maxFrontier;
                    }
                    if (next < minFrontier) {
                        next = minFrontier;
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {}
                    nextRatio = direction * (next - riskFreeRate) / portfolioRisk(efficientFrontier_Internal(next, length), A);
                    if (nextRatio <= ratio1) {
                        next = current + t1 * scale;
                        if (next > maxFrontier) {
                            next = maxFrontier;
                        }
                        if (next < minFrontier) {
                            next = minFrontier;
                        }
                        nextRatio = direction * (next - riskFreeRate) / portfolioRisk(efficientFrontier_Internal(next, length), A);
                    }
                } else {
                    next = maxFrontier;
                    nextRatio = direction * (next - riskFreeRate) / portfolioRisk(efficientFrontier_Internal(next, length), A);
                }
                // Only results found while direction is +1 can become the best.
                if (direction == 1 && nextRatio > bestRatio) {
                    bestRatio = nextRatio;
                    bestExcess = next - riskFreeRate;
                }
                direction *= -1;
                current = next;
                // The search ends once the step reaches maxFrontier, and the end point's ratio is
                // compared too.
                if (!(next < maxFrontier)) {
                    double endRatio = (maxFrontier - riskFreeRate) / portfolioRisk(efficientFrontier_Internal(maxFrontier, length), A);
                    if (endRatio > bestRatio) {
                        bestExcess = maxFrontier - riskFreeRate;
                    }
                    return efficientFrontier(bestExcess + riskFreeRate, length);
                }
            }
        }

        public double marketPortfolioExpectedReturn(double[] weights, double[][] returns) {
            // returns has one row per asset and one column per period; each row is averaged before
            // weighting.
            double[] expected = expectedReturns(returns);
            double result = 0.0;
            for (int i = 0; i < weights.length; i++) {
                result += weights[i] * expected[i];
            }
            return result;
        }

        public double marketPortfolioExpectedReturn(double[][] A, double[] r, double riskFreeRate, double minVar) {
            // Chooses among the calculated frontier points only, with no interpolation. A
            // zero-risk point gives an infinite or NaN ratio.
            double[] efficientFrontierPortfolioRisks = getEfficientFrontierPortfolioRisks(A);
            double[] efficientFrontierExpectedReturns = getEfficientFrontierExpectedReturns();
            double[] sharpeRatios = new double[efficientFrontierPortfolioRisks.length];
            for (int i = 0; i < efficientFrontierPortfolioRisks.length; i++) {
                sharpeRatios[i] = (efficientFrontierExpectedReturns[i] - riskFreeRate) / efficientFrontierPortfolioRisks[i];
            }
            // maximum keeps the first of equal ratios. Risks and returns both hold n_interp
            // entries, so the index maps one to one.
            return efficientFrontierExpectedReturns[maximum(sharpeRatios)];
        }

        public double marketPortfolioRisk(double[] weights, double[][] A) {
            return portfolioRisk(weights, A);
        }

        public double marketPortfolioRisk(double[][] A, double[] r, double riskFreeRate, double minVar) {
            // Same selection as marketPortfolioExpectedReturn, returning the risk instead.
            double[] efficientFrontierPortfolioRisks = getEfficientFrontierPortfolioRisks(A);
            double[] efficientFrontierExpectedReturns = getEfficientFrontierExpectedReturns();
            double[] sharpeRatios = new double[efficientFrontierPortfolioRisks.length];
            for (int i = 0; i < efficientFrontierPortfolioRisks.length; i++) {
                sharpeRatios[i] = (efficientFrontierExpectedReturns[i] - riskFreeRate) / efficientFrontierPortfolioRisks[i];
            }
            return efficientFrontierPortfolioRisks[maximum(sharpeRatios)];
        }

        public double weightCML(double expectedReturn, double marketPortfolioExpectedReturn, double riskFreeRate) {
            // (0.08 - 0.04) / (0.12 - 0.04) = 0.5. A market return equal to the risk-free rate
            // divides by zero.
            return (expectedReturn - riskFreeRate) / (marketPortfolioExpectedReturn - riskFreeRate);
        }

        public double returnCML(double m1, double m2, double marketPortfolioExpectedReturn, double riskFreeRate) {
            // m1 = 0.1, m2 = 0.2, market 0.12 and risk-free 0.04 give 0.5·0.08 + 0.04 = 0.08.
            return m1 / m2 * (marketPortfolioExpectedReturn - riskFreeRate) + riskFreeRate;
        }

        public double riskCML(double expectedReturn, double marketPortfolioExpectedReturn, double riskFreeRate, double m2) {
            // With the figures above, 0.5·0.2 = 0.1.
            return weightCML(expectedReturn, marketPortfolioExpectedReturn, riskFreeRate) * m2;
        }

        public double weight2Risk(double m1, double m2) {
            return m1 * m2;
        }

        public void setUtilityFunctionInterp(double[] utility, double[] returns) {
            utilityFunction = new UtilityFunction(returns, utility);
        }

        public double[] optimalPortfolioMaxExpected(double eRmin, double eRmax, double[][] A)
                throws EfficientFrontierNotCalculatedException {
            if (utilityFunction == null) {
                throw new PortfolioException("No utility function has been set.");
            }
            // ENTRIES + 1 evenly spaced returns are compared; U'' is a central difference over
            // one spacing.
            double h = (eRmax - eRmin) / ENTRIES;
            double best = eRmin;
            double bestUtility = Double.NEGATIVE_INFINITY;
            for (int i = 0; i <= ENTRIES; i++) {
                double mu = Math.min(eRmin + i * h, eRmax);
                double sigma = portfolioRisk(efficientFrontier_Internal(mu, A.length), A);
                double u = utilityFunction.f(mu);
                double u2 = (utilityFunction.f(mu + h) - 2.0 * u + utilityFunction.f(mu - h)) / (h * h);
                double expectedUtility = u + u2 * sigma * sigma / 2.0;
                if (expectedUtility > bestUtility) {
                    bestUtility = expectedUtility;
                    best = mu;
                }
            }
            return efficientFrontier(best, A.length);
        }

        public double betaCoeff(double[] asset, double[] market) {
            // Uses population moments: asset {2, 4} and market {1, 2} give covariance 0.5,
            // variance 0.25 and beta 2. A constant market series gives 0/0 = NaN.
            return covariance(asset, market) / variance(market);
        }

        public double characteristicLine(double alpha, double beta, double marketReturn) {
            // alpha 0.01, beta 1.2 and market 0.05 give 0.07.
            return alpha + beta * marketReturn;
        }

        public double securityMarketLine(double riskFreeRate, double beta, double marketReturn) {
            // Risk-free 0.03, beta 1.5 and market 0.08 give 0.03 + 0.05·1.5 = 0.105.
            return riskFreeRate + (marketReturn - riskFreeRate) * beta;
        }

        public double maxFrontierReturn(double[] r) {
            return portfolioReturn(maxFrontierReturnWeights(r), r);
        }

        /**
         * Greedily gives the remaining weight to the assets with the highest returns.
         */
        public double[] maxFrontierReturnWeights(double[] r) {
            if (r == null) {
                throw new IllegalArgumentException("The given array of expected returns is null.");
            }
            // Every asset starts at its lower bound, and remaining is what is left to reach 1. In
            // order of falling return, each asset takes as much of the rest as its upper bound
            // allows. Returns {0.1, 0.2, 0.05} with bounds 0 to 0.5 give weights 0.5, 0.5, 0 and a
            // return of 0.15.
            int length = r.length;
            validateConstraints(length);
            double[] weights = new double[length];
            double remaining = 1.0;
            for (int i = 0; i < length; i++) {
                remaining -= lower_bounds[i];
                // -1 marks an asset not yet assigned; validated bounds never yield a negative
                // weight.
                weights[i] = -1.0;
            }
            int best = 0;
            for (int k = 0; k < length; k++) {
                double bestReturn = -1.0;
                for (int j = 0; j < length; j++) {
                    if (weights[j] < 0.0 && r[j] > bestReturn) {
                        bestReturn = r[j];
                        best = j;
                    }
                }
                if (remaining > 0.0) {
                    // The asset takes lower + remaining if that stays below its upper bound,
                    // otherwise its upper bound.
                    if (remaining + lower_bounds[best] < upper_bounds[best]) {
                        weights[best] = remaining + lower_bounds[best];
                    } else {
                        weights[best] = upper_bounds[best];
                    }
                    remaining -= weights[best] - lower_bounds[best];
                } else {
                    // Once nothing remains, every later asset stays at its lower bound.
                    weights[best] = lower_bounds[best];
                }
            }
            return weights;
        }

        public double minFrontierReturn(double[] r) {
            return portfolioReturn(minFrontierReturnWeights(r), r);
        }

        public double minFrontierWithConstraintsReturn(double[][] A, double[] r, double precision) {
            double maxFrontierReturn = maxFrontierReturn(r);
            double minFrontierReturn = minFrontierReturn(r);
            double result;
            // The greedy lowest-return weights may break additional constraints. If the solver
            // fails there, the lower end is found by bisection.
            if (solveQuadratic(A, r, minFrontierReturn, precision) != null) {
                result = minFrontierReturn;
            } else {
                System.out.println("Start seraching for the left limit ");
                result = searchLeftLimit(A, r, precision, minFrontierReturn, maxFrontierReturn);
            }
            return result;
        }

        public double maxFrontierWithConstraintsReturn(double[][] A, double[] r, double precision) {
            double maxFrontierReturn = maxFrontierReturn(r);
            double minFrontierReturn = minFrontierReturn(r);
            double result;
            if (solveQuadratic(A, r, maxFrontierReturn, precision) != null) {
                result = maxFrontierReturn;
            } else {
                System.out.println("Start searching for the right limit ");
                result = searchRightLimit(A, r, precision, minFrontierReturn, maxFrontierReturn);
            }
            return result;
        }

        /**
         * Bisects for the highest expected return for which the quadratic problem is solvable.
         */
        private double searchRightLimit(double[][] A, double[] r, double precision, double lower, double upper) {
            // An unsolvable midpoint continues in the lower half and a solvable one in the upper
            // half. The search stops once a solvable midpoint is within precision of upper. A
            // range of 0.1 with precision 1e-6 takes about 17 halvings.
            double middle = (upper + lower) / 2.0;
            double searchRightLimit;
            if (solveQuadratic(A, r, middle, precision) == null) {
                System.out.println("RightLimit:Search left: Interval [" + lower + "," + middle + "]");
                searchRightLimit = searchRightLimit(A, r, precision, lower, middle);
            } else if (upper - middle < precision) {
                searchRightLimit = middle;
            } else {
                System.out.println("RightLimit:Search right: Interval [" + middle + "," + upper + "]");
                searchRightLimit = searchRightLimit(A, r, precision, middle, upper);
            }
            return searchRightLimit;
        }

        /**
         * Bisects for the lowest expected return for which the quadratic problem is solvable.
         */
        private double searchLeftLimit(double[][] A, double[] r, double precision, double lower, double upper) {
            // Mirror of searchRightLimit, where an unsolvable midpoint moves the search right.
            double middle = (upper + lower) / 2.0;
            double searchLeftLimit;
            if (solveQuadratic(A, r, middle, precision) == null) {
                System.out.println("LeftLimit:Search Right: Interval [" + middle + "," + upper + "]");
                searchLeftLimit = searchLeftLimit(A, r, precision, middle, upper);
            } else if (middle - lower < precision) {
                searchLeftLimit = middle;
            } else {
                System.out.println("LeftLimit:Search left: Interval [" + lower + "," + middle + "]");
                searchLeftLimit = searchLeftLimit(A, r, precision, lower, middle);
            }
            return searchLeftLimit;
        }

        /**
         * Greedily gives the remaining weight to the assets with the lowest returns.
         */
        public double[] minFrontierReturnWeights(double[] r) {
            if (r == null) {
                throw new IllegalArgumentException("The given array of expected returns is null.");
            }
            int length = r.length;
            validateConstraints(length);
            double[] weights = new double[length];
            double remaining = 1.0;
            for (int i = 0; i < length; i++) {
                remaining -= lower_bounds[i];
                weights[i] = -1.0;
            }
            int best = 0;
            // Mirror of maxFrontierReturnWeights that fills the lowest returns first. bestReturn
            // == -1.0 stands for nothing picked yet in this round.
            for (int k = 0; k < length; k++) {
                double bestReturn = -1.0;
                for (int j = 0; j < length; j++) {
                    if (weights[j] < 0.0 && (bestReturn == -1.0 || r[j] < bestReturn)) {
                        bestReturn = r[j];
                        best = j;
                    }
                }
                if (remaining > 0.0) {
                    if (remaining + lower_bounds[best] < upper_bounds[best]) {
                        weights[best] = remaining + lower_bounds[best];
                    } else {
                        weights[best] = upper_bounds[best];
                    }
                    remaining -= weights[best] - lower_bounds[best];
                } else {
                    weights[best] = lower_bounds[best];
                }
            }
            return weights;
        }

        /**
         * Index of the largest element.
         */
        int maximum(double[] values) {
            // Returns the first index of the largest value. Ties keep the earlier index, NaN never
            // replaces the current choice, and an empty array yields 0.
            int index = 0;
            for (int i = 0; i < values.length; i++) {
                if (values[i] > values[index]) {
                    index = i;
                }
            }
            return index;
        }

        private double INF = 1e300;

        /**
         * Tolerance used when snapping weights back onto their bounds.
         */
        private double sqrtOfPrecision = 0.001;

        /**
         * Expected returns of the efficient frontier points (1-based).
         */
        private double[] efficient_frontier_x;

        /**
         * Asset weights of the efficient frontier points, one row per asset except the last (1-based).
         */
        private double[][] efficient_frontier_y;

        /**
         * Spline second derivatives of the efficient frontier weights.
         */
        private double[][] interpolate = null;

        /**
         * Number of frontier points, held at indices 1..n_interp of efficient_frontier_x.
         */
        private int n_interp;

        /**
         * Set by setConstraints and never cleared, so default bounds are not filled in after that.
         */
        private boolean manuallySetConstraints = false;

        /**
         * lower bounds of the stocks in the portfolio.
         */
        private double[] lower_bounds = null;

        /**
         * upper bounds of the stocks in the portfolio.
         */
        private double[] upper_bounds = null;

        /**
         * expected returns to be stored for reuse without recalculating them
         */
        private double[] storedExpectedReturns = null;

        /**
         * Rows of the additional inequality constraints on the asset weights.
         */
        private double[][] additional_inequality_constraints = null;

        /**
         * Rows of the additional equality constraints on the asset weights.
         */
        private double[][] additional_equality_constraints = null;

        /**
         * Limits of the additional inequality constraints, one per row.
         */
        private double[] additional_limits = null;

        /**
         * Levels of the additional equality constraints, one per row.
         */
        private double[] additional_levels = null;

        /**
         * A corresponding flag which shows that the additional inequality constraints
         * have been set
         */
        private boolean additional_set_inequality_constraints = false;
        
        /**
         * A corresponding flag which shows that the additional equality constraints
         * have been set
         */
        private boolean additional_set_equality_constraints = false;

        /**
         * Efficient frontier points found while additional constraints are set.
         */
        private double[] x_efficient_frontier_with_constraints = null;
        private double[][] y_efficient_frontier_with_constraints = null;


        /**
         * Representation of a utility function.
         */
        public class UtilityFunction implements Serializable {
            final int INTERPOLATE = 0;
            final int POLYNOM     = 1;
            int     mode;
            int     size;
            double[] utility_x;
            double[] utility_y;
            double[] coefficients;

            /**
             * Construction with certain utility function
             * @param x given x-quantities
             * @param y given y-quantities
             */
            public UtilityFunction(double[] x, double[] y) {
                // Points move to indices 1..length for spline and splint, so y needs at least
                // x.length entries.
                int length = x.length;
                utility_x = new double[length+1];
                System.arraycopy(x, 0, utility_x, 1, length);
                utility_y = new double[length+1];
                System.arraycopy(y, 0, utility_y, 1, length);

                size = length;

                mode = INTERPOLATE;

                // The 0.0 end values select zero end slopes, not natural ends.
                coefficients = spline(utility_x, utility_y, length, 0.0, 0.0);
            }

            /**
             * Construction with certain polynoms.
             * @param coeffs coefficients of the utility function stored in an array of doubles.
             */
            public UtilityFunction(double[] coeffs) {
                // coeffs[0] is the constant term and coeffs[k] multiplies x^k. {1, 2, 3} at x = 2
                // gives 1 + 4 + 12 = 17.
                int length = coeffs.length - 1;

                coefficients = new double[length+1];
                System.arraycopy(coeffs, 0, coefficients, 0, length+1);

                size = length;

                mode = POLYNOM;
            }

            /**
             * calculate a certain function value
             * @param x the argument
             * @return the function value
             */
            double f(double x) {
                    double result = 0.0;
                    int    i,j;
                    double xx;

                    switch(mode) {
                            case INTERPOLATE:
                                    return splint(utility_x, utility_y, coefficients, size, x);

                            case POLYNOM:
                                    for(i=0; i<=size; i++) {
                                            xx=1.0;
                                            for(j=1; j<=i; j++) xx *= x;
                                            result += coefficients[i] * xx;
                                    }
                                    return result;
                    }
                    return result;
            }
        }

    
        /**
         * Minimum risk weights for the given expected return, found by gradient projection.
         */
        private double[] minRisk(double efficientFrontierReturn, double[][] mx, double[] Returns,
                int size, double[] lo, double[] hi, double precision, boolean flag) throws NoSolutionException {

            // ndim is the number of free weights; with 3 assets two weights are searched and the
            // third is derived from them.
            int ndim = size-1;
            // portfolio variance as a function of the first size-1 weights; the last weight is 1 minus their sum
            class CostFunction implements Gradient {
                private double[][] mx;
                private int dimension;
                double k1 = 100000.0;
                double k2 = 10000000000.0;

                public CostFunction(int dim, double[][] mx) {
                    this.mx = mx;
                    this.dimension = dim;
                }

                public int getNoDimensions() {
                    return dimension;
                }

                /**
                 * For two assets, with x = w0 and w1 = 1 - x, the value is C00·x² + 2·C01·x·(1 -
                 * x) + C11·(1 - x)². That is the portfolio variance with the last weight
                 * substituted.
                 */
                public double getValueAtVector(double[] x) {
                    double result = 0.0;

                    double sum = 1.0;
                    int i, j;

                    for(i=0; i<=ndim-1; i++) {
                        for (j=0; j<=ndim-1; j++) {
                            result += mx[i][j] * x[i] * x[j];
                        }
                    }

                    for(j=0; j<=ndim-1; j++) sum -= x[j];

                    for(i=0; i<=ndim-1; i++) {
                       result += 2.0 * mx[i][ndim] * x[i] * sum;
                    }

                    result += mx[ndim][ndim] * sum * sum;

                    return result;
                }

                /**
                 * For two assets this gives 2·((C00 - 2·C01 + C11)·x + C01 - C11), the derivative
                 * of the expression above. mx[j][i] and mx[i][j] are used interchangeably, so the
                 * matrix is taken as symmetric.
                 */
                public double[] getGradientAtVector(double[] x) {
                    double[] result = new double[dimension];
                    int i,j;
                    double sum, sum1;

                    for(i=0; i<=ndim-1; i++) {
                        sum = 0.0;
                        sum1 = 1.0;
                        for(j=0; j<=ndim-1; j++) {
                            sum += ( mx[j][i] - mx[j][ndim] -mx[i][ndim] + mx[ndim][ndim] ) * x[j];
                            sum1 -= x[j];
                        }
                        result[i] = 2.0 * (sum - mx[ndim][ndim] + mx[i][ndim]); 
                    }
                    return result;
                }
            }
            CostFunction cost = new CostFunction(ndim, mx);

            double[] point = new double[size];

            // A and V hold 4 + ndim rows: rows 0 to 3 plus at most one upper-bound row per free
            // weight. iRow ends as the number actually used.
            double[][]  A  = new double[4+ndim][ndim];
            double[]    V  = new double[4+ndim];
            int[]       bA = new int[ndim];

            // Limits:
            double[] dBoundLo = new double[ndim];

            double sqrtPrecision1 = Math.sqrt(precision), sqrtPrecision2 = Math.sqrt(precision);
            int iter;

            // sfu and sfl are the greedy highest- and lowest-return weights under the bounds.
            // Their returns eu and el limit which targets can be reached at all.
            double[] sfu = this.maxFrontierReturnWeights(Returns);

            double eu = this.portfolioReturn(sfu, Returns);
            double[] sfl = this.minFrontierReturnWeights(Returns);
            double el = this.portfolioReturn(sfl, Returns);
            // sf is the same array as sfu, not a copy. rosen_linear writes its solution into sf,
            // and that array is returned.
            double[] sf = sfu;

            if (el > efficientFrontierReturn) { // the lowest possible return is already above the requested one
                throw new NoSolutionException("The given value of the expected return is less than the lower bound of the expected return of the Efficient Frontier. Either lower the lower-bound constraints or increase the value of the given expected return.");
            }

            if (eu < efficientFrontierReturn) { // the highest possible return is below the requested one
                throw new NoSolutionException("The given value of the expected return is greater than the upper bound of the expected return of the Efficient Frontier. Either increase the upper-bound constraints or lower the value of the given expected return ("+ eu +" < "+ efficientFrontierReturn +")."); 
            }

            // A target within precision of either end returns the greedy weights as they stand,
            // with no variance minimisation.
            if (efficientFrontierReturn-precision <= el) { // requested return is at the lower end
                return sfl;
            }

            if (efficientFrontierReturn+precision >= eu) { // requested return is at the upper end
                return sfu;
            }

            // Start from the maximum-return weights.
            for( iter = 0; iter < size; iter++) {
                // The start point copies all size weights, but only the first ndim go to the
                // optimiser.
                point[iter] = sf[iter];
            }

            // How many stockweights at the lowest and at the upper bound?

            int lu = 0;
            // lu and ll count assets sitting exactly on their upper or lower bound in the start
            // weights. Assets with equal bounds are left out because they cannot move.
            int ll = 0;
            for( iter = 0; iter < size; iter++) {
                if (sf[iter] == hi[iter]) {
                    if (hi[iter] > lo[iter]) {
                        // Each step is capped at half the width of the tightest bound interval, so
                        // a weight moved off one bound cannot pass the other. Bounds 0.2 and
                        // 0.2005 cap the step at 0.00025.
                        if ((hi[iter] - lo[iter])/2 < sqrtPrecision1) sqrtPrecision1 = (hi[iter] - lo[iter])/2;
                        lu++;
                    }
                }
                else if (sf[iter] == lo[iter] && hi[iter] > lo[iter]) {
                    if ((hi[iter] - lo[iter])/2 < sqrtPrecision2 ) sqrtPrecision2 = (hi[iter] - lo[iter])/2;
                    ll++;
                }
            }

            // Balance the steps away from the upper and the lower bounds.

            double sfu2 = sqrtPrecision2*ll/lu;
            double sfu3 = sqrtPrecision1*lu/ll;

            // The two steps are balanced so that lu·step1 = ll·step2, which keeps the total at 1
            // when lu weights go down and ll weights go up. With lu = 1, ll = 2 and both steps at
            // 0.001, step2 becomes 0.0005.
            if (sfu2 <= sqrtPrecision1) sqrtPrecision1 = sfu2;
            else sqrtPrecision2 = sfu3;

            double movedReturn;
            // The retry floor is the square of the balanced lower step. With step2 = 0.001 the
            // floor is 1e-6, so at most three moves are tried: 0.001, 0.0001 and 0.00001.
            double dVMin = sqrtPrecision2*sqrtPrecision2;
            // move the weights off their bounds until the return drops to the requested one
            do {
                for( iter = 0; iter < size; iter++) {
                    if (sf[iter] == hi[iter])
                        point[iter]=sf[iter]-sqrtPrecision1;
                    else if (sf[iter]==lo[iter])
                             point[iter]=sf[iter]+sqrtPrecision2;
                }

                // The loop stops once the moved weights still return at least the target. Each
                // retry divides both steps by 10, since moving off the greedy maximum lowers the
                // return.
                movedReturn = portfolioReturn(point, Returns);
                sqrtPrecision1 *= 0.1;
                sqrtPrecision2 *= 0.1;
            }
            while ((efficientFrontierReturn>movedReturn) && (sqrtPrecision2>dVMin));

            // If even the smallest move falls below the target, the start goes back to the unmoved
            // greedy weights.
            if (efficientFrontierReturn>movedReturn) {
                for( iter = 0; iter < size; iter++) {
                    point[iter]=sf[iter];
                }
            }

            // These are the simple lower bounds for the free weights; a negative lower bound is
            // lifted to 0.
            for( iter = 0; iter <= ndim-1; iter++) {
                dBoundLo  [iter] = Math.max(0.0, lo[iter]);

                bA[iter] = iter;
                // Row 0 reads -(w0 + ... + w_{n-2}) >= lo_last - 1, which keeps the derived last
                // weight at or above its lower bound.
                A[0][iter] =-1.0;
                // Row 1 carries the return target on the free weights relative to the last asset.
                // flag swaps both sides, turning "at least" into "at most". With flag false, it
                // reads r·w >= target.
                if (!flag) A[1][iter] = Returns[iter] -Returns[size-1];
                else A[1][iter] = Returns[size-1] -Returns[iter];
            }
            V[0] =  lo[size-1] -1.0;
            if (!flag) V[1] = (efficientFrontierReturn-Returns[size-1]);
            else V[1] = -(efficientFrontierReturn-Returns[size-1]);

            double dRoundoff = 1.0e-7;    

            // Row 3 reads w0 + ... + w_{n-2} >= 1 - hi_last, which keeps the derived last weight
            // at or below its upper bound. Later rows cap each free weight as -w_i >= -min(1,
            // hi_i).
            int iRow=3;
            for( iter = 0; iter < ndim; iter++)
                A[iRow][iter]=1.0;
            V[iRow]= 1.0-hi[size-1];
            iRow++;
            // Upper bounds within 1e-7 of 1 get no row. With non-negative lower bounds, row 0
            // already keeps every free weight at or below 1.
            for( iter = 0; iter <= ndim-1; iter++)
                if(Math.abs(hi[iter]-1.0)>dRoundoff)
                {
                    A [iRow][iter]=-1;
                    V[iRow]= -Math.min( 1.0, hi[iter]);
                    iRow++;
                }

            // Minimises the variance (sign 1.0) over the ndim free weights, starting from point.
            // The result overwrites the first ndim entries of sf.
            rosen_linear(1.0, sf, point, cost, A, V, ndim, iRow, bA, dBoundLo, ndim, precision);

            // The last weight is rebuilt as 1 minus the free weights, so the returned array sums
            // to 1 up to round-off.
            sf[size-1]= 1.0; 

            for( iter = 0; iter <= ndim-1; iter++) 
                sf[size-1]= sf[size-1]-sf[iter];

            return sf;
        }
    
    
        /**
         * Unchecked, so it passes through methods that do not declare it.
         */
        static class MultiDimensionalException extends RuntimeException {
            public MultiDimensionalException() {
                super();
            }

            public MultiDimensionalException(String s) {
                super(s);
            }
        }

        /**
         * An infinite step bound means no constraint blocks the step.
         */
        private double ROSEN_INF = Double.POSITIVE_INFINITY;

        /**
         * Compares two doubles with a relative tolerance.
         */
        private int doubleCmp(double x, double y) {
            // Values count as equal when the gap is at most 1e-14 times the smaller magnitude. 1.0
            // and 1.0 + 1e-15 are equal; 1.0 and 1.0 + 1e-13 are not.
            int result = 0;
            double eps = 1e-14;
            double dist = Math.abs(x-y);
            double divisor = Math.min(Math.abs(x), Math.abs(y));

            // If either value is 0 the tolerance is Double.MIN_VALUE, so 0 matches only 0 or the
            // smallest subnormal.
            if(divisor==0.0) divisor = Double.MIN_VALUE;
            else divisor *= eps;

            if(dist<=divisor) result = 0;
            else if( x < y ) result = -1;
            else result = 1;
           
            return(result);
        }

        /**
         * Compares two doubles on the first n bits of their aligned mantissas.
         */
        private int bitWiseDoubleCompare(double r1, double r2, int n) {
           // NaN and infinite values fall back to Double.compare.
           if(Double.isNaN(r1) || Double.isInfinite(r1)
            || Double.isNaN(r2) || Double.isInfinite(r2))
              return(Double.compare(r1, r2));

           long l1 = Double.doubleToLongBits(r1);
           long l2 = Double.doubleToLongBits(r2);

           int exp1 = (int)((l1&0x7FF0000000000000L) >> 52)-1024;
           int exp2 = (int)((l2&0x7FF0000000000000L) >> 52)-1024;

           long mantissa1 = l1&0xFFFFFFFFFFFFFL;
           long mantissa2 = l2&0xFFFFFFFFFFFFFL;

           int shift = Math.abs(exp1-exp2);
           // Exponents more than 52 apart fall back to Double.compare.
           if(shift>52)
              return(Double.compare(r1,r2));
           if(exp1>exp2) {
              mantissa1 = mantissa1>>shift;
           }
           else {
              mantissa2 = mantissa2>>shift;
           }
           // n is the number of leading mantissa bits kept and must lie in 0..52 for these shifts.
           mantissa1 = mantissa1>>(52-n);
           mantissa2 = mantissa2>>(52-n);

           if(mantissa1==mantissa2)
              return(0);
           else if(mantissa1>mantissa2)
              return(1);
           else
              return(-1);
        }
        
        /**
         * Calculate the scalar product of two vectors
         * @param v1 vector 1
         * @param v2 vector 2
         * @param dim dimension
         * @return the scalar product
         */
        private double scalarProduct(double[] v1, double[] v2, int dim) {
            double ret=0.0;
            int i;
            for(i=0;i<=dim-1;i++)
                ret+=v1[i]*v2[i];
            return ret;
        }

        /**
         * Solve the linear equation m*x=r using a QR decomposition (rows >= columns)
         * or an LQ decomposition (rows < columns). m and r are overwritten.
         */
        private void pseudoSolveLinearSystem(double[] x, double[][] m, double[] r, int rows, int columns, double eps)
        {
            // Solves m·x = r with Givens rotations, overwriting m and r. With rows >= columns it
            // is a QR least-squares solve with back-substitution. With fewer rows it rotates
            // columns (LQ) and builds x from the rotated basis. A zero pivot after rotation gives
            // infinite or NaN entries.
            if(rows>=columns) { // only QR decomposition
                int l,i,j,lMax;
                // For a square matrix the last column has no rows left below its diagonal, so
                // rotations stop at column rows-2.
                if(rows==columns)
                    lMax=rows-2;
                else
                    lMax=columns-1;
                for ( l=0; l<=lMax;l++) {
                    for ( i=l+1;i<=rows-1;i++) {
                        double c,s,h,tau;
                        tau=m[l][l]*m[l][l]+m[i][l]*m[i][l];
                        // A zero below the diagonal needs no rotation, so c = 1 and s = 0.
                        if(m[i][l]==0.0) {
                            c=1.0;
                            s=0.0;
                            h=m[l][l] ;
                        }
                        else {
                            h=Math.sqrt(tau);
                            c=m[l][l]/h;
                            s=m[i][l]/h;
                        }
                        m[l][l]=h;
                        m[i][l]=0.0;
                        for ( j=l+1;j<=columns-1;j++) {
                            tau=m[l][j];
                            m[l][j]=c*m[l][j]+s*m[i][j];
                            m[i][j]=-s*tau+c*m[i][j];
                        }
                        tau=r[l];
                        r[l]=c*r[l]+s*r[i];
                        r[i]=-s*tau+c*r[i];
                    }
                }
                // Back-substitution uses the top square part only; the extra rows of a tall system
                // end up holding the residual.
                for ( j=columns-1;j>=0;j--) {
                    x[j]=r[j]/m[j][j];
                    for ( i=0;i<=j-1;i++)
                        r[i]=r[i]-x[j]*m[i][j];
                }
            }
            else // only LQ decomposition
            {
                int l,i,j;
                double tmp,c,s,h;
                // q starts as the identity and collects the column rotations, so x = qᵀ·b at the
                // end.
                double[][] q=new double[columns][columns];
                double[] b=new double[columns];

                for(i=0;i<=columns-1;i++)
                    for(j=0;j<=columns-1;j++)
                        if(i==j)
                            q[i][j]=1.0;
                        else
                            q[i][j]=0.0;
                for(l=0;l<=rows-1;l++) {
                    for(j=l+1;j<=columns-1;j++) {
                        h=Math.sqrt(m[l][l]*m[l][l]+m[l][j]*m[l][j]);
                        c=m[l][l]/h;
                        s=m[l][j]/h;
                        m[l][l]=h;
                        m[l][j]=0.0;
                        for(i=l+1;i<=rows-1;i++) {
                            tmp=m[i][l];
                            m[i][l]=c*m[i][l]+s*m[i][j];
                            m[i][j]=-s*tmp+c*m[i][j];
                        }
                        for(i=0;i<=columns-1;i++) {
                            tmp=q[l][i];
                            q[l][i]=c*q[l][i]+s*q[j][i];
                            q[j][i]=-s*tmp+c*q[j][i];
                        }
                    }
                }
                // Forward substitution on the lower-triangular m. Entries of b past rows stay 0,
                // which yields the minimum-norm solution.
                for(i=0;i<=rows-1;i++) {
                    b[i]=r[i]/m[i][i];
                    for(j=i+1;j<=rows-1;j++) {
                            r[j]-=b[i]*m[j][i];
                    }
                }
                for(i=rows+1;i<=columns-1;i++)
                    b[i]=0.0;
                for(i=0;i<=columns-1;i++) {
                    x[i]=0.0;
                    for(j=0;j<=columns-1;j++)
                        x[i]+=q[j][i]*b[j];
                }
            }
        }

        /**
         * Minimizes sign*function under the linear constraints constraints*x >= limits
         * and the simple lower bounds x[boundIndex[k]] >= bounds[k], using Rosen's gradient
         * projection method.
         *
         * @param sign factor applied to the function values and gradients
         * @param x receives the solution
         * @param start feasible start point
         * @param function cost function
         * @param constraints rows of the general constraints
         * @param limits right hand sides of the general constraints
         * @param n number of dimensions
         * @param m number of general constraints
         * @param boundIndex coordinates having a simple lower bound
         * @param bounds the simple lower bounds
         * @param nBounds number of simple lower bounds
         * @param eps precision
         * @return the function value at the solution
         */
        private double rosen_linear(double sign, double[] x, double[] start, Gradient function, 
                double[][] constraints, double[] limits, int n, int m, int[] boundIndex, double[] bounds, 
                int nBounds, double eps) throws MultiDimensionalException {
            double[] gradient = new double[n];
            double[] direction = new double[n];
            double[] multipliers = new double[nBounds+m];
            double[] step = new double[n];
            double[] trial = new double[n];
            double[] ratios = new double[m+nBounds];
            double[][] normals = new double[m][n];
            double[][] projected = new double[m][n];
            int[] blocking = new int[m+nBounds];
            boolean[] active = new boolean[m+nBounds];

            // The start point must already satisfy every general row and simple bound; otherwise
            // MultiDimensionalException is thrown before any step.
            for (int r = 0; r < m; r++) {
                double sum = 0.0;
                for (int j = 0; j < n; j++)
                    sum += start[j]*constraints[r][j];
                if (sum < limits[r])
                    throw new MultiDimensionalException("The given initial point does not satisfy general constraint no. " + (r+1) + " (" + sum + " < " + limits[r] + ")");
            }

            for (int b = 0; b < nBounds; b++) {
                int index = boundIndex[b];
                if (start[index] < bounds[b])
                    throw new MultiDimensionalException("The value of coordinate no. " + (index+1) + " of the initial point does not satisfy its simple lower bound constraint(" + start[index] + " < " + bounds[b] + ").");
            }

            // normals are unit-length copies of the constraint rows, because projection assumes
            // unit vectors.
            for (int r = 0; r < m; r++) {
                double sum = 0.0;
                for (int j = 0; j < n; j++)
                    sum += constraints[r][j]*constraints[r][j];
                double norm = Math.sqrt(sum);
                for (int j = 0; j < n; j++)
                    normals[r][j] = constraints[r][j]/norm;
            }

            // A constraint the start lies on is active where the descent direction leaves it.
            try {
                gradient = amplifyVector(sign, function.getGradientAtVector(start));
            } catch(Exception e) {}
            for (int b = 0; b < nBounds; b++) {
                int index = boundIndex[b];
                if (doubleCmp(start[index], bounds[b]) == 0) {
                    if (gradient[index] > 0.0)
                        active[b] = true;
                    else
                        active[b] = false;
                }
            }

            for (int r = 0; r < m; r++) {
                double sum = 0.0;
                for (int j = 0; j < n; j++)
                    sum += constraints[r][j]*start[j];
                if (doubleCmp(sum, limits[r]) == 0) {
                    if (scalarProduct(gradient, normals[r], n) > 0.0)
                        active[nBounds+r] = true;
                    else
                        active[nBounds+r] = false;
                }
            }

            for (int j = 0; j < n; j++)
                x[j] = start[j];

            double sqrteps = Math.sqrt(eps);

            // Main Loop
            while (true) {
                boolean stepTaken = false;
                try {
                    // amplifyVector scales the gradient array in place by sign, so with sign -1
                    // the method maximises.
                    gradient = amplifyVector(sign, function.getGradientAtVector(x));
                } catch(Exception e) {}

                while (!stepTaken) {
                    // project the negative gradient onto the active constraints
                    for (int j = 0; j < n; j++) direction[j] = -gradient[j];

                    // projected restarts from the unit normals on every pass, because the
                    // orthogonalisation below overwrites it.
                    for (int r = 0; r < m; r++)
                        for (int j = 0; j < n; j++)
                            projected[r][j] = normals[r][j];

                    // An active simple bound freezes its coordinate: the direction gets 0 there.
                    // Component b of every active general normal is also cleared.
                    for (int b = 0; b < nBounds; b++)
                        if (active[b]) {
                            direction[boundIndex[b]] = 0.0;
                            for (int r = 0; r < m; r++)
                                if (active[nBounds+r])
                                    projected[r][b] = 0.0;
                        }

                    for (int r = 0; r < m; r++)
                        normalize(projected[r], n);

                    // Gram-Schmidt over the active rows in index order. Each active normal is
                    // removed from the direction and from every later active normal, which is then
                    // renormalised. This leaves the direction orthogonal to all active rows even
                    // when they are not orthogonal to each other.
                    for (int r = 0; r < m; r++)
                        if (active[nBounds+r]) {
                            projection(direction, projected[r], n);
                            for (int q = r+1; q < m; q++)
                                if (active[nBounds+q]) {
                                    projection(projected[q], projected[r], n);
                                    normalize(projected[q], n);
                                }
                        }

                    double norm2 = 0.0;
                    for (int j = 0; j < n; j++)
                        norm2 += direction[j]*direction[j];

                    try {
                        gradient = amplifyVector(sign, function.getGradientAtVector(x));
                    } catch(Exception e) {}

                    double slope = scalarProduct(gradient, direction, n);
                    // A step is taken only if the squared length of the projected direction
                    // exceeds eps and it still points downhill. Otherwise the multipliers decide
                    // whether a constraint can be released.
                    if (Math.abs(norm2) > eps && slope < 0.0) {
                        // line search along the projected direction
                        double maxAbs = 0.0;
                        double valueHigh = Double.NaN;
                        double valueLow = Double.NaN;
                        double valueMid = Double.NaN;
                        double blowUp = 5.0;
                        double maxStep = ROSEN_INF;
                        int count = 0;
                        // The step is scaled so its largest component is 1, and all step lengths t
                        // below are in those units.
                        for (int j = 0; j < n; j++)
                            step[j] = direction[j];
                        for (int j = 0; j < n; j++)
                            if (Math.abs(step[j]) > maxAbs)
                                maxAbs = Math.abs(step[j]);
                        for (int j = 0; j <= n-1; j++)
                            step[j] /= maxAbs;

                        double scale;
                        double slopeLow;
                        double slopeHigh;
                        double tLow;
                        double tHigh;
                        while (true) {
                            try {
                                valueLow = sign*function.getValueAtVector(x);
                            } catch(Exception e) {}
                            // largest step before an inactive bound is hit
                            for (int b = 0; b <= nBounds-1; b++) {
                                // Ratio test for the distance along the step until an inactive
                                // bound is reached. Only positive ratios count, and ties collect
                                // in blocking so they are activated together.
                                if (step[boundIndex[b]] != 0.0)
                                    ratios[b] = (bounds[b] - x[boundIndex[b]])/step[boundIndex[b]];
                                else
                                    ratios[b] = ROSEN_INF;
                                if (ratios[b] <= maxStep && ratios[b] > 0.0 && !active[b]) {
                                    if (ratios[b] == maxStep) count++;
                                    else count = 1;
                                    maxStep = ratios[b];
                                    blocking[count-1] = b;
                                }
                            }
                            // largest step before an inactive general constraint is hit
                            for (int r = 0; r <= m-1; r++) {
                                // The same ratio test for inactive general rows uses (limit - a·x)
                                // / (a·step). A row the step moves away from gives a non-positive
                                // ratio and cannot block.
                                double denominator = 0.0;
                                ratios[nBounds+r] = 0.0;
                                for (int j = 0; j <= n-1; j++) {
                                    ratios[nBounds+r] += constraints[r][j]*x[j];
                                    denominator += constraints[r][j]*step[j];
                                }
                                ratios[nBounds+r] = limits[r] - ratios[nBounds+r];
                                ratios[nBounds+r] /= denominator;
                                if (ratios[nBounds+r] <= maxStep && ratios[nBounds+r] > 0.0 && !active[nBounds+r]) {
                                    if (ratios[nBounds+r] == maxStep) count++;
                                    else count = 1;
                                    maxStep = ratios[nBounds+r];
                                    blocking[count-1] = nBounds+r;
                                }
                            }
                            // The first trial is at t = 1/100. If the value grows by more than
                            // blowUp (5) times |valueLow|, the step is divided by 3 and the ratio
                            // test rerun; valueLow 1 and valueHigh 7 give 6 > 5, so the step
                            // shrinks.
                            scale = 100.0;
                            double unit = 1.0;
                            for (int j = 0; j <= n-1; j++)
                                trial[j] = x[j] + unit/scale*step[j];
                            try {
                                valueHigh = sign*function.getValueAtVector(trial);
                            } catch(Exception e) {}
                            try {
                                gradient = amplifyVector(sign, function.getGradientAtVector(x));
                            } catch(Exception e) {}
                            slopeLow = scalarProduct(gradient, step, n);
                            if (slopeLow > 0.0)
                                throw new MultiDimensionalException("Internal inconsistency; check your function and gradient!");
                            try {
                                gradient = amplifyVector(sign, function.getGradientAtVector(trial));
                            } catch(Exception e) {}
                            slopeHigh = scalarProduct(gradient, step, n);
                            tLow = 0.0;
                            tHigh = 1.0/scale;
                            if (!(valueHigh - valueLow > 0.0) || !((valueHigh - valueLow)/Math.abs(valueLow) > blowUp))
                                break;
                            // the function grew too much: shorten the step
                            for (int j = 0; j <= n-1; j++)
                                step[j] /= 3.0;
                            maxStep = ROSEN_INF;
                            count = 0;
                        }

                        // widen the bracket while the function keeps decreasing
                        double factor = 2.0;
                        // Doubling phase: while the value falls and the slope is still negative,
                        // try t = 2/100, 4/100, 8/100 and so on. The last two points form the
                        // bracket [tLow, tHigh].
                        while (slopeHigh < 0.0 && valueHigh - valueLow < 0.0) {
                            tHigh = factor/scale;
                            tLow = factor/(2.0*scale);
                            for (int j = 0; j <= n-1; j++)
                                trial[j] = x[j] + factor/scale*step[j];
                            valueLow = valueHigh;
                            try {
                                valueHigh = sign*function.getValueAtVector(trial);
                            } catch(Exception e) {}
                            slopeLow = slopeHigh;
                            try {
                                gradient = amplifyVector(sign, function.getGradientAtVector(trial));
                            } catch(Exception e) {}
                            slopeHigh = scalarProduct(gradient, step, n);
                            factor *= 2.0;
                        }

                        // cubic interpolation inside the bracket
                        double t;
                        while (true) {
                            // Fits a cubic through the values and slopes at tLow and tHigh, and t
                            // is its minimiser. The loop ends when the trial value is no higher
                            // than either end; otherwise the bracket end on the same slope side is
                            // replaced.
                            double z = 3.0*(valueLow - valueHigh)/(tHigh - tLow) + slopeLow + slopeHigh;
                            double discriminant = z*z - slopeLow*slopeHigh;
                            if (discriminant < 0.0) {
                                throw new MultiDimensionalException("Internal inconsistency; check your function and gradient!");
                            }
                            double root = Math.sqrt(discriminant);
                            t = tHigh - (slopeHigh + root - z)*(tHigh - tLow)
                                    /(slopeHigh - slopeLow + 2.0*root);
                            // A non-finite t with a finite maxStep means stepping to the nearest
                            // blocking constraint.
                            if (Double.isInfinite(t) || Double.isNaN(t)) {
                                if (Double.isInfinite(maxStep) || Double.isNaN(maxStep)) {
                                    throw new MultiDimensionalException("Function seems to be unbounded; check your function and gradient!");
                                }
                                t = Double.POSITIVE_INFINITY;
                                break;
                            }
                            for (int j = 0; j <= n-1; j++)
                                trial[j] = x[j] + t*step[j];
                            try {
                                valueMid = sign*function.getValueAtVector(trial);
                            } catch(Exception e) {}
                            if (valueLow >= valueMid && valueHigh >= valueMid)
                                break;
                            try {
                                gradient = amplifyVector(sign, function.getGradientAtVector(trial));
                            } catch(Exception e) {}
                            double slopeMid = scalarProduct(gradient, step, n);
                            if (slopeMid > 0.0) {
                                tHigh = t;
                                try {
                                    valueHigh = sign*function.getValueAtVector(trial);
                                } catch(Exception e) {}
                                slopeHigh = slopeMid;
                                continue;
                            }
                            tLow = t;
                            try {
                                valueLow = sign*function.getValueAtVector(trial);
                            } catch(Exception e) {}
                            slopeLow = slopeMid;
                        }

                        // If the line minimum lies past the first blocking constraint, x stops
                        // there and the blocking constraints become active. Bound coordinates are
                        // set exactly onto their bound, and a fresh gradient is taken without
                        // counting a step.
                        if (t > maxStep) {
                            // stop at the blocking constraints and make them active
                            for (int j = 0; j <= n-1; j++)
                                x[j] += maxStep*step[j];
                            for (int k = 0; k <= count-1; k++) {
                                active[blocking[k]] = true;
                                if (blocking[k] <= nBounds-1)
                                    x[boundIndex[blocking[k]]] = bounds[blocking[k]];
                            }
                            break;
                        }
                        for (int j = 0; j < n; j++)
                            x[j] = trial[j];
                        stepTaken = true;
                        continue;
                    }

                    // no descent direction left: check the Lagrange multipliers of the active constraints
                    int activeCount = 0;
                    // At a stationary point on the active set, basis·multipliers ≈ gradient is
                    // solved, by least squares when n >= the active count. A negative multiplier
                    // means leaving that constraint lowers the function. The first such
                    // constraint, bounds before general rows, is released; if none is negative,
                    // the current value is returned.
                    boolean released = false;
                    double value = Double.NaN;
                    try {
                        value = sign*function.getValueAtVector(x);
                    } catch(Exception e) {}
                    for (int b = 0; b <= nBounds-1; b++)
                        if (active[b])
                            activeCount++;
                    for (int r = 0; r <= m-1; r++)
                        if (active[nBounds+r])
                            activeCount++;

                    // basis is n x activeCount, with one unit column per active bound and then one
                    // column per active general row. This is the same order used when reading the
                    // multipliers.
                    double[][] basis = new double[n][activeCount];
                    double[] rhs = new double[n];
                    int column = 0;
                    for (int b = 0; b <= nBounds-1; b++)
                        if (active[b]) {
                            for (int j = 0; j <= n-1; j++) {
                                if (j == boundIndex[b])
                                    basis[j][column] = 1.0;
                                else
                                    basis[j][column] = 0.0;
                            }
                            column++;
                        }
                    for (int r = 0; r <= m-1; r++)
                        if (active[nBounds+r]) {
                            for (int j = 0; j <= n-1; j++)
                                basis[j][column] = constraints[r][j];
                            column++;
                        }
                    for (int j = 0; j <= n-1; j++)
                        rhs[j] = gradient[j];

                    if (slope >= 0.0)
                        pseudoSolveLinearSystem(multipliers, basis, rhs, n, column, sqrteps*100.0);
                    else
                        pseudoSolveLinearSystem(multipliers, basis, rhs, n, column, sqrteps);

                    // release the first constraint with a negative multiplier
                    int k = 0;
                    for (int b = 0; b <= nBounds-1; b++)
                        if (active[b]) {
                            if (multipliers[k] < 0.0) {
                                active[b] = false;
                                released = true;
                                break;
                            }
                            k++;
                        }
                    if (released)
                        continue;
                    for (int r = 0; r <= m-1; r++)
                        if (active[nBounds+r]) {
                            if (multipliers[k] < 0.0) {
                                active[nBounds+r] = false;
                                released = true;
                                break;
                            }
                            k++;
                        }
                    if (!released)
                        return value;
                }
            }
        }

        /**
         * Removes from u its component along the unit vector v.
         */
        private void projection(double[] u,double[] v,int n)
        {
            // v must be unit length; otherwise the removed part is scaled by |v|².
            double alpha = scalarProduct(v,u,n);
            for(int i=0;i<=n-1;i++)
                u[i] -= alpha*v[i];
        }

        private void normalize(double[] row, int size)
        {
            double sum=0.0;
            int i;

            for(i=0;i<=size-1;i++)
                sum+=row[i]*row[i];
            // A zero row is left as it is instead of becoming NaN.
            if(sum==0.0)
                return;
            else
                sum=Math.sqrt(sum);
            for(i=0;i<=size-1;i++)
                row[i]/=sum;
        }
     
        private double[] amplifyVector(double sign, double[] vector) {
            // Scales the input array in place and returns that same array.
            double[] returned = vector;
            for (int i=0; i < vector.length; i++)
                returned[i] *= sign;

            return returned;
        }


        /**
        * Second derivatives of the cubic spline through the 1-based points (x, y).
        */
        private double[] spline(double[] x, double[] y, int n, double yp1, double ypn)  {
            // Second derivatives of a cubic spline through points 1..n, with index 0 unused. x
            // must be strictly increasing and n at least 2. A yp1 or ypn above 0.99e30 gives a
            // natural end; any other value fixes the first derivative there.
            int i,k;
            double p,qn,sig,un;

            double[] u  = new double[n+1];
            double[] y2 = new double[n+1];

            if(yp1 > 0.99e30) {
                u[1] = y2[1] = 0.0;
            } else {
                y2[1] = -0.5;
                u[1] = (3.0/(x[2]-x[1]))*((y[2]-y[1])/(x[2]-x[1])-yp1);
            }
            // Forward sweep of the tridiagonal system, with u holding the decomposed right-hand
            // side.
            for(i=2; i<=n-1; i++) {
                sig = (x[i]-x[i-1])/(x[i+1]-x[i-1]);
                p = sig*y2[i-1] + 2.0;
                y2[i] = (sig -1.0)/p;
                u[i] = (y[i+1]-y[i])/(x[i+1]-x[i]) -(y[i]-y[i-1])/(x[i]-x[i-1]);
                u[i] = (6.0*u[i]/(x[i+1]-x[i-1])-sig*u[i-1])/p;
            }
            if(ypn > 0.99e30) {
                qn = un = 0.0;
            } else {
                qn = 0.5;
                un = (3.0/(x[n]-x[n-1]))*(ypn-(y[n]-y[n-1])/(x[n]-x[n-1]));
            }
            y2[n] = (un-qn*u[n-1])/(qn*y2[n-1]+1.0);
            // Back-substitution fills y2 from n-1 down to 1.
            for(k=n-1; k>=1; k--) {
                y2[k] = y2[k]*y2[k+1] +u[k];
            }
            return y2;
        }

        /**
        * Evaluates the cubic spline at x.
        */
        private double splint(double[] xa, double[] ya, double[] y2a, int n, double x)  {
            int klo,khi,k;
            double h,b,a;

            // Bisection for the interval with xa[klo] <= x < xa[khi] over indices 1..n. An x
            // outside the table uses the end interval, so it extrapolates.
            klo=1;
            khi=n;
            while (khi-klo > 1) {
                k=(khi+klo) >> 1;
                if (xa[k] > x) khi=k;
                else klo=k;
            }
            h=xa[khi]-xa[klo];

            // Two equal neighbouring x values return 0 instead of dividing by zero.
            if (h == 0.0) return 0.0;
            a=(xa[khi]-x)/h;
            b=(x-xa[klo])/h;
            // For y = 2x at 1 and 2 with zero second derivatives, x = 1.5 gives a = b = 0.5, so
            // 0.5·2 + 0.5·4 = 3.
            return a*ya[klo]+b*ya[khi]+((a*a*a-a)*y2a[klo]
                    + (b*b*b-b)*y2a[khi])*(h*h)/6.0;
        }

        /**
        * Finds a root of the 'SimpleFunction' f between x1 and x2 with Ridders' method.
        */
        private double ridders(double x1, double x2, double precision, SimpleFunction f) throws PortfolioException {
            double f1=f.f(x1);
            double f2=f.f(x2);

            final int MAXIT=1000;
            int j;
            double ans, fm, fnew, s, xh, xl, xm, xnew;

            ans=x1;
            // Needs f(x1) and f(x2) of opposite sign. Otherwise it returns an endpoint where f is
            // exactly 0, or NaN.
            if ((f1 > 0.0 && f2 < 0.0) || (f1 < 0.0 && f2 > 0.0)) {
                    xl=x1;
                    xh=x2;
                    for (j=1;j<=MAXIT;j++) {
                            xm=0.5*(xl+xh);
                            fm=f.f(xm);
                            s=Math.sqrt(fm*fm-f1*f2);
                            if (s == 0.0) return ans;
                            xnew=xm+(xm-xl)*((f1 >= f2 ? 1.0 : -1.0)*fm/s);
                            if (Math.abs(xnew-ans) <= precision) return ans;
                            ans=xnew;
                            fnew=f.f(ans);
                            if (fnew == 0.0) return ans;
                            if (fm*fnew <= 0.0) {
                                    xl=xm;
                                    f1=fm;
                                    xh=ans;
                                    f2=fnew;
                            } else if (f1*fnew <= 0.0) {
                                    xh=ans;
                                    f2=fnew;
                            } else if (f2*fnew <= 0.0) {
                                    xl=ans;
                                    f1=fnew;
                            }
                            if (Math.abs(xh-xl) <= precision) return ans;
                    }
                    // NaN after MAXIT (1000) rounds without reaching precision.
                    return Double.NaN;
            }
            if (f1 == 0.0) return x1;
            if (f2 == 0.0) return x2;
            return Double.NaN;
        }

        /**
         * Returns value with the sign of signSource, or 0 if signSource is 0.
         */
        private double SIGN(double value, double signSource) {
            // SIGN(2, -0.5) is -2 and SIGN(2, 0) is 0.
            if (signSource < 0.0) {
                return -value;
            }
            if (signSource > 0.0) {
                return value;
            }
            return 0.0;
        }

        /**
         * Minimum variance weights for the given expected return under the bounds and the
         * additional constraints, or null if the solver finds none.
         */
        private double[] solveQuadratic(double[][] A, double[] r, double expectedReturn, double precision) throws NoSolutionException {
            QPSolverInternal solver = new QPSolverInternal();
            int equalityCount = 0;
            if (additional_set_equality_constraints) {
                equalityCount = additional_equality_constraints.length;
            }
            // weights sum up to 1 and give the expected return
            double[][] equalities = new double[2 + equalityCount][];
            // Row 1 is the r array itself, not a copy. Additional rows and levels start at index 2
            // but are counted separately, so the matrix and levels given to
            // setAssetWeightsEqualityConstraints need the same length.
            equalities[0] = new double[r.length];
            for (int i = 0; i < r.length; i++) {
                equalities[0][i] = 1.0;
            }
            equalities[1] = r;
            if (additional_set_equality_constraints) {
                for (int i = 0; i < additional_equality_constraints.length; i++) {
                    equalities[i + 2] = additional_equality_constraints[i];
                }
            }
            int levelCount = 0;
            if (additional_set_equality_constraints) {
                levelCount = additional_levels.length;
            }
            double[][] equalityLevels = new double[2 + levelCount][];
            equalityLevels[0] = new double[1];
            equalityLevels[0][0] = 1.0;
            equalityLevels[1] = new double[1];
            equalityLevels[1][0] = expectedReturn;
            if (additional_set_equality_constraints) {
                for (int i = 0; i < additional_levels.length; i++) {
                    equalityLevels[i + 2] = new double[1];
                    equalityLevels[i + 2][0] = additional_levels[i];
                }
            }
            double[][] quadratic = new double[A.length][];
            for (int i = 0; i < A.length; i++) {
                quadratic[i] = new double[A.length];
                for (int j = 0; j < A.length; j++) {
                    // The solver minimises ½·wᵀQw, so doubling the covariance makes the objective
                    // exactly the portfolio variance wᵀAw. The linear term is zero.
                    quadratic[i][j] = 2.0 * A[i][j];
                }
            }
            double[][] linear = new double[r.length][];
            for (int i = 0; i < r.length; i++) {
                linear[i] = new double[1];
                linear[i][0] = 0.0;
            }
            int inequalityCount = 0;
            if (additional_set_inequality_constraints) {
                inequalityCount = additional_inequality_constraints.length;
            }
            // -w <= -lower, w <= upper, then the additional inequalities
            double[][] inequalities = new double[2 * r.length + inequalityCount][];
            // Every bound becomes its own solver row, so the QP size and its round cap grow with
            // 2n rows. lower_bounds and upper_bounds must already be filled by
            // validateConstraints.
            for (int i = 0; i < r.length; i++) {
                inequalities[i] = new double[r.length];
                for (int j = 0; j < r.length; j++) {
                    if (i == j) {
                        inequalities[i][j] = -1.0;
                    }
                }
            }
            for (int i = r.length; i < 2 * r.length; i++) {
                inequalities[i] = new double[r.length];
                for (int j = 0; j < r.length; j++) {
                    if (i - r.length == j) {
                        inequalities[i][j] = 1.0;
                    }
                }
            }
            if (additional_set_inequality_constraints) {
                for (int i = 2 * r.length; i < 2 * r.length + additional_inequality_constraints.length; i++) {
                    inequalities[i] = additional_inequality_constraints[i - 2 * r.length];
                }
            }
            int limitCount = 0;
            if (additional_set_inequality_constraints) {
                limitCount = additional_limits.length;
            }
            double[][] inequalityLimits = new double[2 * r.length + limitCount][];
            for (int i = 0; i < r.length; i++) {
                inequalityLimits[i] = new double[1];
                inequalityLimits[i][0] = -1.0 * lower_bounds[i];
            }
            for (int i = r.length; i < 2 * r.length; i++) {
                inequalityLimits[i] = new double[1];
                inequalityLimits[i][0] = 1.0 * upper_bounds[i - r.length];
            }
            if (additional_set_inequality_constraints) {
                for (int i = 2 * r.length; i < 2 * r.length + additional_limits.length; i++) {
                    inequalityLimits[i] = new double[1];
                    inequalityLimits[i][0] = additional_limits[i - 2 * r.length];
                }
            }
            double[] solution;
            try {
                solution = solver.solve(equalities, equalityLevels, quadratic, linear, inequalities, inequalityLimits, precision);
            } catch (Exception e) {
                throw new NoSolutionException("The quadratic problem has no solution!");
            }
            // Negative entries are set to 0 in place and the weights are not rescaled, so their
            // sum can move slightly off 1. A null from the solver is passed on as null, while an
            // exception from it becomes NoSolutionException.
            if (solution != null) {
                for (int i = 0; i < solution.length; i++) {
                    if (solution[i] < 0.0) {
                        solution[i] = 0.0;
                    }
                }
                return solution;
            }
            return solution;
        }

        /**
         * Active set solver for quadratic problems with equality and inequality constraints.
         */
        private class QPSolverInternal {
            /**
             * Counts active-set rounds for this solver object; solveQuadratic makes a new
             * QPSolverInternal on every call, so the count starts at 0 each time.
             */
            int myIterCount = 0;

            /**
             * Indices of the currently active inequality constraints.
             */
            int[] myActivator = new int[0];

            Matrix mtrxAE = null;

            Matrix mtrxAI = null;

            Matrix mtrxQ = null;

            Matrix mtrxC = null;

            Matrix mtrxBE = null;

            Matrix mtrxBI = null;

            Matrix mtrxL = null;

            Matrix mtrxX = null;

            /**
             * QP constructor
             */
            public QPSolverInternal() {

            }

            /**
             * Minimises ½·xᵀQx + Cᵀx subject to AE·x = BE and AI·x <= BI. B and C are single
             * columns, given as one-element rows. Returns null when any stage fails.
             */
            public final double[] solve(double[][] AE, double[][] BE, double[][] Q,
                    double[][] C, double[][] AI, double[][] BI, double epsX) {
                this.mtrxAE = new Matrix(AE);
                this.mtrxBE = new Matrix(BE);
                this.mtrxQ = new Matrix(Q);
                this.mtrxC = new Matrix(C);
                this.mtrxAI = new Matrix(AI);
                this.mtrxBI = new Matrix(BI);
                this.mtrxX = null;
                this.mtrxL = null;

                boolean succeded = true;
                int stage = 0;
                boolean valid = false;
                boolean prelim = false;
                if (stage==0) {
                    try {
                        if (succeded && !valid) {
                            // the quadratic costs must be square and match the equalities
                            succeded=true;
                            int n = mtrxAE.getColumnDimension();
                            int qr = mtrxQ.getRowDimension();
                            int qc = mtrxQ.getColumnDimension();
                            if (!(qr == qc)) throw new Exception("The quadratic costs matrix is not square!");
                            if (!(qc == n)) throw new Exception("The quadratic costs and equalities don't match!");
                            valid = true;
                            succeded = true;
                        }
                        // The first pass solves with no inequality active, so only the equalities
                        // hold. Bound rows are brought in afterwards by needsAnotherIteration.
                        if (succeded && !prelim) {
                            myActivator = new int[0];
                            LagrangeSolver subsolver = buildSubSolver();
                            if (subsolver.solve() != null) {
                                extractSolution(subsolver);
                            } else {
                                prelim = true;
                            }
                            succeded = true;
                        }

                        // Caps the active-set rounds at 2*(1 + rows*columns) of AI. For 3 assets
                        // with only bound rows (6 x 3) that is 2*(1+18) = 38. Passing the cap
                        // throws, and solve turns that into a null result.
                        int maxIterCount = 2*(1+mtrxAI.getRowDimension()*mtrxAI.getColumnDimension());
                        while(succeded && needsAnotherIteration(epsX) && myIterCount<=maxIterCount) {
                            myIterCount++;
                            if (myIterCount>maxIterCount) {
                                throw new Exception("Too many iterations!");
                            } else {
                                succeded = performIteration();
                            }
                        }
                    }
                    catch(Exception e) {
                        // Any failure clears x and the multipliers, and solve then returns null
                        // instead of throwing. This covers the dimension checks and too many
                        // rounds.
                        mtrxX = null;
                        mtrxL = null;
                        prelim = true;
                        succeded = false;
                    }
                }

                if (succeded) {
                    Matrix X = mtrxX;
                    double[] returns = new double[X.getRowDimension()];
                    for(int i = 0; i < X.getRowDimension(); i++)
                        returns[i] = X.get(i,0);
                    return(returns);
                }

                return null;
            }

            /**
             * Builds the equality-constrained subproblem from the equalities and the active inequalities.
             */
            private LagrangeSolver buildSubSolver() {
                Matrix ctrxI = null;
                Matrix ctrxR = null;

                Matrix MATRIX = mtrxQ;
                Matrix MATRIX1 = mtrxC;
                int DIM = getDim();
                // Equality rows come first and active inequality rows follow in myActivator order.
                // The active inequalities are treated as equalities for this subproblem.
                int NUMEQ = mtrxAE != null ? mtrxAE.getRowDimension() : 0;
                int NUMINEQACTIVE = mtrxAI != null ? myActivator.length : 0;
                int NINS = NUMEQ+NUMINEQACTIVE;

                if (NUMINEQACTIVE == 0) {
                    if (NUMEQ == 0) {
                        ctrxI = new Matrix(NINS, DIM);
                        ctrxR = new Matrix(NINS, 1);
                    } else {
                        ctrxI = mtrxAE;
                        ctrxR = mtrxBE;
                    }
                } else if (NUMEQ == 0) {
                    ctrxI = mtrxAI.getMatrix(myActivator, 0, DIM-1);
                    ctrxR = mtrxBI.getMatrix(myActivator, 0, DIM-1);
                } else {
                    ctrxI = mtrxAE.mergeColumns(mtrxAI.getMatrix(myActivator,0,DIM-1));
                    ctrxR = mtrxBE.mergeColumns(mtrxBI.getMatrix(myActivator,0,mtrxBI.getColumnDimension()-1));
                }
                return new LagrangeSolver(new Matrix[] { ctrxI, ctrxR, MATRIX, MATRIX1});
            }

            int getDim() {
                int DIM = -1;
                if (mtrxAE != null) {
                    DIM = mtrxAE.getColumnDimension();
                }
                else if (mtrxAI != null) {
                    DIM = mtrxAI.getColumnDimension();
                }
                else if (mtrxQ != null) {
                    DIM = mtrxQ.getRowDimension();
                }
                else if (mtrxC != null) {
                    DIM = mtrxC.getRowDimension();
                }
                else throw new RuntimeException("Do you expect me to solve this?");

                return DIM;
            }

            /**
             * Updates the active set: adds the most violated inequality and removes the
             * active inequality with the most negative multiplier.
             * @return true if the active set changed.
             */
            protected boolean needsAnotherIteration(double epsX) throws Exception  {
                // Active-set update for constraints read as AI·x <= BI, where a row is violated
                // when BI - AI·x is negative. One call may both add the most violated inactive row
                // and drop the active row with the most negative multiplier. It returns false once
                // neither exists, which ends the loop in solve.
                double minBI = Double.MAX_VALUE;
                int addAR = -1;
                double minLI = Double.MAX_VALUE;
                int remAR = -1;
                if (mtrxAI != null && mtrxAI.getRowDimension() > 0) {
                    Matrix VA = mtrxBI.minus(mtrxAI.times(mtrxX));
                    Matrix LA = mtrxL;

                    // evaluate which AI constraint to add to the other AI (active) ones
                    for(int i=0; i<VA.getRowDimension(); i++) {
                        // Values are truncated toward zero to a multiple of epsX, so a violation
                        // smaller than epsX counts as none. With epsX = 1e-6, -4e-7 becomes 0 and
                        // is ignored, while -2.5e-6 becomes -2e-6 and counts.
                        double gammaDown = (int)((1.0/epsX * VA.get(i,0))) / (1.0/epsX) ;
                        if (gammaDown < 0.0 && !isActive(i)) {
                            if (gammaDown<minBI) {
                                minBI=gammaDown;
                                addAR=i;
                            }
                        }
                    }

                    // evaluate which AI Lagrange multiplier to remove
                    if (myActivator.length >= 1) {
                        for(int i=0; i<LA.getRowDimension(); i++) {
                            // Multipliers get the same truncation, so only one at or below -epsX
                            // marks its row for removal. Row i of LA belongs to position i of
                            // myActivator, because extractSolution reads the multipliers in
                            // active-set order.
                            double gammaUp = (int)((1.0/epsX * LA.get(i,0))) / (1.0/epsX) ;
                            if (gammaUp < 0.0) {
                                if (gammaUp<minLI) {
                                    minLI=gammaUp;
                                    remAR=i;
                                }
                            }
                        }
                    }

                    if (addAR >= 0) {
                        int[] newRows = new int[myActivator.length+1];
                        for(int i=0; i<myActivator.length; i++) newRows[i]=myActivator[i];
                        newRows[myActivator.length]=addAR;
                        myActivator = newRows;
                    }
                    // Removal runs after the addition. The added row is appended at the end, so
                    // remAR, chosen among the old rows, still points at the same entry.
                    if (remAR >= 0) {
                        int[] newRows = new int[myActivator.length-1];
                        int k = 0;
                        for(int i=0; i<myActivator.length; i++) {
                            if (i!=remAR) {
                                newRows[k]=myActivator[i];
                                k++;
                            }
                        }
                        myActivator = newRows;
                    }
                }

                return (remAR >= 0) || (addAR >= 0);
            }

            /**
             * Whether the inequality with index idx is active.
             */
            private boolean isActive(int idx) {
                boolean ret = false;
                for(int j=0; j<myActivator.length; j++) {
                    ret = ret || myActivator[j] == idx;
                }
                return ret;
            }

            /**
             * Takes the solution x and the multipliers of the active inequalities from the subsolver.
             */
            private void extractSolution(LagrangeSolver lagrangeSolver) throws Exception {
                int NUMEQ = mtrxAE != null ? mtrxAE.getRowDimension() : 0;
                int active_rows_ineq = mtrxAI != null ? myActivator.length : 0;
                int NINS = NUMEQ+active_rows_ineq;

                // The Lagrange system puts equality rows first, so multipliers NUMEQ .. NINS-1
                // belong to the active inequalities. There is one per myActivator entry, in the
                // same order.
                mtrxX = lagrangeSolver.getMatrixSolution();
                Matrix L;
                if (active_rows_ineq != 0) {
                    int[] rows = new int[NINS-NUMEQ];
                    for(int i=0; i<rows.length; i++) {
                        rows[i] = NUMEQ+i;
                    }
                    L = lagrangeSolver.getMatrixMultipliers().getMatrix(rows,0,0);
                } else {
                    L = new Matrix(0,1);
                }
                mtrxL = L;
                for(int i = 0; i < mtrxX.getRowDimension(); i++)
                    mtrxX.get(i,0);
            }

            /**
             * Solves the subproblem for the current active set, dropping active rows while it fails.
             */
            protected boolean performIteration() throws Exception {
                // When the subproblem for the current active set has no solution, the first active
                // row is dropped and the solve retried recursively. With no active row left,
                // removeFirstActivatorRow throws and solve ends with null.
                LagrangeSolver subsolver = buildSubSolver();

                if (subsolver.solve() != null) {
                    extractSolution(subsolver);
                } else {
                    removeFirstActivatorRow();
                    performIteration();
                }
                return true;
            }

            /**
             * Removes the first active inequality.
             */
            private void removeFirstActivatorRow() throws Exception {
                // Drops the oldest entry, since rows are appended to myActivator in the order they
                // were activated.
                if (myActivator.length >= 1) {
                    int[] newRows = new int[myActivator.length-1];
                    for(int i=0; i<myActivator.length-1; i++) {
                        newRows[i] = myActivator[i+1];
                    }
                    myActivator = newRows;
                }
                else {
                    throw new Exception("Not able to solve this problem!");
                }
            }

        }

        /**
         * Solves an equality constrained quadratic problem through its Lagrange system.
         */
        private final class LagrangeSolver {
            /**
             * Slots are 0 AE, 1 BE, 2 Q, 3 C, 4 AI, 5 BI, 6 X, 7 L. The constructor copies at most
             * the first six, so no solution can be passed in.
             */
            Matrix[] myMatrices = new Matrix[8];
            final Matrix DEFAULT_MATRIX = new Matrix(0,1);
            int myIterCount = 0;
            /**
             * (byte)0x80 is the smallest byte value, so isFailed holds only in FAIL. The other
             * states order as NEW 0 < VAL 0x20 < INI 0x30 < SOL 0x3C, so a solved state also
             * counts as validated and initiated.
             */
            final byte FAIL = (byte)0x80;
            final byte SOL  = (byte)0x3C;
            final byte VAL  = (byte)0x20;
            final byte NEW  = (byte)0;
            final byte INI  = (byte)0x30;
            byte myState = NEW;

            // AE, BE, Q, C
            public LagrangeSolver(Matrix[] matrices) {
                int count = Math.min(6, matrices.length);
                for(int i=0; i<count; i++) {
                    this.myMatrices[i] = matrices[i];
                }
            }

            private Matrix[] buildSubSolver() {
                // build matrices for solving Ax=b(b:=-C)
                int n = getMtrxAE().getRowDimension();
                Matrix Ax = getMtrxQ();
                Matrix AT = getMtrxAE().transpose();
                Matrix A2 = getMtrxAE();
                Matrix ZA = new Matrix(n,n);
                Matrix A1 = Ax.mergeRows(AT);
                // The assembled system is [[Q, AEᵀ], [AE, 0]]·[x; λ] = [−C; BE]. These are the
                // stationarity and feasibility conditions of minimising ½·xᵀQx + Cᵀx under AE·x =
                // BE. Under this sign, a row a·x <= b that is rightly binding has λ >= 0, which is
                // what the active-set update tests.
                Matrix A  = A1.mergeColumns(A2.mergeRows(ZA));
                Matrix cn = (getMtrxC().times(-1.0));
                Matrix b  = (cn).mergeColumns(getMtrxBE());

                return new Matrix[] { A, b };
            }

            /**
             * Splits the solution of the Lagrange system into x and the multipliers.
             */
            private void extractSolution(Matrix X) throws Exception{

                if (X != null) {
                    int DIM = getDim();
                    int NSOL = X.getRowDimension();
                    int[] rows = new int[DIM];
                    for(int i=0; i<rows.length; i++) {
                        rows[i] = i;
                    }
                    setMtrxX(X.getMatrix(rows,0,X.getColumnDimension()-1));
                    // Rows past DIM are the multipliers, one per equality row. A system with no
                    // equality rows gets an empty 0 x 1 multiplier matrix.
                    if (NSOL > DIM) {
                        rows = new int[NSOL-DIM];
                        for(int i=0; i<rows.length; i++) {
                            rows[i] = DIM+i;
                        }
                        setMtrxL(X.getMatrix(rows,0,X.getColumnDimension()-1));
                    }
                    else {
                        setMtrxL(new Matrix(0,1));
                    }
                }
                else {
                    setMtrxX(null);
                    setMtrxL(null);
                    setStateFailed();
                }
                extractSolution();
            }

            /**
             * return the value of the objective function
             */
            public double getValue() {
                Matrix X = getMtrxX();
                Matrix Q = getMtrxQ();
                Matrix C = getMtrxC();
                return(X.transpose().times(Q).times(X).times(0.5).plus(
                        C.transpose().times(X)).get(0,0));
            }

            /**
             * Reads all values of the solution vector.
             */
            void extractSolution() {
                for(int i = 0; i < getMtrxX().getRowDimension(); i++) {
                    getMtrxX().get(i,0);
                }
            }

            /**
             * Maximum number of iterations.
             */
            protected int getMaxIterations() {
                // Only one iteration is allowed, because a single linear solve either succeeds or
                // fails.
                return 1;
            }

            protected final boolean incrementIterationCount() throws Exception {
                if(getIterationCount() >= getMaxIterations()) {
                    throw new Exception("Too many iterations!");
                } else {
                    myIterCount++;
                    return getIterationCount() >= getMaxIterations();
                }
            }

            /**
             * Resets the iteration counter.
             */
            protected final void resetIterationCount() {
                myIterCount = 0;
            }

            protected boolean initiate() throws Exception {
                return true;
            }

            /**
             * Defines when to terminate the iteration.
             */
            protected boolean needsAnotherIteration() throws Exception {
                // The loop continues while no x is stored. After a failed performIteration x is
                // still null, so the next pass exceeds getMaxIterations and throws.
                // handleException then turns that into a null result.
                return getMtrxX()==null;
            }

            protected boolean performIteration() throws Exception {
                Matrix[] ABMatrices = buildSubSolver();
                Matrix GIA = null;
                try {
                    // If solving throws ArithmeticException, GIA stays null and the solver is
                    // marked failed.
                    GIA = ABMatrices[0].solve(ABMatrices[1]);
                }
                catch(ArithmeticException a) {
                    GIA = null;
                }
                if(GIA != null) {
                    extractSolution(GIA);
                    setStateSolved();
                } else {
                    setStateFailed();
                }
                return true;
            }

            protected final int getIterationCount() {
                return myIterCount;
            }

            /**
             * return the solution as a two-dimensional array, or null on failure
             */
            public double[][] getSolution() {
                double[][] sol = null;
                try {
                    sol = getMatrixSolution().getArray();
                }
                catch(Exception e) {
                    sol = null;
                }
                return sol;
            }

            /**
             * return the matrix solution
             */
            public final Matrix getMatrixSolution() throws Exception {
                if (!isSolved()) solve();
                extractSolution();
                return getMtrxX();
            }

            /**
             * Make sure everything is OK.
             * 
             * @return true if valid.
             */
            protected boolean validate() throws Exception {
                int n = getMtrxAE().getColumnDimension();
                int qr = getMtrxQ().getRowDimension();
                int qc = getMtrxQ().getColumnDimension();
                if (!(qr == qc)) throw new Exception("The quadratic costs matrix is not square!");
                if (!(qc == n)) throw new Exception("The quadratic costs and equalities don't match!");
                setStateValidated();
                return true;
            }

            /**
             * return the Lagrange multipliers
             */
            public final Matrix getMatrixMultipliers() throws Exception {
                if (!isSolved()) solve();
                return getMtrxL();
            }

            /**
             * setup resets the state first, so every call solves from scratch. Returns the x
             * vector, or null on failure.
             */
            public final double[] solve() {
                double[] returns = null;
                boolean succeded = true;
                setup();
                if(!isFailed()) {
                    try {
                        if(succeded && !isValidated()) {
                            succeded = validate();
                        }
                        if(succeded && !isInitiated()) {
                            succeded = initiate();
                        }
                        while(succeded && needsAnotherIteration()) {
                            incrementIterationCount();
                            succeded = performIteration();
                        }
                    }
                    catch(Exception e) {
                        handleException(e);
                        succeded = false;
                    }
                }
                if(succeded) {
                    Matrix X = getMtrxX();
                    returns = new double[X.getRowDimension()]; 
                    for(int i = 0; i < X.getRowDimension(); i++)
                        returns[i] = X.get(i,0);
                    return(returns);
                }
                return returns;
            }

            /**
             * Returns the equality matrix
             */
            protected Matrix getMtrxAE() {
                return myMatrices[0];
            }

            /**
             * Returns the inequality matrix
             */
            protected Matrix getMtrxAI() {
                return myMatrices[4];
            }

            /**
             * Returns the equality constraints
             */
            protected Matrix getMtrxBE() {
                return myMatrices[1];
            }

            /**
             * Returns the inequality constraints
             */
            protected Matrix getMtrxBI() {
                return myMatrices[5];
            }

            /**
             * Returns the linear cost matrix
             */
            protected Matrix getMtrxC() {
                return myMatrices[3];
            }

            /**
             * The solutions Lagrange multiplicators
             */
            protected Matrix getMtrxL() {
                return myMatrices[7];
            }

            /**
             * Returns the quadratic matrix
             */
            protected Matrix getMtrxQ() {
                return myMatrices[2];
            }

            /**
             * The solutions vector x
             */
            protected Matrix getMtrxX() {
                return myMatrices[6];
            }

            /**
             * Sets the equality matrix
             */
            protected void setMtrxAE(Matrix m) {
                myMatrices[0] = m;
            }

            /**
             * Sets the inequality matrix
             */
            protected void setMtrxAI(Matrix m) {
                myMatrices[4] = m;
            }

            /**
             * Sets the equality constraints
             */
            protected void setMtrxBE(Matrix m) {
                myMatrices[1] = m;
            }

            /**
             * Sets the inequality constraints
             */
            protected void setMtrxBI(Matrix m) {
                myMatrices[5] = m;
            }

            /**
             * Sets the linear cost matrix
             */
            protected void setMtrxC(Matrix m) {
                myMatrices[3] = m;
            }

            /**
             * Sets the solutions Lagrange multiplicators
             */
            protected void setMtrxL(Matrix m) {
                myMatrices[7] = m;
            }

            /**
             * Sets the quadratic matrix
             */
            protected void setMtrxQ(Matrix m) {
                myMatrices[2] = m;
            }

            /**
             * Sets the solutions vector x
             */
            protected void setMtrxX(Matrix m) {
                myMatrices[6] = m;
            }

            protected final void setStateFailed() {
                myState = FAIL;
            }

            protected final void setStateSolved() {
                myState = SOL;
            }

            /**
             * Sets state to solution not yet calculated, matrices validated
             */
            protected final void setStateValidated() {
                myState = VAL;
            }

            /**
             * Returns true if the state is set to solution calculated, else false
             */
            public final boolean isSolved() {
                return myState >= SOL;
            }

            /**
             * Returns true if the state is set to matrices validated, else false
             */
            public final boolean isValidated() {
                return myState >= VAL;
            }

            /**
             * Returns true if the state is set to the fail state, else false
             */
            public final boolean isFailed() {
                return myState <= FAIL;
            }

            /**
             * Returns true if the state is set to initiated, else false
             */
            public final boolean isInitiated() {
                return myState >= INI;
            }

            /**
             * Sets state to new
             */
            protected final void setStateNew() {
                myState = NEW;
            }

            int getDim() {
                int DIM = -1;
                if (getMtrxAE() != null) {
                    DIM = getMtrxAE().getColumnDimension();
                }
                else if (getMtrxAI() != null) {
                    DIM = getMtrxAI().getColumnDimension();
                }
                else if (getMtrxQ() != null) {
                    DIM = getMtrxQ().getRowDimension();
                }
                else if (getMtrxC() != null) {
                    DIM = getMtrxC().getRowDimension();
                }
                else throw new RuntimeException("Do you expect me to solve this?");

                return DIM;
            }

            /**
             * Clears the solution and marks the solver as failed.
             */
            protected void handleException(Exception e) {
                setMtrxX(null);
                setMtrxL(null);
                setStateFailed();
            }

            /**
             * Resets the state and fills in missing matrices.
             */
            private final void setup() {
                // Missing matrices become empty ones of matching size, so a problem without
                // equalities or inequalities still builds a valid system.
                resetIterationCount();
                setStateNew();
                int DIM = getDim();
                if (getMtrxQ() == null) setMtrxQ(new Matrix(DIM, DIM));
                if (getMtrxC() == null) setMtrxC(new Matrix(DIM, 1));
                if (getMtrxAE() == null) setMtrxAE(new Matrix(0, DIM));
                if (getMtrxBE() == null) setMtrxBE(new Matrix(0, 1));
                if (getMtrxAI() == null) setMtrxAI(new Matrix(0, DIM));
                if (getMtrxBI() == null) setMtrxBI(new Matrix(0, 1));
            }
        }

        /**
         * Multi dimensional function interface
         */
        interface MultiDimensionalFunction {
            double getValueAtVector(double[] x) throws Exception;

            int getNoDimensions() throws Exception;
        }

        /**
         * A multi dimensional function with its gradient.
         */
        interface Gradient extends MultiDimensionalFunction {
            /**
             * The gradient must match getValueAtVector, because rosen_linear mixes values and
             * slopes in its line search.
             */
            double[] getGradientAtVector(double[] x) throws Exception;
        }
    }

    interface DerivableFunction extends Function {
        void nabla(double[] vector, double returns[], int dimensions);
    }

    interface Function {
        double f(double[] vector, int dimensions);
    }

    /** 
     *  A simple interface to define a 1-dim. function.
     */
    interface SimpleFunction {
        double f(double x) throws PortfolioException;
    }
}
