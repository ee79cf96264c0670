package com.syvodex.ejb.math.optimization;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface to the EJB.
 */
public interface EasySolverHome extends EJBHome
{
  /**
   * Creates an instance of this bean.
   */
  public EasySolver create() throws CreateException, java.rmi.RemoteException; 
}
