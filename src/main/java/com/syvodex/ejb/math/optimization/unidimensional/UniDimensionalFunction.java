/*
 * Remote-capable callback giving the value of a function of one real variable; getValueAt may
 * throw any exception, checked or not.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

import com.syvodex.ejb.math.optimization.Function;

import java.rmi.Remote;

public interface UniDimensionalFunction
        extends Function, Remote {
        /**
         * Compute f(x)
         */
        public double getValueAt (double x) throws InvalidUniDimensionalFunctionException, Exception;
} /* UniDimensionalFunction */
