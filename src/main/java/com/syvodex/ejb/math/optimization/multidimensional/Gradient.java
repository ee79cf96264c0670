/*
 * Extends the multi-dimensional function contract with a call that returns a gradient array for a
 * point.
 */
package com.syvodex.ejb.math.optimization.multidimensional;

public interface Gradient extends MultiDimensionalFunction {
	
	double[] getGradientAtVector(double[] x_array) throws Exception;

}
