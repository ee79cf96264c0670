/*
 * Locates the extremum inside a bracket from function values alone. It fits a parabola through x,
 * w and v and falls back to golden-section steps. The bracket's outer points give the interval [a,
 * mid], the search starts at b, and extrem is 1 when a minimum is sought and -1 when a maximum is.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

public class BrentLocate implements LocateAlgorithm
{

	/**
	 * Returns the magnitude of a with the sign of b; a zero b counts as positive.
	 */
	double s_sign(double a, double b)
	{
		if(b >= 0)
		{
			return  Math.abs(a);
		}
		else
		{
			return  -Math.abs(a);
		}
	}	
    
	
	public double locate(Bracket iniprev, UniDimensionalFunction fun, double eps, int nit_max) 
             throws TooManyUniDimensionalIterationsException, InvalidUniDimensionalFunctionException
	{
		int nit;
		
		double a, bx, v, w, x, xnovo, mid, tol1, tol2, xabs;
		double fax, fav, faw, fau, estep, old_step, etemp, den, absfaw;
		double  num;
		double extrem;
		double zeps = 1.0E-10;
		
		fax = fav = faw = fau = Double.NaN;
		estep = 0.0;
		old_step = 0.0;
		
		double ax = iniprev.a;
		bx = iniprev.b;
        double c   = iniprev.c;
		extrem = iniprev.extremeType();
		
		if (ax < c)
		{
			a = ax;
		}
		else
		{
			a = c;
		}
        
		if(ax > c)
		{
			mid = ax;
		}
		else
		{
			mid = c;
        }
		
		w = x = v = bx;
		
		try
		{
			fav = faw = fax = fun.getValueAt(x);		
		}
		catch(Exception ep)
		{
			throw (InvalidUniDimensionalFunctionException) new InvalidUniDimensionalFunctionException(Double.NaN, x).initCause(ep);
		}

		nit = 1;
		while(nit <= nit_max)
		{
			xabs = 0.5 * (a + mid);
			tol1 = eps * Math.abs(x) + zeps;
			tol2 = 2.0 * tol1;
        
			if (Math.abs(x - xabs) <= tol2 - 0.5 * (mid - a))
			{
				return x;
			}
			
			// The parabola is used only when the step before last was larger than tol1.
			if (Math.abs(old_step) > tol1)
			{
				// parabola through x, w and v
				absfaw = (x - w) * (fax - fav);
				// The vertex lies at x + num/den. The sign is moved onto num so that den ends up
				// positive.
				den = (x - v) * (fax - faw);
         			num = (x - v) * den - (x - w) * absfaw;
	
         			den = 2.0 * (den - absfaw);
         			if (den > 0)
         			{	
         				num = -num;
         			}
				den = Math.abs(den);
	
         			etemp = old_step;
         			old_step = estep;
			
    		// The parabolic step is taken only if it is shorter than half of the step from two
    		// passes ago and lands strictly inside (a, mid).
    		if (!(Math.abs(num) > Math.abs(0.5 * den * etemp)) && !(num <= den * (a-x)) && !(num >= den * (mid-x)))
				{
					estep = num / den;
            	
					xnovo = x + estep;
         			if (xnovo - a < tol2 || mid - xnovo < tol2)
         				estep = s_sign(tol1, xabs - x);
         			}
				else
         			{
         				if(x > xabs)
         	      		{
         	      			old_step = a - x;
         	      		}
         	        	else
         	        	{
         	        		old_step = mid - x;
         	        	}
         				// Example: with a = 0, mid = 1 and x = 0.2, x lies below xabs = 0.5, so
         				// old_step = 0.8 and estep is about 0.3056, giving xnovo near 0.5056.
         				estep = 0.381966 * old_step;
         			}	
         		}
			else
         	{
         			if(x >= xabs)
         			{
         				old_step = a - x;
         			}
         			else
         			{
           			old_step = mid - x;
         			}
         			estep = 0.381966 * old_step;
         		}
			
			// A step shorter than tol1 is stretched to tol1 with the same sign.
			if (Math.abs(estep) >= tol1)
			{
				xnovo = x + estep;
         		}
			else
			{	
	        		xnovo = x + s_sign(tol1, estep);
	        	}
	
			try
			{
				fau = fun.getValueAt(xnovo);
			}
			catch(Exception ep)
			{
				throw (InvalidUniDimensionalFunctionException) new InvalidUniDimensionalFunctionException(Double.NaN, xnovo).initCause(ep);
			}
			
			// An improving point becomes x, and the old x bounds the interval on the side it was
			// left from.
			if(extrem * (fau - fax) <= 0.0)
			{
				if (xnovo >= x)
         			{
         				a = x;
		            }
			    else
                  {
	  				mid = x;
	         		}
	         		v = w;
    		    	w = x;
       				x = xnovo;
				fav = faw;
				faw = fax;
				fax = fau;
	   		}
			else
			{
			       if (xnovo < x)
				 {               
	             		a = xnovo;
				 }
		           else
		             {
		               mid = xnovo;
		             }
		           // A worse point still narrows the interval, and it replaces w or v when it is
		           // no worse than them or they duplicate x.
		           if((extrem * (fau - faw) <= 0.0) || w == x)
		             {
	            	             v = w;
    			             w = xnovo;
       			             fav = faw;
				     faw = fau;	
	        	   }
		           else
				{
				if(extrem * (fau - fav) <= 0.0 || v == x || v == w)
					{
					v = xnovo;
		        		fav = fau;
		       			}
					
                	     }
			}
				
         		nit++;
         	}
	
		throw new TooManyUniDimensionalIterationsException(x);
	}
}
