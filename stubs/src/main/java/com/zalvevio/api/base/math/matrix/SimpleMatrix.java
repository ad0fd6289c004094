// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.matrix;

/** A dense matrix. */
public class SimpleMatrix implements Matrix {
    private final double[][] entries;

    public SimpleMatrix(int rows, int columns) {
        this.entries = new double[rows][columns];
    }

    /** A matrix holding a copy of the given rows. */
    public SimpleMatrix(double[][] rows) {
        this.entries = new double[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            this.entries[i] = rows[i].clone();
        }
    }

    @Override
    public int numRows() {
        return entries.length;
    }

    @Override
    public int numColumns() {
        return entries.length == 0 ? 0 : entries[0].length;
    }

    @Override
    public double getEntry(int row, int column) {
        return entries[row][column];
    }

    @Override
    public void setEntry(int row, int column, double value) {
        entries[row][column] = value;
    }

    @Override
    public Matrix product(double[] v) {
        if (v.length != numRows()) {
            throw new IllegalArgumentException("Vector length " + v.length + " does not match " + numRows() + " rows");
        }
        SimpleMatrix result = new SimpleMatrix(1, numColumns());
        for (int j = 0; j < numColumns(); j++) {
            double sum = 0;
            for (int i = 0; i < v.length; i++) {
                sum += v[i] * entries[i][j];
            }
            result.entries[0][j] = sum;
        }
        return result;
    }

    @Override
    public double[] toArray() {
        double[] result = new double[numRows() * numColumns()];
        int k = 0;
        for (double[] row : entries) {
            for (double d : row) {
                result[k++] = d;
            }
        }
        return result;
    }
}
