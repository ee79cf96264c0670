package syvodex.lib.finance.portfolio;

/**
 * Thrown when a portfolio problem has no solution.
 */
public class NoSolutionException extends RuntimeException
{
  /**
   * The exception is unchecked, so methods need not declare it.
   */
  public NoSolutionException(String s)
  {
    super(s);
  }
}
