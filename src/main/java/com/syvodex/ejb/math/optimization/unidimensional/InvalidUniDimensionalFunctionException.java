/*
 * Unchecked exception that carries the value and the point at which a function evaluation failed.
 * The shown callers pass NaN as the value and chain the original exception as its cause.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

public class InvalidUniDimensionalFunctionException extends RuntimeException
{
    double invalid_value;
    double invalid_x;

    public InvalidUniDimensionalFunctionException(double value)
    {
        this.invalid_value = value;
    }

    public InvalidUniDimensionalFunctionException(double value, double p)
    {
        this.invalid_value = value;
        this.invalid_x = p;
    }

    public double getValue()
    {
        return invalid_value;
    }

    public double getX()
    {
        return invalid_x;
    }
}
