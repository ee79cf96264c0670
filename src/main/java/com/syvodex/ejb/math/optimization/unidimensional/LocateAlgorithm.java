/*
 * Narrows a Bracket down to an extremum's location, using eps and at most nit_max iterations.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

import java.io.Serializable;


public interface LocateAlgorithm extends Serializable
{
	double locate(Bracket i, UniDimensionalFunction f, double eps, int nit_max)	
		throws TooManyUniDimensionalIterationsException, InvalidUniDimensionalFunctionException;
}
