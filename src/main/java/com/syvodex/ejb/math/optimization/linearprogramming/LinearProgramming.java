/*
 * Declares the remote EJB interface for linear programming services: a simplex-style solve in two
 * overloads, objective and slack evaluation, a sensitivity grid, scenario analysis and building or
 * solving the dual. Clients get an instance through LinearProgrammingHome.create(). Every call
 * declares RemoteException because the interface extends EJBObject. All methods except
 * functionValue and solutionSlack also declare LinearProgrammingException.
 */
package com.syvodex.ejb.math.optimization.linearprogramming;

import com.syvodex.ejb.math.optimization.ExtremumTypes;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface LinearProgramming extends EJBObject
{

	double [] multiLinearSimplex(ExtremumTypes extremum, double [] vectC, double [][]matA, double [][] vectB)
		throws LinearProgrammingException, RemoteException;

	double [] multiLinearSimplex(ExtremumTypes extremum, double [] vectC, int insizeM, double [][]matA, int fesizeM, double [][] vectB, int sizeN)
		throws LinearProgrammingException, RemoteException;

	double functionValue(double [] coeff, double [] point)
		throws RemoteException;

	double [] solutionSlack(double [][]matA, double [] x)
		throws RemoteException;

	double [][] sensitivityGrid(ExtremumTypes extremum, double [] vectC, double [][]matA, double [][] vectB, 
											int colC, int rowC, int rowB, int colB, int scale,
											int colC1, double low, double high)
		throws LinearProgrammingException, RemoteException;

	double [] scenarioAnalysisCor(ExtremumTypes extremum, double [] vectC, double [][]matA, double [][] vectB, double [] deltaC, double [] deltaB, double [] toChange)
		throws LinearProgrammingException, RemoteException;

	double scenarioAnalysis(ExtremumTypes extremum, double [] vectC, double [][]matA, double [][] vectB, double[] deltaC, double [] deltaB, double [] toChange)
		throws LinearProgrammingException, RemoteException;

	double [] dualCoeff(double [] vectC,double [][] matA,double [][] vectB)
		throws LinearProgrammingException, RemoteException;

	double [][] dualInequal(double [] vectC,double [][] matA,double [][] vectB,boolean []lessEqual)
		throws LinearProgrammingException, RemoteException;

	double [][] dualEqual(double [] vectC,double [][] matA,double [][] vectB,boolean []lessEqual)
		throws LinearProgrammingException, RemoteException;

	double [] dualSolve(double [] vectC,double [][] matA,double [][] vectB,boolean []lessEqual)
		throws LinearProgrammingException, RemoteException;

	double dualSensitivity(double [] lessEqual, double [] toChange)
		throws LinearProgrammingException, RemoteException;
}
