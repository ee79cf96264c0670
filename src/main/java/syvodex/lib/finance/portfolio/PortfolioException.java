package syvodex.lib.finance.portfolio;

/**
 * Thrown when portfolio data or a requested portfolio is invalid.
 */
public class PortfolioException extends RuntimeException
{
  /**
   * The exception is unchecked, so methods need not declare it.
   */
  public PortfolioException(String s)
  {
    super(s);
  }
}
