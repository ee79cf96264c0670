/*
 * Runs the LinearProgramming bean on the hand-worked problem in the class comment and on small
 * variants: simplex, slack per row, a sweep of one cost, a scenario, the dual and the refused
 * problems. One bean is created before the tests and shared by all of them. A holds the constraint
 * rows, B a single row of bounds and C the costs.
 */
package com.syvodex.ejb.math.optimization.linearprogramming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syvodex.ejb.math.optimization.ContainerTest;
import com.syvodex.ejb.math.optimization.ExtremumTypes;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The problem worked by hand: maximise 3x + 5y with x <= 4, 2y <= 12, 3x + 2y <= 18, x, y >= 0.
 * Its optimum is 36 at (2, 6); the dual's is 36 at y = (0, 1.5, 1).
 */
public class LinearProgrammingTest extends ContainerTest
{
  private static final double[] C = {3, 5};
  private static final double[][] A = {{1, 0}, {0, 2}, {3, 2}};
  private static final double[][] B = {{4, 12, 18}};
  private static final boolean[] ALL_INEQUAL = {true, true, true};
  private static LinearProgramming lp;

  @BeforeClass
  public static void create() throws Exception
  {
    lp = home("LinearProgramming", LinearProgrammingHome.class).create();
  }

  @Test
  public void simplexMaximumAndMinimumWithAnEqualityRow() throws Exception
  {
    assertArrayEquals(new double[] {2, 6}, lp.multiLinearSimplex(ExtremumTypes.MAXIMUM, C, A, B), 1e-9);
    assertEquals(36, lp.functionValue(C, new double[] {2, 6}), 1e-9);
    // minimise x + 2y + 3z with x <= 4, y <= 5 and x + y + z = 10: (4, 5, 1); the sizes given
    // explicitly leave out the extra column and row
    double[][] a = {{1, 0, 0, 9}, {0, 1, 0, 9}, {1, 1, 1, 9}, {9, 9, 9, 9}};
    // The 9s fill a fourth column, row and cost outside the sizes passed, so the result shows they
    // are never read. z has the highest cost 3, so x and y take their bounds and z = 10 - 4 - 5 =
    // 1, worth 4 + 10 + 3 = 17.
    assertArrayEquals(new double[] {4, 5, 1}, lp.multiLinearSimplex(ExtremumTypes.MINIMUM, new double[] {1, 2, 3, 9}, 2,
      a, 1, new double[][] {{4, 5}, {10}}, 3), 1e-9);
  }

  @Test
  public void slackOfEachRowAtTheSolution() throws Exception
  {
    // Here each row carries its bound as its last entry; at (2, 6) the slacks are 4 - 2 = 2, 12 -
    // 12 = 0 and 18 - 18 = 0.
    assertArrayEquals(new double[] {2, 0, 0},
      lp.solutionSlack(new double[][] {{1, 0, 4}, {0, 2, 12}, {3, 2, 18}}, new double[] {2, 6}), 1e-9);
  }

  @Test
  public void sensitivityGridVariesTheChosenCoefficient() throws Exception
  {
    // Each row pairs a value of the first cost with the optimum. At 0 the best is 5 * 6 = 30, at 3
    // the base 36, and at 6 the corner (2, 6) gives 42 against 39 at (4, 3).
    double[][] grid = lp.sensitivityGrid(ExtremumTypes.MAXIMUM, C, A, B, 0, -1, -1, -1, 2, -1, 0, 6);
    assertArrayEquals(new double[] {0, 30}, grid[0], 1e-9);
    assertArrayEquals(new double[] {3, 36}, grid[1], 1e-9);
    assertArrayEquals(new double[] {6, 42}, grid[2], 1e-9);
  }

  @Test
  public void scenarioChangesTheSelectedCoefficientAndBound() throws Exception
  {
    // c becomes (4, 5) and the third bound 20: the optimum moves to (8/3, 6), worth 122/3
    double[] deltaC = {1, 1};
    double[] deltaB = {5, 5, 2};
    // There is one flag per cost, then one per bound. Only c0 and the third bound are flagged, so
    // only their deltas are added, 3 + 1 = 4 and 18 + 2 = 20. With y = 6 the third row allows 3x
    // <= 8, and 4 * 8/3 + 30 = 122/3.
    double[] toChange = {1, 0, 0, 0, 1};
    assertArrayEquals(new double[] {8.0 / 3, 6},
      lp.scenarioAnalysisCor(ExtremumTypes.MAXIMUM, C, A, B, deltaC, deltaB, toChange), 1e-9);
    assertEquals(122.0 / 3, lp.scenarioAnalysis(ExtremumTypes.MAXIMUM, C, A, B, deltaC, deltaB, toChange), 1e-9);
  }

  @Test
  public void dualProblemAndItsOptimum() throws Exception
  {
    assertArrayEquals(new double[] {4, 12, 18}, lp.dualCoeff(C, A, B), 1e-9);
    boolean[] lastEqual = {true, true, false};
    // true marks an inequality row, as in ALL_INEQUAL, so the third row moves to the equality
    // part. Each returned row is one variable's column of A split that way: x has (1, 0) and (3),
    // y has (0, 2) and (2).
    double[][] inequal = lp.dualInequal(C, A, B, lastEqual);
    assertArrayEquals(new double[] {1, 0}, inequal[0], 1e-9);
    assertArrayEquals(new double[] {0, 2}, inequal[1], 1e-9);
    double[][] equal = lp.dualEqual(C, A, B, lastEqual);
    assertArrayEquals(new double[] {3}, equal[0], 1e-9);
    assertArrayEquals(new double[] {2}, equal[1], 1e-9);
    // The dual objective 12 * 1.5 + 18 * 1 = 36 must equal the primal optimum, as the next
    // assertion checks.
    double[] y = lp.dualSolve(C, A, B, ALL_INEQUAL);
    assertArrayEquals(new double[] {0, 1.5, 1}, y, 1e-9);
    assertEquals(lp.functionValue(C, lp.multiLinearSimplex(ExtremumTypes.MAXIMUM, C, A, B)),
                 lp.functionValue(lp.dualCoeff(C, A, B), y), 1e-9);
    // raising the third bound by 2 raises the optimum by 2 * 1
    assertEquals(2, lp.dualSensitivity(y, new double[] {0, 0, 2}), 1e-9);
  }

  @Test
  public void infeasibleUnboundedAndMismatchedProblemsAreRefused() throws Exception
  {
    // All three maximise x + y: x + y <= -1 cannot hold for nonnegative x and y, -x <= 1 lets x
    // grow without end, and two rows stand against one bound.
    double[][][] as = {{{1, 1}}, {{-1, 0}}, {{1, 1}, {1, 0}}};
    double[][][] bs = {{{-1}}, {{1}}, {{1}}};
    String[] messages = {"The problem has no feasible solution.", "The problem is unbounded.",
                         "matA has 2 rows where vectB has 1 right-hand sides."};
    for(int k = 0; k < as.length; k++)
    {
      try
      {
        lp.multiLinearSimplex(ExtremumTypes.MAXIMUM, new double[] {1, 1}, as[k], bs[k]);
        fail(messages[k]);
      }
      catch(LinearProgrammingException e)
      {
        assertEquals(messages[k], e.getMessage());
      }
    }
  }
}
