package syvodex.lib.finance.portfolio;

/**
 * Thrown when the frontier and a curve cannot be solved for their meeting point.
 */
public class SolveFrontierException extends Exception
{
  /**
   * Carries only a message; no cause is chained to it.
   */
  public SolveFrontierException(String s)
  {
    super(s);
  }
}
