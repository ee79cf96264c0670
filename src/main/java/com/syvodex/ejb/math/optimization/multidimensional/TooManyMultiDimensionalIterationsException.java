/*
 * Unchecked exception holding a partial result as either a scalar or a cloned array; the solver
 * interface declares it for several of its searches.
 */
package com.syvodex.ejb.math.optimization.multidimensional;

public class TooManyMultiDimensionalIterationsException extends RuntimeException {

	private double partial_result_double;
	private double[] partial_result_array;

	public TooManyMultiDimensionalIterationsException(double partial_result) {

		super();
		this.partial_result_double = partial_result;
	}

	/**
	 * Under this constructor getPartialResultDouble returns 0.0, and under the scalar one
	 * getPartialResultArray returns null.
	 */
	public TooManyMultiDimensionalIterationsException(double[] partial_result_array) {

		super();
		this.partial_result_array = partial_result_array.clone();
	}

	public double getPartialResultDouble() {

		return partial_result_double;
	}

	public double[] getPartialResultArray() {

		return partial_result_array;
	}

}
