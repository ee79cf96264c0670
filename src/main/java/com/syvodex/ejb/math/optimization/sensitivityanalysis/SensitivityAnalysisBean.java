/*
 * Session bean for sensitivity analysis. ejbCreate builds a nested serializable helper, and both
 * business methods pass their arguments to it unchanged. The helper casts the FunctionDelivery's
 * payload to SensitivityAnalysisFunction. It then evaluates that function either over a
 * two-variable grid of percentage offsets from a base vector, or at one point where each variable
 * is shifted by its own percentage. Casting failures become FunctionDeliveryException, and
 * failures during evaluation are rethrown as RemoteException with the cause attached.
 */
package com.syvodex.ejb.math.optimization.sensitivityanalysis;

import com.syvodex.ejb.math.optimization.FunctionDelivery;
import com.syvodex.ejb.math.optimization.FunctionDeliveryException;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalFunction;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 *
 *	The inner part of the SensitivityAnalysis EJB
 *
 */
public class SensitivityAnalysisBean implements SessionBean {

	private SessionContext ctx;
	/**
	 * Set only by ejbCreate; both business methods dereference it, so calling them before creation
	 * throws NullPointerException.
	 */
	private SensitivityAnalysisImplementation innerReference = null;

	public SensitivityAnalysisBean() {}

	public void ejbActivate() throws RemoteException
	{}

	public void ejbPassivate() throws RemoteException
	{}

	public void ejbRemove() throws RemoteException
	{
	}

	public void setSessionContext(SessionContext ctx_in) throws RemoteException {

		this.ctx = ctx_in;
	}

	public void ejbCreate()
	{
			innerReference = new SensitivityAnalysisImplementation();
	}


// Implementation of the remote interface of the SensitivityAnalysis EJB

	public double[][] evaluateGrid(FunctionDelivery reference,
			int no_x_grid_lines,
			int no_y_grid_lines,
			int x_base_grid_line,
			int y_base_grid_line,
			int x_variable_number,
			int y_variable_number,
			double x_percent_increment,
			double y_percent_increment,
			double[] base_variable_numbers)
			throws FunctionDeliveryException, RemoteException {

		return	innerReference.evaluateGrid(reference,
				no_x_grid_lines,
				no_y_grid_lines,
				x_base_grid_line,
				y_base_grid_line,
				x_variable_number,
				y_variable_number,
				x_percent_increment,
				y_percent_increment,
				base_variable_numbers);
	}

	public double scenarioAnalysis(FunctionDelivery reference,
			double[] percent_changes_array,
			double[] base_variable_numbers) throws FunctionDeliveryException, RemoteException {

		return	innerReference.scenarioAnalysis(reference, percent_changes_array, base_variable_numbers);
	}


	/**
	 * Holds no fields, so every call fetches its function again from the delivery it is given.
	 */
	private static class SensitivityAnalysisImplementation implements Serializable {

		public SensitivityAnalysisImplementation() {

		}

		/**
		 * Both casts sit inside the try, so a reference that is not a FunctionDelivery, a payload
		 * of another type, or a failing getDelivery all become FunctionDeliveryException, with the
		 * cause kept only as toString text.
		 */
		private SensitivityAnalysisFunction retrieveDeliveryAsSensitivityAnalysisFunction(Object reference) throws FunctionDeliveryException {

			try {
				FunctionDelivery delivery = (FunctionDelivery) reference;
				SensitivityAnalysisFunction function = (SensitivityAnalysisFunction) delivery.getDelivery();
				return function;
			}
			catch(Exception e) {
				throw new FunctionDeliveryException("Exception caught while receiving a SensitivityAnalysisFunction. Nested exception is: " + e.toString());
			}
		}

		private UniDimensionalFunction retrieveDeliveryAsUniDimensionalFunction(Object reference) throws FunctionDeliveryException {

			try {
				FunctionDelivery delivery = (FunctionDelivery) reference;
				UniDimensionalFunction function = (UniDimensionalFunction) delivery.getDelivery();
				return function;
			}
			catch(Exception e) {
				throw new FunctionDeliveryException("Exception caught while receiving a UniDimensionalFunction. Nested exception is: " + e.toString());
			}
		}

		public double[][] evaluateGrid(Object reference,
				int no_x_grid_lines,
				int no_y_grid_lines,
				int x_base_grid_line,
				int y_base_grid_line,
				int x_variable_number,
				int y_variable_number,
				double x_percent_increment,
				double y_percent_increment,
				double[] base_variable_numbers)
				throws FunctionDeliveryException, RemoteException {

			SensitivityAnalysisFunction function = retrieveDeliveryAsSensitivityAnalysisFunction(reference);

			// Rows are indexed by x grid line and columns by y grid line.
			double[][] result_array = new double[no_x_grid_lines][no_y_grid_lines];
			// Variables other than the two swept ones stay at their values in base_variable_numbers.
			double[] xy_values = new double[function.getNVariables()];
			// Copies the first getNVariables() entries. A shorter base array makes arraycopy throw
			// IndexOutOfBoundsException, and because that happens outside the try, it is not
			// wrapped as RemoteException.
			System.arraycopy(base_variable_numbers, 0, xy_values, 0, xy_values.length);

			// Each step is a percentage of the base value's magnitude, so a base of -200 with 5
			// percent still gives a step of +10 per line. A zero base gives a zero step, so every
			// line repeats the base value.
			double x_increment = x_percent_increment * Math.abs(base_variable_numbers[x_variable_number]) / 100.0;
			double y_increment = y_percent_increment * Math.abs(base_variable_numbers[y_variable_number]) / 100.0;


			try {
				for(int x_line = 0; x_line <= no_x_grid_lines - 1; x_line++) {
					xy_values[x_variable_number] = base_variable_numbers[x_variable_number] + (x_line - x_base_grid_line) * x_increment;

					for(int y_line = 0; y_line <= no_y_grid_lines - 1; y_line++) {
						// xy_values is reused for every cell, so each call sees the current x
						// value and this y value, and the y entry is rewritten on each x line.
						xy_values[y_variable_number] = base_variable_numbers[y_variable_number] + (y_line - y_base_grid_line) * y_increment;

						result_array[x_line][y_line] = function.getValueAtVector(xy_values);
					}
				}
			}
			catch(Exception e) {
				// Any evaluation failure ends the whole grid with no partial table and is rethrown
				// with its cause attached.
				throw new RemoteException("Exception caught while evaluating the SensitivityAnalysisFunction. Nested exception is: " + e.toString(), e);
			}

			return result_array;
		}

		public double scenarioAnalysis(Object reference,
				double[] percent_changes_array,
				double[] base_variable_numbers)
				throws FunctionDeliveryException, RemoteException {

			SensitivityAnalysisFunction function = retrieveDeliveryAsSensitivityAnalysisFunction(reference);

			// The array is sized by the function, not by the arguments, so both input arrays need
			// at least this many entries.
			double[] variable_numbers = new double[function.getNVariables()];

			double result = 0.0;

			try {
				for(int i = 0; i < variable_numbers.length; i++) {
					// Example: base 50 with change -10 gives 90 * 50 / 100 = 45, and a change of
					// -100 gives zero.
					variable_numbers[i] = (100.0 + percent_changes_array[i]) * base_variable_numbers[i] / 100.0;
				}

				result = function.getValueAtVector(variable_numbers);
			}
			catch(Exception e) {
				// Index errors from short input arrays are also wrapped here, because the loop
				// sits inside the try.
				throw new RemoteException("Exception caught while evaluating the SensitivityAnalysisFunction. Nested exception is: " + e.toString(), e);
			}

			return result;
		}

	}

}
