package com.syvodex.ejb.math.optimization.unidimensional;

public class Bracket
{
	public Bracket() 
	{ 
		; 
	}
	
	// -1 when the function rises from a to b, 1 otherwise
	int extremeType()
	{
		if(voldg < oldg)
			return -1;
		else 
			return 1;
	}
	
	/**
	 * voldg, oldg and g are the function values at a, b and c respectively.
	 */
	double a, b, c;		
	double voldg, oldg, g;
}
