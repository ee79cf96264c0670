package com.syvodex.ejb.math.optimization.unidimensional;

public class AccelDerivBracketing extends BracketingAlgorithm 
{
	/**
	 * Chooses the second point using the derivative at a; the step is cut by three when the value
	 * jumps more than R times |f(a)| in the uphill direction, and it is never cut below about
	 * 3*MIN_H.
	 */
	protected Bracket find_initial(double start, UniDimensionalFunction function, double step) 
        throws InvalidUniDimensionalFunctionException, ClassCastException
	{
		SafeFunction fun = new SafeFunction(function);		
		Bracket bracket = new Bracket();
		double a;
	
		a = start;
		
		double w = 0.0;
		double R = 100;
		double MIN_H = Math.abs(start) / 1e14;
		double h = step;
		
		// A step lost to rounding is replaced by |start|/1e14 with the same sign.
		if (a == a + h)
    		if (h >= 0)
    			h = MIN_H;
    		else
    			h = -MIN_H;
    
		double FA = fun.f(a);
		bracket.a = a;
		bracket.voldg = FA;
		w = fun.fd(a);
		
		while(true)
		{
			double b = a + (1 * h);
						
			if (Double.isInfinite(b))
			   	return null;
			   
			double FB = fun.f(b);
			double FdA = w;
			double FdB = fun.fd(b);	
					
			double DIRECTION = 1.0;	
					
			if (FdA < 0)
			{
				DIRECTION = 1.0;
			}
			else if (FdA > 0)
			{		  
				DIRECTION = -1.0;
		  	}
		  	else if (FdB < 0)
		  	{
		  		DIRECTION = 1.0;
		  	}
		  	else if (FdB > 0)
		  	{
		  		DIRECTION = -1.0;
		  	}
		  	else
		  	{
		  		// When both derivatives are zero no direction can be taken, so the step triples
		  		// and the loop tries again; on a flat function b reaches infinity and null is returned.
		  		h *= 3.0;
		  		continue;
		  	}
		  			
			  // Equal, very large values also enlarge the step.
			  if (FB == FA)
			  	if (FB >= 1e14)
			  	{
			  		h *= 3.0;
			  		continue;
			  	}
		 
			if ((DIRECTION*(FB-FA)) > 0) 
			{
				if ((DIRECTION * (FB - FA) / Math.abs(FA)) > R)
					if ( Math.abs(h) > 3.0 * MIN_H)
				  	{
				  		h /= 3.0;
				  		continue;
				  	}
			}				
				
			bracket.b = a + h;
			bracket.oldg = FB;
			
			return bracket;
		}
	}
	
	/**
	 * Keeps stepping by powers of factor while the derivative along the step (towards +h or -h)
	 * still points the same way and the value keeps improving; b and c then become the last two
	 * multiples of h, or the midpoint of a and a+h and a+h itself when no step is taken.
	 */
	protected Bracket extend(Bracket bracket, UniDimensionalFunction function, double factor, int extreme_type) 
        throws InvalidUniDimensionalFunctionException, UniDimensionalException
	{
		SafeFunction fun = new SafeFunction(function);
		
		double a = bracket.a;
		double b = bracket.b;
	
		double h = b - a;
		double new_factor = 1.0;
		double old_factor = 0.0;
		
		double new_point;
	
		double FA = bracket.voldg;
		double FB = bracket.oldg;
		
		// The first derivative taken is at b, not a, because the walk continues from b.
		double FdA = fun.fd(b);
		double FdB;
	
		if (!((FA - FB) * extreme_type >= 0.0))
			throw new UniDimensionalException
				("AccelDerivBracketing: extreme_type is inconsistent with the given direction\n\textreme_type = " + 
						extreme_type + " a = " + a + " b = " + (a+h) + " f(a) = " + fun.f(a) + " f(b) = " + fun.f(a+h));
	
		double next_factor = factor;
	
		while ((FdA * h * extreme_type < 0.0) && ((FB - FA) * extreme_type <= 0.0))
		{
			new_factor = next_factor;
			// old_factor trails new_factor by one power, so b and c are consecutive trial points.
			old_factor = next_factor / factor;
			
			new_point = a + (new_factor * h);
			
			FA = FB;
			
			if (Double.isInfinite(new_point))
            {
                 return null;
            }
            else
				FB = fun.f(new_point);
			
			FdB = fun.fd(new_point);
			FdA = FdB;
			
			next_factor *= factor;
		}
	
		// When the derivative at b already points back, the extremum lies between a and b, and
		// their midpoint becomes the middle point.
		if (old_factor == 0.0)
		{
			old_factor = 0.5;
			FA = fun.f(a + 0.5 * h);
		}
		bracket.a = a;
		bracket.b = a + (old_factor * h);
		bracket.c = a + (new_factor * h);
		bracket.g = FB;
		bracket.oldg = FA;
		
		return bracket;
	}
}
