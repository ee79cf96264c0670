/*
 * Remote home whose no-argument create yields a SensitivityAnalysis; the function then arrives
 * with each business call.
 */
package com.syvodex.ejb.math.optimization.sensitivityanalysis;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 *
 *	Declaration of the EJBhome
 *
 */
public interface SensitivityAnalysisHome extends EJBHome {

	SensitivityAnalysis create() throws CreateException, RemoteException;

}
