/*
 * Brackets an extremum in two phases that subclasses supply: find_initial picks two points and
 * stores their values in voldg and oldg, then extend widens them into a three-point bracket. A
 * null from find_initial skips extend and goes straight back to the caller.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

import java.io.Serializable;

public abstract class BracketingAlgorithm implements Serializable
{
	protected abstract Bracket find_initial(double x1, UniDimensionalFunction f, double h) 
        throws InvalidUniDimensionalFunctionException;
		
	protected abstract Bracket extend(Bracket bracket, UniDimensionalFunction function, 
						double factor, int extremeType) 
             throws InvalidUniDimensionalFunctionException, UniDimensionalException;

	public Bracket bracketUnidir(double a, UniDimensionalFunction fun, double h, double factor) 
             throws InvalidUniDimensionalFunctionException, UniDimensionalException
	{
		Bracket iini;
		iini = find_initial(a, fun, h);
		if (iini != null) 
        {
			// The first two values set the direction: a maximum is sought when f rises from a to
			// b, and a minimum otherwise.
			return extend(iini, fun, factor, iini.extremeType());
		} 
        else 
        {
			return iini;
		}
	}

	public Bracket bracketBidir(double a, UniDimensionalFunction function, double h, double factor) 
             throws InvalidUniDimensionalFunctionException, UniDimensionalException
	{
		Bracket iini;
		iini = find_initial(a, function, h);
		if (iini != null) 
        {
			// During the swap, h is reused to hold the old b, and the search that follows always
			// looks for a minimum.
			if (iini.extremeType() == Extremum.MAXIMUM) 
            {
				// swap the two points so that the search always goes downhill
				h=iini.b;
				double fh=iini.oldg;
				iini.b=iini.a;
				iini.oldg=iini.voldg;
				iini.voldg=fh;
				iini.a = h;
			}
			return extend(iini, function, factor, Extremum.MINIMUM);
		} 
        else 
        {
			return iini;
		}
	}
}
