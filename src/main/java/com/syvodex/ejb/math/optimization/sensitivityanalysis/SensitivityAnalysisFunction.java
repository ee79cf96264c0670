/*
 * Remote, serializable function contract used by the sensitivity bean: getNVariables sets how many
 * inputs the bean builds and passes, and getValueAtVector evaluates them.
 */
package com.syvodex.ejb.math.optimization.sensitivityanalysis;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 *
 *	Declartion of the SensitivityAnalysis Function Remote interface
 *
 */
public interface SensitivityAnalysisFunction extends Serializable, Remote  {

	double getValueAtVector(double[] sensitivity_arguments) throws Exception;

	int getNVariables() throws RemoteException;

}
