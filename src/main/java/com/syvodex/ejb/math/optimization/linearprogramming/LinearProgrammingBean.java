package com.syvodex.ejb.math.optimization.linearprogramming;

import com.syvodex.ejb.math.optimization.ExtremumTypes;
import com.syvodex.ejb.math.optimization.unidimensional.Extremum;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.math3.exception.MathIllegalStateException;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NoFeasibleSolutionException;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.linear.UnboundedSolutionException;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * The bean class of the LinearProgramming EJB. It keeps no state between calls.
 * <p>
 * A problem is: optimise vectC·x, a maximum or a minimum after the ExtremumTypes given, for x >= 0
 * under the rows of matA. vectB holds the right-hand sides in two rows: vectB[0][i] belongs to
 * the inequality row matA[i]·x &lt;= vectB[0][i], i &lt; insizeM; vectB[1][k] belongs to the
 * equality row matA[insizeM + k]·x = vectB[1][k], k &lt; fesizeM (vectB needs no second row
 * where there are no equalities). sizeN is the number of variables. The first form of
 * multiLinearSimplex reads the sizes from the lengths of vectB[0], vectB[1] and vectC. Below, b
 * is vectB[0] followed by vectB[1], so that b[i] belongs to row i of matA.
 * <p>
 * The dual methods take the problem as a maximisation, and lessEqual[i] tells whether row i of
 * matA is an inequality (true) or an equality (false). The dual problem is: minimise b·y subject
 * to transpose(matA)·y >= vectC, with y[i] >= 0 for an inequality row and y[i] free for an
 * equality row. Its optimal y holds the shadow prices of the rows, and its optimum equals the
 * primal's.
 */
public class LinearProgrammingBean implements SessionBean
{
	private SessionContext ctx;

	public void ejbActivate() throws RemoteException {}

	public void ejbPassivate() throws RemoteException {}

	public void ejbRemove() throws RemoteException {}

	public void setSessionContext(SessionContext ctx) throws RemoteException
	{
		this.ctx = ctx;
	}

	public void ejbCreate() {}

	/**
	 * The optimal x, with the sizes read from the arrays.
	 */
	public double[] multiLinearSimplex(ExtremumTypes extremum, double[] vectC, double[][] matA, double[][] vectB)
		throws LinearProgrammingException
	{
		// An empty vectB means no rows at all; a vectB with one row means inequalities only.
		int insizeM = vectB.length > 0 ? vectB[0].length : 0;
		int fesizeM = vectB.length > 1 ? vectB[1].length : 0;
		// Every row of matA needs exactly one right-hand side, or the row order would pair rows
		// with the wrong bounds.
		require(matA.length == insizeM + fesizeM, "matA has " + matA.length + " rows where vectB has "
			+ (insizeM + fesizeM) + " right-hand sides.");
		return multiLinearSimplex(extremum, vectC, insizeM, matA, fesizeM, vectB, vectC.length);
	}

	/**
	 * The optimal x of the first sizeN variables under the first insizeM inequality and fesizeM
	 * equality rows.
	 */
	public double[] multiLinearSimplex(ExtremumTypes extremum, double[] vectC, int insizeM, double[][] matA,
		int fesizeM, double[][] vectB, int sizeN) throws LinearProgrammingException
	{
		// Extra entries beyond sizeN in vectC, matA or vectB are allowed and ignored.
		require(vectC.length >= sizeN, "vectC has fewer than " + sizeN + " entries.");
		require(matA.length >= insizeM + fesizeM, "matA has fewer than " + (insizeM + fesizeM) + " rows.");
		require(insizeM == 0 || vectB.length > 0 && vectB[0].length >= insizeM,
			"vectB[0] has fewer than " + insizeM + " entries.");
		require(fesizeM == 0 || vectB.length > 1 && vectB[1].length >= fesizeM,
			"vectB[1] has fewer than " + fesizeM + " entries.");
		double[] c = new double[sizeN];
		System.arraycopy(vectC, 0, c, 0, sizeN);
		List<LinearConstraint> rows = new ArrayList<LinearConstraint>();
		for (int i = 0; i < insizeM + fesizeM; i++)
		{
			require(matA[i].length >= sizeN, "Row " + i + " of matA has fewer than " + sizeN + " entries.");
			double[] row = new double[sizeN];
			// Only the first sizeN entries are copied, so a row may be wider, such as one that
			// carries its right-hand side at the end.
			System.arraycopy(matA[i], 0, row, 0, sizeN);
			// Rows below insizeM are inequalities and the rest equalities; with insizeM = 2, row 3
			// reads vectB[1][1].
			rows.add(new LinearConstraint(row, i < insizeM ? Relationship.LEQ : Relationship.EQ,
				i < insizeM ? vectB[0][i] : vectB[1][i - insizeM]));
		}
		// Any type other than Extremum.MAXIMUM minimises. x is held non-negative here, unlike in
		// dualSolve.
		return solve(extremum.value() == Extremum.MAXIMUM ? GoalType.MAXIMIZE : GoalType.MINIMIZE, c, rows, true)
			.getPoint();
	}

