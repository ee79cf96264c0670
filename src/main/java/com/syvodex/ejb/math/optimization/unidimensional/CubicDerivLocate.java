/*
 * Refines an extremum by repeated cubic interpolation between two end points, each carrying a
 * value and a derivative. dir makes the derivatives follow the bracket's direction. sgn is 1 when
 * a minimum is sought and -1 when a maximum is. Each new point replaces c or a, as the tests at
 * the end of the loop decide.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

public class CubicDerivLocate implements LocateAlgorithm
{
	public double locate(Bracket fim,  UniDimensionalFunction function, double eps, int nit_max) 
             throws TooManyUniDimensionalIterationsException, InvalidUniDimensionalFunctionException, ClassCastException
	{
		SafeFunction fun = new SafeFunction(function);
		
	double c, a, z;
	double x3;
	int sgn;
	double fdc, fab, fbc, fdz, fdb;
	double sig, chi; 
	double xnovo;
	int it;
	// derivatives and width are taken along the bracket, which runs right to left when c < a
	double dir = (fim.c < fim.a) ? -1.0 : 1.0;

	fdc = dir * fun.fd(fim.c);
	fbc = fim.g;
	fab = fim.oldg;
	a = fim.b;
	c = fim.c;
	fdb = dir * fun.fd(fim.b);
	xnovo = Double.POSITIVE_INFINITY;
	// When the derivatives at b and c share a sign and the values keep moving the same way, the
	// search moves to the points a and b and takes sgn from the bracket.
	if ((fdc < 0 && fdb < 0 && fbc < fab) || (fdc > 0 && fdb > 0 && fbc > fab))
	{
		a = fim.a;
		c = fim.b;
		fbc = fim.oldg;
		fab = fim.voldg;
		fdc = fdb;
		fdb = dir * fun.fd(a);
				
		sgn = fim.extremeType();
	}
	else
	{
		// A negative derivative at b means a minimum is sought; a zero derivative returns b at
		// once.
		if (fdb < 0)
			sgn = 1;
		else if (fdb > 0)
			sgn = -1;
		else
		{
			return a;
		}
	}
					
	for (it = 1; it <= nit_max && a != c; it++)
	{
	sig = sgn * (3.0 * (fab - fbc) / ((c - a) * dir) + fdb + fdc);
	chi = Math.sqrt(sig * sig - fdb * fdc);
		
	// rescale when the discriminant overflows
	if (chi == Double.POSITIVE_INFINITY)
	{
		z = sig / 1.0E150;
		chi = Math.sqrt(z * z - (fdb / 1.0E150) * (fdc / 1.0E150)) * 1.0E150;
		if (chi == Double.POSITIVE_INFINITY)
		{
			z = sig / 1.0E200;
			chi = Math.sqrt(z * z - (fdb / 1.0E200) * (fdc / 1.0E200)) * 1.0E200;
		}
	}
				
	x3 = xnovo;
		
	// Equal derivatives with chi zero would make the denominator below zero.
	if (chi == 0.0 && fdc == fdb)
		break;
		
	xnovo = c - ((sgn * fdc + chi - sig) * (c - a)) / (sgn * (fdc - fdb) + 2 * chi);
	if (x3 == xnovo)
		break;
			
	z = fun.f(xnovo);
	// A point no worse than both ends is returned.
	if (sgn * (fab - z) >= 0.0 && sgn * (fbc - z) >= 0.0)
	{
		break;
	}
	fdz = dir * fun.fd(xnovo);
	if (fdb * fdz < 0 || (fdb > 0 && fdz > 0 && fdc > 0 && z < fab && z < fbc && fbc <= fab) || (fdb < 0 && fdz < 0 && fdc < 0 && z > fab && z > fbc && fbc >= fab))
	{
		c = xnovo;
		fbc = z;
		fdc = fdz;
	}
	else
	{
		a = xnovo;
		fab = z;
		fdb = fdz;
	}
	}
		
	if(it > nit_max)
	{
		throw new TooManyUniDimensionalIterationsException(xnovo);
	}	
	return xnovo; 
	}
}
