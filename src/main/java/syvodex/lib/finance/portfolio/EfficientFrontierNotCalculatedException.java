package syvodex.lib.finance.portfolio;

/**
 * Thrown when the efficient frontier is queried before it has been calculated.
 */
public class EfficientFrontierNotCalculatedException extends Exception
{
  /**
   * The exception is checked, and the message is fixed.
   */
  public EfficientFrontierNotCalculatedException()
  {
    super("The efficient frontier has not been calculated.");
  }
}
