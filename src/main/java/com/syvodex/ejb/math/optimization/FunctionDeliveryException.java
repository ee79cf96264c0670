package com.syvodex.ejb.math.optimization;

/**
 * Thrown when the objective function cannot be delivered.
 */
public class FunctionDeliveryException extends Exception
{
  /**
   * Checked, so callers of setFunction must handle it.
   */
  public FunctionDeliveryException(String s)
  {
    super(s);
  }
}
