package syvodex.lib.finance.portfolio;

import com.syvodex.ejb.math.optimization.ReferencedServiceException;

import java.io.Serializable;
import java.util.Arrays;

/**
* This class offers an easy access to the Markowitz and CapitalMarket classes.
*/
public class EasyOptimal implements Serializable {
    private EasyOptimalImplementation reference = null;

    /**
    * Constructs an instance of this class. The purpose of this method is to instantiate a necessary
    * JCL instance and keep it as a private member of this class in order to forward class
    * method calls to the JCL instance. Note that all properties of this JCL instance are initialized
    * with their default values.
    */
    public EasyOptimal() {
        // Every public method forwards to this one instance, so helper state is shared across
        // calls on the same EasyOptimal.
        reference = new EasyOptimalImplementation();
    }

    /**
    * Calculates Optimal Portfolio given Target Return
    * @param target double target return
    * @param lb double lower bound
    * @param ub double upper bound
    * @param data double historical/generated data
    * @param tol double optimizer precision
    * @return double[] VectorW "targetReturn" xValue
    */
    public double[] markowitzReturn(double target, double[] lb, double[] ub, double[][] data, double tol)
    throws ReferencedServiceException {
        return reference.markowitzReturn(target, lb, ub, data, tol);
     }

    /**
    * Calculates Optimal Portfolio given Target Risk
    * @param target double target risk
    * @param lb double lower bound
    * @param ub double upper bound
    * @param data double historical/generated data
    * @param point integer number interpolating points
    * @param tol double optimizer precision
    * @return double[] VectorW "targetRisk" xInterpolation
    * @exception InterpolationException Markowitz.calculateEfficientFrontier.
    */
    public double[] markowitzRisk(double target, double[] lb, double[] ub, double[][] data, int point, double tol)
    throws InterpolationException, ReferencedServiceException {
        return reference.markowitzRisk(target, lb, ub, data, point, tol);
     }

    /**
    * Calculate Optimal Portfolio given Utility Preference
    * @param utility double of utility preference
    * @param returns double of returns
    * @param lb double lower bound
    * @param ub double upper bound
    * @param data double historical/generated data
    * @param point integer number interpolating points
    * @param tol double optimizer precision
    */
    public double[] markowitzUtility(double[] utility, double[] returns, double[] lb, double[] ub, double[][] data, int point, double tol)
    throws ReferencedServiceException {
        return reference.markowitzUtility(utility, returns, lb, ub, data, point, tol);
     }

    /**
    * Calculates Optimal Portfolio acording to CAPM model given Target Return
    * @param target double target return
    * @param data double historical/generated data
    * @param lb double lower bound
    * @param ub double upper bound
    * @param rfree double risk free asset return
    * @param point integer number interpolating points
    * @param tol double optimizer precision
    * @return double[] VectorW "targetReturn" xCapitalMarket
    */
    public double[] capmReturn(double target, double[][] data, double[] lb, double[] ub, double rfree, int point, double tol)
    throws ReferencedServiceException {
        return reference.capmReturn(target, data, lb, ub, rfree, point, tol);
     }

    /**
    * Calculates Optimal Portfolio acording to CAPM model given Target Risk
    * @param target double target risk
    * @param data double historical/generated data
    * @param lb double lower bound
    * @param ub double upper bound
    * @param rfree double risk free asset return
    * @param point integer number interpolating points
    * @param tol double optimizer precision
    * @return double[] VectorW "targetRisk" xCapitalMarket
    */
    public double[] capmRisk(double target, double[][] data, double[] lb, double[] ub, double rfree, int point, double tol)
    throws ReferencedServiceException {
        return reference.capmRisk(target, data, lb, ub, rfree, point, tol);
     }

    /**
     * Holds the helper objects and does the work for EasyOptimal. It is Serializable because the
     * outer class keeps it as a field.
     */
    private static class EasyOptimalImplementation implements Serializable {
        /**
         * Each helper is created on first use and reused by every later call on this object. No
         * synchronization guards the lazy creation or the state the helpers keep between calls.
         */
        private AssetParameters assetParameters = null;
        private CapitalMarket markowitz = null;
        private SolveFrontier solveFrontier = null;
        private CapitalMarket capitalMarket = null;

