package com.syvodex.ejb.math.optimization.unidimensional;

public class AccelBracketing extends BracketingAlgorithm
{
	/**
	 * Finds two distinct points a and b with different values; the step doubles until f(a) and
	 * f(a+h) differ, and null is returned if a trial point reaches infinity.
	 */
	protected Bracket find_initial(double start, UniDimensionalFunction function, double step) 
        throws InvalidUniDimensionalFunctionException
	{
		SafeFunction fun = new SafeFunction(function);
		
		double new_point; 
		Bracket bracket = new Bracket();
		double a;
		
		a = start;
		double h = step;
		
		// the start point stays fixed, only the step is doubled until the values differ
		do 
		{
				new_point = a + h;
				// A step too small to change a in double precision is replaced by a relative nudge
				// of |a|/1e14, keeping the step's sign.
				if (new_point == a)
					if (h>=0.0)
						new_point = a + (Math.abs(a)/1e14);
					else 
						new_point = a - (Math.abs(a)/1e14);
						 
				bracket.voldg = fun.f(a);
	            
				if (Double.isInfinite(new_point))		
					return null;
				else
					bracket.oldg = fun.f(new_point);
	
				h *= 2;
		}
		while (bracket.voldg == bracket.oldg);
		
		bracket.a = a;
		bracket.b = new_point;
	
		return bracket;
	}
	
	/**
	 * Walks outward from a in multiples of the first interval h, growing the multiplier by factor,
	 * until the value turns back; the result is a triple a < b < c (or mirrored) around the
	 * extremum.
	 */
	protected Bracket extend(Bracket bracket, UniDimensionalFunction function, double factor, int extreme_type) 
        throws InvalidUniDimensionalFunctionException, UniDimensionalException
	{
		SafeFunction fun = new SafeFunction(function);
		double h = (bracket.b - bracket.a);
		double a = bracket.a;
		double new_factor = factor;
	
		double new_point = a + new_factor * h;
			
		// a, b and c hold multiples of h during the loop and are mapped back to real points after
		// it; for example, with factor 2 the multiples run 0, 1, 2, then 3, 6, 12.
		bracket.a = 0.0;
		bracket.b = 1.0;
		bracket.c = new_factor;
		bracket.g = fun.f(new_point);
	
		// The first two values must already move toward the extremum being sought; otherwise the
		// search would go the wrong way.
		if (!((bracket.oldg - bracket.voldg) * extreme_type < 0.0))
			throw new UniDimensionalException("AccelBracketing: extreme_type is inconsistent with the given direction" +
					"\n\\n\textreme_type = " + extreme_type + " a = " + a + " b = " + (a+h) + " f(a) = " + fun.f(a) + 
					" f(b) = " + fun.f(a+h));
	
		// the next trial point lies at three times the initial interval
		new_factor = 3.0;
	
		while ((bracket.g - bracket.oldg) * extreme_type <= 0.0)
		{
			bracket.a = bracket.b;
			bracket.b = bracket.c;
			bracket.c = new_factor;
				
			new_point = a + new_factor * h;
	
			bracket.voldg = bracket.oldg;
			bracket.oldg = bracket.g;
				
			if (Double.isInfinite(new_point))
				return null;
			else
				bracket.g = fun.f(new_point);
			
			new_factor *= factor;
		};
	
		// This converts the multiples into coordinates, for example a=1, h=0.5 and multiple 3 give
		// 2.5.
		bracket.a = a + bracket.a * h;
		bracket.b = a + bracket.b * h;
		bracket.c = a + bracket.c * h;
	
		return bracket;
	}
}
