package com.syvodex.ejb.math.optimization;

/**
 * Thrown when an RMI function wasn't recognised or didn't work.
 */
public class ReferencedServiceException
  extends RuntimeException
{
  /**
   * Unchecked, although EasySolver declares it on setFunction and solve.
   */
  public ReferencedServiceException(String s)
  {
    super(s);
  }
}
