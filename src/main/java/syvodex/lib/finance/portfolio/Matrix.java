package syvodex.lib.finance.portfolio;

/**
 * A Jama matrix that keeps this type through the arithmetic the quadratic solvers use, and adds
 * the two merges they need.
 */
class Matrix extends Jama.Matrix
{
  Matrix(double[][] a)
  {
    super(a);
  }

  Matrix(int m, int n)
  {
    super(m, n);
  }

  /**
   * Wraps a Jama result, so each override below keeps returning Matrix through chained calls.
   */
  private Matrix(Jama.Matrix m)
  {
    super(m.getArray(), m.getRowDimension(), m.getColumnDimension());
  }

  public Matrix getMatrix(int[] r, int j0, int j1)
  {
    return new Matrix(super.getMatrix(r, j0, j1));
  }

  public Matrix times(double s)
  {
    return new Matrix(super.times(s));
  }

  public Matrix times(Jama.Matrix b)
  {
    return new Matrix(super.times(b));
  }

  public Matrix plus(Jama.Matrix b)
  {
    return new Matrix(super.plus(b));
  }

  public Matrix minus(Jama.Matrix b)
  {
    return new Matrix(super.minus(b));
  }

  public Matrix transpose()
  {
    return new Matrix(super.transpose());
  }

  public Matrix solve(Jama.Matrix b)
  {
    return new Matrix(super.solve(b));
  }

  /**
   * Returns [this | b]: b to the right of this, both with the same number of rows.
   */
  public Matrix mergeRows(Matrix b)
  {
    // A 2x3 with a 2x1 gives a 2x4, with b in column 3. If b has fewer rows, setMatrix throws.
    Matrix m = new Matrix(getRowDimension(), getColumnDimension() + b.getColumnDimension());
    m.setMatrix(0, getRowDimension() - 1, 0, getColumnDimension() - 1, this);
    m.setMatrix(0, getRowDimension() - 1, getColumnDimension(), m.getColumnDimension() - 1, b);
    return m;
  }

  /**
   * Returns [this ; b]: b under this, both with the same number of columns.
   */
  public Matrix mergeColumns(Matrix b)
  {
    // A 2x3 over a 1x3 gives a 3x3, with b in row 2.
    Matrix m = new Matrix(getRowDimension() + b.getRowDimension(), getColumnDimension());
    m.setMatrix(0, getRowDimension() - 1, 0, getColumnDimension() - 1, this);
    m.setMatrix(getRowDimension(), m.getRowDimension() - 1, 0, getColumnDimension() - 1, b);
    return m;
  }
}
