package com.syvodex.ejb.math.optimization;

/**
 * Thrown during bad calls to the EJB.
 */
public class EasySolverException extends RuntimeException
{
  /**
   * Unchecked, so bean methods need not declare it.
   */
  public EasySolverException()
  {
    super();
  }
  
  public EasySolverException(String s)
  {
    super(s);
  }
}
