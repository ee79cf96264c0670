/*
 * Remote home that creates solver instances either bare or from a FunctionDelivery. Only the
 * overload that takes the delivery declares FunctionDeliveryException, alongside the usual create
 * and remote failures.
 */
package com.syvodex.ejb.math.optimization.multidimensional;

import com.syvodex.ejb.math.optimization.FunctionDelivery;
import com.syvodex.ejb.math.optimization.FunctionDeliveryException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MultiDimensionalSolverHome extends EJBHome {

	MultiDimensionalSolver create() throws CreateException, RemoteException;

	MultiDimensionalSolver create(FunctionDelivery reference) throws FunctionDeliveryException, CreateException, RemoteException;
}

// End MultiDimensionalSolverHome.java
