package com.syvodex.ejb.math.optimization.sensitivityanalysis;

import com.syvodex.ejb.math.optimization.FunctionDelivery;
import com.syvodex.ejb.math.optimization.FunctionDeliveryException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 *
 *	Declaration of the Remote interface of the SensitivityAnalysis EJB
 *
 */
public interface SensitivityAnalysis extends EJBObject {

	/**
	 * Returns a no_x_grid_lines by no_y_grid_lines table of values, varying two variables around
	 * base_variable_numbers in percentage steps.
	 */
	double[][] evaluateGrid(FunctionDelivery reference,
			int no_x_grid_lines,
			int no_y_grid_lines,
			int x_base_grid_line,
			int y_base_grid_line,
			int x_variable_number,
			int y_variable_number,
			double x_percent_increment,
			double y_percent_increment,
			double[] base_variable_numbers) throws FunctionDeliveryException, RemoteException;

	/**
	 * Evaluates the function once, with each base variable scaled by its percent change.
	 */
	double scenarioAnalysis(FunctionDelivery reference,
			double[] percent_changes_array,
			double[] base_variable_numbers) throws FunctionDeliveryException, RemoteException;

}
