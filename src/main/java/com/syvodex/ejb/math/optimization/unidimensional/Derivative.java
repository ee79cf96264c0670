/*
 * Adds a derivative at a point to a one-dimensional function.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

public interface Derivative extends UniDimensionalFunction
{

    public double getDerivativeAt(double x) 
            throws InvalidUniDimensionalFunctionException, Exception;
}
