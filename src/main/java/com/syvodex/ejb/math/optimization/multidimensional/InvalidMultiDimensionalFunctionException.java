/*
 * Unchecked exception that records the point where an evaluation was rejected, together with
 * either one rejected value or a rejected value array. Each array is cloned when the exception is
 * built, so later changes to the caller's arrays leave it unchanged.
 */
package com.syvodex.ejb.math.optimization.multidimensional;

public class InvalidMultiDimensionalFunctionException extends RuntimeException {

	double invalid_value;
	double[] invalid_x_array;
	double[] invalid_value_array;

	public InvalidMultiDimensionalFunctionException(double value, double[] x_array) {

		super();
		invalid_value = value;
		invalid_x_array = x_array.clone();
	}

	/**
	 * Under this constructor getValue returns 0.0, and under the other one getValueArray returns
	 * null.
	 */
	public InvalidMultiDimensionalFunctionException(double[] value_array, double[] x_array) {

		super();
		invalid_x_array = x_array.clone();
		invalid_value_array = value_array.clone();
	}

	public double getValue() {

		return invalid_value;
	}

	public double[] getXArray() {

		return invalid_x_array;
	}

	public double[] getValueArray() {

		return invalid_value_array;
	}

}