	/**
	 * coeff·point, over the entries of point.
	 */
	public double functionValue(double[] coeff, double[] point)
	{
		double value = 0.0;
		// The loop runs over point only, so coeff may be longer; solutionSlack relies on this to
		// skip the right-hand side at the end of each row.
		for (int j = 0; j < point.length; j++)
			value += coeff[j] * point[j];
		return value;
	}

	/**
	 * The slack of each row at x. Here each row of matA holds its coefficients followed by its
	 * right-hand side, and its slack is that right-hand side less the row's coefficients times x.
	 */
	public double[] solutionSlack(double[][] matA, double[] x)
	{
		double[] slack = new double[matA.length];
		for (int i = 0; i < matA.length; i++)
			slack[i] = matA[i][x.length] - functionValue(matA[i], x);
		return slack;
	}

	/**
	 * Row k, for k from 0 to scale, holds a value t = low + k (high - low) / scale and the optimum
	 * (the optimal value of the objective) when vectC[colC], matA[rowC][colC1] and
	 * vectB[rowB][colB] are all set to t. A negative index leaves its entry as it is.
	 */
	public double[][] sensitivityGrid(ExtremumTypes extremum, double[] vectC, double[][] matA, double[][] vectB,
		int colC, int rowC, int rowB, int colB, int scale, int colC1, double low, double high)
		throws LinearProgrammingException
	{
		// A scale of 0 would divide by zero below.
		require(scale >= 1, "scale must be at least 1.");
		double[][] grid = new double[scale + 1][];
		for (int k = 0; k <= scale; k++)
		{
			// With low 0, high 1 and scale 4, t runs 0, 0.25, 0.5, 0.75, 1.
			double t = low + k * (high - low) / scale;
			// Fresh copies each step keep one step's change out of the next and leave the caller's
			// arrays unchanged.
			double[] c = vectC.clone();
			double[][] a = copy(matA);
			double[][] b = copy(vectB);
			if (colC >= 0)
				c[colC] = t;
			if (rowC >= 0 && colC1 >= 0)
				a[rowC][colC1] = t;
			if (rowB >= 0 && colB >= 0)
				b[rowB][colB] = t;
			// The optimum is taken with the changed costs c, not vectC.
			grid[k] = new double[] {t, functionValue(c, multiLinearSimplex(extremum, c, a, b))};
		}
		return grid;
	}

	/**
	 * The optimal x after vectC[j] changes by deltaC[j] where toChange[j] is not 0, and b[i] by
	 * deltaB[i] where toChange[sizeN + i] is not 0.
	 */
	public double[] scenarioAnalysisCor(ExtremumTypes extremum, double[] vectC, double[][] matA, double[][] vectB,
		double[] deltaC, double[] deltaB, double[] toChange) throws LinearProgrammingException
	{
		int n = vectC.length;
		double[][] b = copy(vectB);
		// vectB must have at least one row; m counts the right-hand sides of both rows.
		int m = b.length > 1 ? b[0].length + b[1].length : b[0].length;
		// toChange holds n flags for the costs, then m flags for the right-hand sides.
		require(deltaC.length == n && deltaB.length == m && toChange.length == n + m,
			"deltaC needs " + n + " entries, deltaB " + m + " and toChange " + (n + m) + ".");
		double[] c = changedC(vectC, deltaC, toChange);
		for (int i = 0; i < m; i++)
			if (toChange[n + i] != 0)
				b[i < b[0].length ? 0 : 1][i < b[0].length ? i : i - b[0].length] += deltaB[i];
		return multiLinearSimplex(extremum, c, matA, b);
	}

	/**
	 * The optimal value after the changes of scenarioAnalysisCor.
	 */
	public double scenarioAnalysis(ExtremumTypes extremum, double[] vectC, double[][] matA, double[][] vectB,
		double[] deltaC, double[] deltaB, double[] toChange) throws LinearProgrammingException
	{
		double[] x = scenarioAnalysisCor(extremum, vectC, matA, vectB, deltaC, deltaB, toChange);
		// The value uses the changed costs, matching the problem that was solved.
		return functionValue(changedC(vectC, deltaC, toChange), x);
	}

	/**
	 * vectC with deltaC[j] added where toChange[j] is not 0.
	 */
	private static double[] changedC(double[] vectC, double[] deltaC, double[] toChange)
	{
		double[] c = vectC.clone();
		for (int j = 0; j < c.length; j++)
			if (toChange[j] != 0)
				c[j] += deltaC[j];
		return c;
	}

