/*
 * Checked exception declared by the linear programming remote methods, with optional message.
 */
package com.syvodex.ejb.math.optimization.linearprogramming;

public class LinearProgrammingException extends Exception
{
	public LinearProgrammingException()
	{
		super();
	}

	public LinearProgrammingException(String s)
	{
		super(s);
	}
}