        public EasyOptimalImplementation() {
        }

        public double[] markowitzReturn(double target, double[] lb, double[] ub, double[][] data, double tol)
        throws ReferencedServiceException {
            try {
                // Covariance and expected returns are both derived from the same data matrix, so
                // their asset order matches.
                double[][] covarianceMatrix = getAssetParametersInstance().covarianceMatrix(data);
                double[] expectedReturn = getAssetParametersInstance().expectedReturns(data);
                double[] vTarget;
                // Constraints are set on the shared Markowitz instance before every solve. A value
                // from an earlier call stays in place until it is replaced here.
                getMarkowitzInstance().setConstraints(lb, ub);
                vTarget = getMarkowitzInstance().efficientFrontier(target, covarianceMatrix, expectedReturn, tol);
                return (vTarget);
            } catch (Exception e) {
                // A ReferencedServiceException from a getter is rethrown unchanged, so it is not
                // wrapped twice. Any other exception becomes a ReferencedServiceException that
                // carries only the text of the original.
                if (e instanceof ReferencedServiceException) {
                    throw (ReferencedServiceException) e;
                } else {
                    throw new ReferencedServiceException("Exception caught while accessing another Java Class Library class. Nested exception is: " + e.toString());
                }
            } catch (Error e) {
                throw new ReferencedServiceException("An unexpected Error occured while accessing another Java Class Library class. Nested error is: " + e.toString());
            }
        }

        public double[] markowitzRisk(double target, double[] lb, double[] ub, double[][] data, int point, double tol)
        throws InterpolationException, ReferencedServiceException {
            try {
                double[][] covarianceMatrix = getAssetParametersInstance().covarianceMatrix(data);
                double[] expectedReturn = getAssetParametersInstance().expectedReturns(data);

                double[] vTarget;
                double[] vEFRisk;            // efficient frontier risk
                double[] vEFExpRet;          // efficient frontier expected return
                double iTarget;

                getMarkowitzInstance().setConstraints(lb, ub);

                // Calculate Efficient Frontier.
                getMarkowitzInstance().calculateEfficientFrontier(covarianceMatrix, expectedReturn, point, tol);

                // EF's Expected Return given target of Risk: efficientFrontier(risk)@
                vEFRisk = getMarkowitzInstance().getEfficientFrontierPortfolioRisks(covarianceMatrix);
                vEFExpRet = getMarkowitzInstance().getEfficientFrontierExpectedReturns();

                // The points run from the lowest to the highest return, so risk falls to its least
                // and then rises; only from the least risk on does return rise with risk.
                int least = 0;
                for (int k = 1; k < vEFRisk.length; k++) {
                    if (vEFRisk[k] < vEFRisk[least]) {
                        least = k;
                    }
                }
                vEFRisk = Arrays.copyOfRange(vEFRisk, least, vEFRisk.length);
                vEFExpRet = Arrays.copyOfRange(vEFExpRet, least, vEFExpRet.length);

                // Maps the target risk to an expected return along the computed frontier. The
                // optimizer then solves for that return in the same way as markowitzReturn.
                iTarget = getSolveFrontierInstance().findReturn(target, vEFRisk, vEFExpRet);

                // Optimal Portfolio given iTarget: (maxEV for targetRisk)
                vTarget = getMarkowitzInstance().efficientFrontier(iTarget, covarianceMatrix, expectedReturn, tol);

                return (vTarget);
            } catch (InterpolationException ie) {
                throw ie;
            } catch (Exception e) {
                if (e instanceof ReferencedServiceException) {
                    throw (ReferencedServiceException) e;
                } else {
                    throw new ReferencedServiceException("Exception caught while accessing another Java Class Library class. Nested exception is: " + e.toString());
                }
            } catch (Error e) {
                throw new ReferencedServiceException("An unexpected Error occured while accessing another Java Class Library class. Nested error is: " + e.toString());
            }
        }

