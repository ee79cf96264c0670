package syvodex.lib.finance.portfolio;

/**
 * Thrown when an interpolation cannot be made from its input.
 */
public class InterpolationException extends Exception
{
  /**
   * The exception is checked, and the thrower gives the message.
   */
  public InterpolationException(String s)
  {
    super(s);
  }
}
