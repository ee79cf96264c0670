package com.syvodex.ejb.math.optimization;

import java.io.Serializable;

/**
 * Makes it possible to deliver the objective function to the EJB.
 * <p>
 * The getDelivery method will be called and must return the objective
 * function as a Serializable object.
 */
public interface FunctionDelivery 
  extends Serializable
{
  /**
   * Returns the objective function.
   */
  public Serializable getDelivery() throws Exception;
}