        public double[] markowitzUtility(double[] utility, double[] returns, double[] lb, double[] ub, double[][] data, int point, double tol)
        throws ReferencedServiceException {
            try {
                double[][] covarianceMatrix = getAssetParametersInstance().covarianceMatrix(data);
                double[] expectedReturn = getAssetParametersInstance().expectedReturns(data);

                double[] vUtility;
                double eRmin;
                double eRmax;

                // Set Constraints
                getMarkowitzInstance().setConstraints(lb, ub);

                // Set Utility Function
                getMarkowitzInstance().setUtilityFunctionInterp(utility, returns);

                // Calculate Efficient Frontier
                getMarkowitzInstance().calculateEfficientFrontier(covarianceMatrix, expectedReturn, point, tol);

                // Calculate optimal Portfolio
                eRmin = getMarkowitzInstance().minFrontierReturn(expectedReturn);
                eRmax = getMarkowitzInstance().maxFrontierReturn(expectedReturn);
      
                vUtility = getMarkowitzInstance().optimalPortfolioMaxExpected(eRmin, eRmax, covarianceMatrix);

                return (vUtility);          // VectorW 'U'
            } catch (Exception e) {
                if (e instanceof ReferencedServiceException) {
                    throw (ReferencedServiceException) e;
                } else {
                    throw new ReferencedServiceException("Exception caught while accessing another Java Class Library class. Nested exception is: " + e.toString());
                }
            } catch (Error e) {
                throw new ReferencedServiceException("An unexpected Error occured while accessing another Java Class Library class. Nested error is: " + e.toString());
            }
        }

        public double[] capmReturn(double target, double[][] data, double[] lb, double[] ub, double rfree, int point, double tol)
        throws ReferencedServiceException {
            try {
                double[] vMarket;              // market portfolio (VectorW)
                double wCML;                   // weight of combination: rfAsset & vMarket
                double wRFA;                   // weight of combination: rfAsset & vMarket
                double eRMkt;                  // market portfolio expected return

                double[][] covarianceMatrix = getAssetParametersInstance().covarianceMatrix(data);
                double[] expectedReturn = getAssetParametersInstance().expectedReturns(data);

                // The shared CapitalMarket instance is constrained before its frontier is
                // computed. marketPortfolio then reads that frontier.
                getCapitalMarketInstance().setConstraints(lb, ub);
                getCapitalMarketInstance().calculateEfficientFrontier(covarianceMatrix, expectedReturn, point, tol);
                vMarket = getCapitalMarketInstance().marketPortfolio(covarianceMatrix, expectedReturn, rfree);
                eRMkt = getCapitalMarketInstance().marketPortfolioExpectedReturn(vMarket, data);
                // Converts the target return into the fraction held in the market portfolio, given
                // the market's return and the risk-free rate.
                wCML = getCapitalMarketInstance().weightCML(target, eRMkt, rfree);

                // risk free portion of portfolio: arbitrary asset at rRiskFree
                wRFA = 1 - wCML;

                // Slot 0 holds the risk-free weight and slot i + 1 the weight of asset i. Example:
                // wCML 0.6 turns a market weight of 0.5 into 0.3, and slot 0 becomes 0.4.
                double[] vTarget = new double[vMarket.length + 1];
                for (int i = 0; i < vMarket.length; i++) {
                    vTarget[i + 1] = wCML * vMarket[i];
                }

                vTarget[0] = wRFA;

                return (vTarget);          // VectorW 'CML'
            } catch (Exception e) {
                if (e instanceof ReferencedServiceException) {
                    throw (ReferencedServiceException) e;
                } else {
                    throw new ReferencedServiceException("Exception caught while accessing another Java Class Library class. Nested exception is: " + e.toString());
                }
            } catch (Error e) {
                throw new ReferencedServiceException("An unexpected Error occured while accessing another Java Class Library class. Nested error is: " + e.toString());
            }
        }

