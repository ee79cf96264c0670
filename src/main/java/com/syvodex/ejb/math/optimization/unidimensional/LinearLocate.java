package com.syvodex.ejb.math.optimization.unidimensional;

/**
 * Golden-section search that always probes the larger of [a, b] and [b, c], keeping b as the best
 * point found.
 */
public class LinearLocate implements LocateAlgorithm
{
	public double locate(Bracket iniprev, UniDimensionalFunction fun, 
						double eps, int nit_max) 
             throws TooManyUniDimensionalIterationsException, InvalidUniDimensionalFunctionException
    {
		int nit;
	
		double tau = Math.sqrt(0.0 + 3.0e-8);
		double zeps = 1.0E-10;
		double xnovo = 0.0;
		double a, b, c, fb, fx;
		double extrem;
	
		fb = Double.NaN;
		a = iniprev.a;
		b = iniprev.b;
		c = iniprev.c;
	
		try
		{	
			fb = fun.getValueAt(b);
		}
		catch(Exception ex)
		{
			throw (InvalidUniDimensionalFunctionException) new InvalidUniDimensionalFunctionException(Double.NaN, b).initCause(ex);
		}
		extrem = iniprev.extremeType();
		fx = Double.NaN;
		nit = 1;
		// The loop keeps going while either the relative or the absolute width is too large, so
		// both conditions must hold before it stops. zeps lets the relative test pass for an
		// extremum at zero.
		while (	(((Math.abs(c - a) - tau * Math.abs(b)) > zeps)
			|| ( Math.abs(c-a) > eps))
			&& nit <= nit_max
		     )
		{
			if(Math.abs(b - a) > Math.abs(c - b))
			{
				xnovo = a + 0.38197 * (b - a);
				try
				{
					fx = fun.getValueAt(xnovo);
				}
				catch(Exception ex)
				{
					throw (InvalidUniDimensionalFunctionException) new InvalidUniDimensionalFunctionException(Double.NaN, xnovo).initCause(ex);
				}
	
				if (extrem * (fx - fb) < 0.0)
				{
					c = b;
					b = xnovo;
					fb = fx;
				}
				else
				{
					a = xnovo;
				}
			}
			else
			{
				xnovo = b + 0.38197 * (c - b);				
				try
				{
             				fx = fun.getValueAt(xnovo);
				}
				catch(Exception ex)
				{
					throw (InvalidUniDimensionalFunctionException) new InvalidUniDimensionalFunctionException(Double.NaN, xnovo).initCause(ex);
				}
				
				
				if (extrem * (fx - fb) < 0.0)
				{
					a = b;
					b = xnovo;
					fb = fx;
				}
				else
				{
					c = xnovo;
				}
			}

			nit++;
		}
		
		if (nit > nit_max)
			throw new TooManyUniDimensionalIterationsException(b);
		
		// Returns the best point found.
		return b;
	}
}
