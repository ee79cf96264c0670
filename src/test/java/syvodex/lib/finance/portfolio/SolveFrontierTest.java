package syvodex.lib.finance.portfolio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SolveFrontierTest
{
  private final SolveFrontier solve = new SolveFrontier();

  @Test
  public void riskAndReturnOnATabulatedFrontier() throws Exception
  {
    double[] ret = {0.01, 0.02, 0.03, 0.04};
    double[] risk = {0.02, 0.04, 0.06, 0.08}; // risk = 2 return
    // 0.025 lies halfway between returns 0.02 and 0.03, so the risk is halfway between 0.04 and
    // 0.06.
    assertEquals(0.05, solve.findRisk(0.025, risk, ret), 1e-12);
    // Risk 0.025 lies a quarter of the way from 0.02 to 0.04, giving return 0.0125.
    assertEquals(0.0125, solve.findReturn(0.025, risk, ret), 1e-12);
    // return = risk / 2 - 0.01 throughout; the negative first return is dropped
    assertEquals(0.01, solve.findReturn(0.04, new double[] {0.01, 0.03, 0.05, 0.07},
                                        new double[] {-0.005, 0.005, 0.015, 0.025}), 1e-12);
  }

  @Test
  public void meetingPointOfAnIndifferenceCurveAndTheFrontier() throws Exception
  {
    // frontier: return = risk / 2; indifference curve: return = 0.05 - risk; they meet at risk
    // 1/30, return 1/60
    double[] frontierReturns = {0.01, 0.02, 0.03, 0.04, 0.05};
    double[] frontierRisk = {0.02, 0.04, 0.06, 0.08, 0.10};
    double[] curveRisk = {0, 0.02, 0.04, 0.06, 0.08, 0.10};
    double[] curveReturns = {0.05, 0.03, 0.01, -0.01, -0.03, -0.05};
    // findReturn here gives the meeting point's risk, 1/30; findRisk below gives its return, 1/60.
    assertEquals(1.0 / 30, solve.findReturn(curveRisk, curveReturns, frontierReturns, frontierRisk, 1e-10), 1e-8);
    // the same curves as risk over return, increasing return: risk = 0.05 - return
    double[] byReturn = {-0.05, -0.03, -0.01, 0.01, 0.03, 0.05};
    double[] itsRisk = {0.10, 0.08, 0.06, 0.04, 0.02, 0};
    assertEquals(1.0 / 60, solve.findRisk(itsRisk, byReturn, frontierRisk, frontierReturns, 1e-10), 1e-8);
  }
}