        public double[] capmRisk(double target, double[][] data, double[] lb, double[] ub, double rfree, int point, double tol)
        throws ReferencedServiceException {
            try {
                double[] vTarget;               // VectorW
                double[] vMarket;               // market portfolio (VectorW)

                double wRFA;                    // weight of combination: rfAsset & vMarket

                double sRisk;               // market standard deviation (vMarket)
                double rRatio;              // ratio of (rTarget / sMarket);
                int i;

                double[][] covarianceMatrix = getAssetParametersInstance().covarianceMatrix(data);
                double[] expectedReturn = getAssetParametersInstance().expectedReturns(data);

                getCapitalMarketInstance().setConstraints(lb, ub);
                getCapitalMarketInstance().calculateEfficientFrontier(covarianceMatrix, expectedReturn, point, tol);
                vMarket = getCapitalMarketInstance().marketPortfolio(covarianceMatrix, expectedReturn, rfree);
                getCapitalMarketInstance().marketPortfolioExpectedReturn(vMarket, data);

                // Market Risk (Std Dev) ~ from covarMatrix
                sRisk = getCapitalMarketInstance().marketPortfolioRisk(vMarket, covarianceMatrix);

                // A zero market risk gives an infinite or NaN ratio here, since double division
                // does not throw. Example: target 0.10 and sRisk 0.20 give rRatio 0.5 and wRFA
                // 0.5.
                rRatio = target / sRisk;
                wRFA = 1 - rRatio;

                // The result is one slot longer than vMarket: slot 0 holds the risk-free weight
                // and slot i + 1 the weight of asset i, the market weight scaled by the
                // target-to-market risk ratio.
                vTarget = new double[vMarket.length + 1];

                for (i = 0; i < vMarket.length; i++) {
                    vTarget[i + 1] = rRatio * vMarket[i];
                }

                vTarget[0] = wRFA;

                return (vTarget);           // VectorW 'CMLRisk'
            } catch (Exception e) {
                if (e instanceof ReferencedServiceException) {
                    throw (ReferencedServiceException) e;
                } else {
                    throw new ReferencedServiceException("Exception caught while accessing another Java Class Library class. Nested exception is: " + e.toString());
                }
            } catch (Error e) {
                throw new ReferencedServiceException("An unexpected Error occured while accessing another Java Class Library class. Nested error is: " + e.toString());
            }
        }

        /**
         * Lazily creates the instance and then keeps returning it. A failed creation leaves the
         * field null, so the next call tries again.
         */
        private AssetParameters getAssetParametersInstance() throws ReferencedServiceException {
            try {
                if (assetParameters == null) {
                    assetParameters = createAssetParametersInstance();
                }

                return assetParameters;
            } catch (Exception e) {
                if (e instanceof ReferencedServiceException) {
                    throw (ReferencedServiceException) e;
                } else {
                    throw new ReferencedServiceException("Exception caught while accessing another Java Class Library class. Nested exception is: " + e.toString());
                }
            } catch (Error e) {
                throw new ReferencedServiceException("An unexpected Error occured while accessing another Java Class Library class. Nested error is: " + e.toString());
            }
        }

        private CapitalMarket getMarkowitzInstance() throws ReferencedServiceException {
            try {
                if (markowitz == null) {
                    markowitz = createMarkowitzInstance();
                }

                return markowitz;
            } catch (Exception e) {
                if (e instanceof ReferencedServiceException) {
                    throw (ReferencedServiceException) e;
                } else {
                    throw new ReferencedServiceException("Exception caught while accessing another Java Class Library class. Nested exception is: " + e.toString());
                }
            } catch (Error e) {
                throw new ReferencedServiceException("An unexpected Error occured while accessing another Java Class Library class. Nested error is: " + e.toString());
            }
        }

        private SolveFrontier getSolveFrontierInstance() throws ReferencedServiceException {
            try {
                if (solveFrontier == null) {
                    solveFrontier = createSolveFrontierInstance();
                }

                return solveFrontier;
            } catch (Exception e) {
                if (e instanceof ReferencedServiceException) {
                    throw (ReferencedServiceException) e;
                } else {
                    throw new ReferencedServiceException("Exception caught while accessing another Java Class Library class. Nested exception is: " + e.toString());
                }
            } catch (Error e) {
                throw new ReferencedServiceException("An unexpected Error occured while accessing another Java Class Library class. Nested error is: " + e.toString());
            }
        }