	/**
	 * The dual's objective coefficients: b.
	 */
	public double[] dualCoeff(double[] vectC, double[][] matA, double[][] vectB) throws LinearProgrammingException
	{
		double[] b = new double[matA.length];
		int in = vectB[0].length;
		// The check keeps the loop below from reading past vectB[0] or vectB[1].
		require(vectB.length > 1 ? in + vectB[1].length == b.length : in == b.length,
			"vectB does not hold one right-hand side for each of the " + b.length + " rows of matA.");
		for (int i = 0; i < b.length; i++)
			b[i] = i < in ? vectB[0][i] : vectB[1][i - in];
		return b;
	}

	/**
	 * The dual's rows, one for each variable j, restricted to the dual variables of the inequality
	 * rows: row j holds matA[i][j] for each inequality row i, in row order.
	 */
	public double[][] dualInequal(double[] vectC, double[][] matA, double[][] vectB, boolean[] lessEqual)
		throws LinearProgrammingException
	{
		return dualRows(vectC, matA, lessEqual, true);
	}

	/**
	 * The dual's rows, one for each variable j, restricted to the dual variables of the equality
	 * rows: row j holds matA[i][j] for each equality row i, in row order.
	 */
	public double[][] dualEqual(double[] vectC, double[][] matA, double[][] vectB, boolean[] lessEqual)
		throws LinearProgrammingException
	{
		return dualRows(vectC, matA, lessEqual, false);
	}

	/**
	 * The dual's optimal y, one shadow price for each row of matA.
	 */
	public double[] dualSolve(double[] vectC, double[][] matA, double[][] vectB, boolean[] lessEqual)
		throws LinearProgrammingException
	{
		double[] b = dualCoeff(vectC, matA, vectB);
		require(lessEqual.length == b.length, "lessEqual needs one entry for each of the " + b.length + " rows.");
		List<LinearConstraint> rows = new ArrayList<LinearConstraint>();
		// Each primal variable j gives one dual row: column j of matA times y must be at least
		// vectC[j].
		for (int j = 0; j < vectC.length; j++)
		{
			double[] column = new double[b.length];
			for (int i = 0; i < b.length; i++)
				column[i] = matA[i][j];
			rows.add(new LinearConstraint(column, Relationship.GEQ, vectC[j]));
		}
		for (int i = 0; i < b.length; i++)
		{
			// Only inequality rows get y[i] >= 0; equality rows stay free, since the solve below
			// does not force non-negativity.
			if (lessEqual[i])
			{
				double[] unit = new double[b.length];
				unit[i] = 1.0;
				rows.add(new LinearConstraint(unit, Relationship.GEQ, 0.0));
			}
		}
		return solve(GoalType.MINIMIZE, b, rows, false).getPoint();
	}

	/**
	 * The change of the optimum, y·delta, that the dual values y (lessEqual) give for the change
	 * delta (toChange) of the right-hand sides.
	 */
	public double dualSensitivity(double[] lessEqual, double[] toChange) throws LinearProgrammingException
	{
		// Here lessEqual carries the dual values, not the row kinds.
		require(lessEqual.length == toChange.length, "The dual values and the changes differ in length.");
		return functionValue(lessEqual, toChange);
	}

	private double[][] dualRows(double[] vectC, double[][] matA, boolean[] lessEqual, boolean inequalities)
		throws LinearProgrammingException
	{
		require(lessEqual.length == matA.length, "lessEqual needs one entry for each of the " + matA.length + " rows.");
		List<Integer> picked = new ArrayList<Integer>();
		for (int i = 0; i < matA.length; i++)
			if (lessEqual[i] == inequalities)
				picked.add(i);
		// Where no row is picked, each dual row is empty.
		double[][] rows = new double[vectC.length][picked.size()];
		for (int j = 0; j < vectC.length; j++)
			for (int k = 0; k < picked.size(); k++)
				rows[j][k] = matA[picked.get(k)][j];
		return rows;
	}

	private static PointValuePair solve(GoalType goal, double[] c, List<LinearConstraint> rows, boolean nonNegative)
		throws LinearProgrammingException
	{
		try
		{
			return new SimplexSolver().optimize(new LinearObjectiveFunction(c, 0), new LinearConstraintSet(rows), goal,
				new NonNegativeConstraint(nonNegative));
		}
		catch (NoFeasibleSolutionException e)
		{
			throw new LinearProgrammingException("The problem has no feasible solution.");
		}
		catch (UnboundedSolutionException e)
		{
			throw new LinearProgrammingException("The problem is unbounded.");
		}
		catch (MathIllegalStateException e)
		{
			throw new LinearProgrammingException(e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			throw new LinearProgrammingException(e.getMessage());
		}
	}

	/**
	 * Each row is cloned, so changing the copy never reaches m.
	 */
	private static double[][] copy(double[][] m)
	{
		double[][] copy = new double[m.length][];
		for (int i = 0; i < m.length; i++)
			copy[i] = m[i].clone();
		return copy;
	}

	private static void require(boolean condition, String message) throws LinearProgrammingException
	{
		if (!condition)
			throw new LinearProgrammingException(message);
	}
}
