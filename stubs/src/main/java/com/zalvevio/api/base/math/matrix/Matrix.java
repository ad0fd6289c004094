// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.matrix;

/** A matrix of doubles. */
public interface Matrix {
    int numRows();

    int numColumns();

    double getEntry(int row, int column);

    void setEntry(int row, int column, double value);

    /** The row vector v times this matrix (v has numRows() entries), as a 1 x numColumns() matrix. */
    Matrix product(double[] v);

    /** All entries, row by row. */
    double[] toArray();
}
