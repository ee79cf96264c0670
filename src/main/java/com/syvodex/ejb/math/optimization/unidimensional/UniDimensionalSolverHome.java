/*
 * EJB home through which clients obtain solver beans, either without a function or with one given
 * at creation.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

import com.syvodex.ejb.math.optimization.FunctionDelivery;
import com.syvodex.ejb.math.optimization.FunctionDeliveryException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UniDimensionalSolverHome
  extends EJBHome {

  public UniDimensionalSolver create ()
    throws CreateException, RemoteException;

  /**
   * Like setFunction, can fail with FunctionDeliveryException besides the usual creation and
   * remote errors.
   */
  public UniDimensionalSolver create (FunctionDelivery fd)
    throws FunctionDeliveryException, CreateException, RemoteException;

} /* UniDimensionalSolverHome */
