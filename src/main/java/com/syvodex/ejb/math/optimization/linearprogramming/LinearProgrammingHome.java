/*
 * EJB home interface whose create() gives clients a remote LinearProgramming instance to call.
 */
package com.syvodex.ejb.math.optimization.linearprogramming;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface LinearProgrammingHome extends EJBHome
{
	LinearProgramming create()
		throws CreateException, RemoteException;
}
