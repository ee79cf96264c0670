/*
 * Unchecked exception, with an optional message, that the solver methods declare for search
 * failures.
 */
package com.syvodex.ejb.math.optimization.multidimensional;

public class MultiDimensionalException extends RuntimeException {

	public MultiDimensionalException() {

		super();
	}

	public MultiDimensionalException(String message) {

		super(message);
	}

}
