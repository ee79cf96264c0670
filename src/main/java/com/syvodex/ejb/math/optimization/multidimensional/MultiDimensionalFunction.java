/*
 * Objective-function contract: it gives a value at a point vector and the count of dimensions of
 * that vector, and either call may throw any exception.
 */
package com.syvodex.ejb.math.optimization.multidimensional;

import com.syvodex.ejb.math.optimization.Function;

public interface MultiDimensionalFunction extends Function {

	double getValueAtVector(double[] x_array) throws
					InvalidMultiDimensionalFunctionException, Exception;

	int getNoDimensions() throws Exception;

}