        private CapitalMarket getCapitalMarketInstance() throws ReferencedServiceException {
            try {
                if (capitalMarket == null) {
                    capitalMarket = createCapitalMarketInstance();
                }

                return capitalMarket;
            } catch (Exception e) {
                if (e instanceof ReferencedServiceException) {
                    throw (ReferencedServiceException) e;
                } else {
                    throw new ReferencedServiceException("Exception caught while accessing another Java Class Library class. Nested exception is: " + e.toString());
                }
            } catch (Error e) {
                throw new ReferencedServiceException("An unexpected Error occured while accessing another Java Class Library class. Nested error is: " + e.toString());
            }
        }

        /**
        * Creates a new AssetParameters Class instance (JCL).
        * @exception ReferencedServiceException if the instance cannot be created.
        * @return Instance of AssetParameters object.
        */
        private AssetParameters createAssetParametersInstance() throws ReferencedServiceException {
            // Any failure in the constructor, Error included, is reported as
            // ReferencedServiceException.
            try {
                return new AssetParameters();
            } catch (Exception e) {
                throw new ReferencedServiceException("Exception caught while instantiating the AssetParameters class. Nested exception is: " + e.toString());
            } catch (Error err) {
                throw new ReferencedServiceException("An unexpected Error occured while instantiating the AssetParameters class. Nested error is: " + err.toString());
            }
        }

        /**
        * Releases an AssetParameters Class instance (see createAssetParametersInstance).
        * @param instance AssetParameters instance to remove.
        */
        private void removeAssetParametersInstance(AssetParameters instance) throws ReferencedServiceException {
            // do nothing
            instance = null;
        }

        /**
        * Creates a new Markowitz Class instance (JCL).
        * @exception ReferencedServiceException if the instance cannot be created.
        * @return Instance of Markowitz object.
        */
        private CapitalMarket createMarkowitzInstance() throws ReferencedServiceException {
            try {
                return new CapitalMarket();
            } catch (Exception e) {
                throw new ReferencedServiceException("Exception caught while instantiating the Markowitz class. Nested exception is: " + e.toString());
            } catch (Error err) {
                throw new ReferencedServiceException("An unexpected Error occured while instantiating the Markowitz class. Nested error is: " + err.toString());
            }
        }

        /**
        * Releases a Markowitz Class instance (see createMarkowitzInstance).
        * @param instance Markowitz instance to remove.
        */
        private void removeMarkowitzInstance(CapitalMarket instance) throws ReferencedServiceException {
            // do nothing
            instance = null;
        }

        /**
        * Creates a new SolveFrontier Class instance (JCL).
        * @exception ReferencedServiceException if the instance cannot be created.
        * @return Instance of SolveFrontier object.
        */
        private SolveFrontier createSolveFrontierInstance() throws ReferencedServiceException {
            try {
                return new SolveFrontier();
            } catch (Exception e) {
                throw new ReferencedServiceException("Exception caught while instantiating the SolveFrontier class. Nested exception is: " + e.toString());
            } catch (Error err) {
                throw new ReferencedServiceException("An unexpected Error occured while instantiating the SolveFrontier class. Nested error is: " + err.toString());
            }
        }

        /**
        * Releases a SolveFrontier Class instance (see createSolveFrontierInstance).
        * @param instance SolveFrontier instance to remove.
        */
        private void removeSolveFrontierInstance(SolveFrontier instance) throws ReferencedServiceException {
            // do nothing
            instance = null;
        }

        /**
        * Creates a new CapitalMarket Class instance (JCL).
        * @exception ReferencedServiceException if the instance cannot be created.
        * @return Instance of CapitalMarket object.
        */
        private CapitalMarket createCapitalMarketInstance() throws ReferencedServiceException {
            try {
                return new CapitalMarket();
            } catch (Exception e) {
                throw new ReferencedServiceException("Exception caught while instantiating the CapitalMarket class. Nested exception is: " + e.toString());
            } catch (Error err) {
                throw new ReferencedServiceException("An unexpected Error occured while instantiating the CapitalMarket class. Nested error is: " + err.toString());
            }
        }

        /**
        * Releases a CapitalMarket Class instance (see createCapitalMarketInstance).
        * @param instance CapitalMarket instance to remove.
        */
        private void removeCapitalMarketInstance(CapitalMarket instance) throws ReferencedServiceException {
            // do nothing
            instance = null;
        }
    }
}
