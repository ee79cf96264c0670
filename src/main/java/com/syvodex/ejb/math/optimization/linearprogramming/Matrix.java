/*
 * Solves the square system A·x = b by Gaussian elimination with partial pivoting, then back
 * substitution; solve overwrites both A and b.
 */
package com.syvodex.ejb.math.optimization.linearprogramming;

public class Matrix
{
	public double [][] A;

	private int	size;

	public Matrix(int size)
	{
		A = new double[size][size];
		this.size = size;
	}

	public boolean solve(double[] x, double[] b)
	{
		double temp, max, m;
		int i, j, k, mi;

		// Each column's pivot is the row at or below the diagonal with the largest absolute entry;
		// e.g. A=[[0,1],[2,0]], b=[1,4] swaps to [[2,0],[0,1]], b=[4,1], giving x=[2,1].
		for (i = 0; i < size-1; i++)
		{
			max = Math.abs(A[i][i]); mi = i;
			for (j = i+1; j < size; j++)
			{
				if (Math.abs(A[j][i]) > max)
				{
					max = Math.abs(A[j][i]);
					mi = j;
				}
			}
			if (mi  != i)
			{
				temp = b[mi]; b[mi] = b[i]; b[i] = temp;

				for (j = 0; j < size; j++)
				{
					temp = A[mi][j]; A[mi][j] = A[i][j]; A[i][j] = temp;
				}
			}
			if (A[i][i] != 0)
			{
				for (j = i+1; j < size; j++)
				{
					m = A[j][i]/A[i][i];
					b[j] -= m * b[i];
					for (k = i; k < size; k++)
					{
						A[j][k] -= m * A[i][k];
					}
				}
			}
		}

		for (i = size-1; i >= 0; i--)
		{
			x[i] = b[i];
			for (j = size-1; j > i; j--)
			{
				x[i] -= x[j] * A[i][j];
			}
			if (A[i][i] != 0)
			{
				x[i] /= A[i][i];
			}
		}
		return true;
	}
}
