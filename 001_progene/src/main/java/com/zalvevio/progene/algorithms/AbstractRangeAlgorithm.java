package com.zalvevio.progene.algorithms;

/**
 * Base class for algorithms that evaluate, apply or build matrices for
 * ranges or sets of indices of a data source.
 */
public abstract class AbstractRangeAlgorithm implements IndexedOperation {
    protected DataSource source;
    private static final String unsupportedMessage;

    static {
        // Decodes the message text
        char[] c = "".toCharArray();
        for (int i1 = 0, j1 = c.length; i1 == 0 || i1 < j1; i1++) {
            switch (i1 % 5) {
                case 0:
                    c[i1] ^= (char) 68;
                    break;
                case 1:
                    c[i1] ^= (char) 66;
                    break;
                case 2:
                    c[i1] ^= (char) 39;
                    break;
                case 3:
                    c[i1] ^= (char) 8;
                    break;
                default:
                    c[i1] ^= (char) 122;
                    break;
            }
        }
        unsupportedMessage = new String(c).intern();
    }

    /**
     * Returns the "start" used by this algorithm.
     *
     * @return a default start of 0
     */
    public int getStart() {
        return 0;
    }

    /**
     * Returns the "stride" used by this algorithm.
     *
     * @return a default stride of 0 (no stride)
     */
    public int getStride() {
        return 0;
    }

    /**
     * Checks that a value is acceptable for processing.
     *
     * @param d the value to be checked
     * @throws IllegalArgumentException always, in the default implementation
     */
    public void checkValue(int d) {
        throw new IllegalArgumentException(unsupportedMessage);
    }

    /**
     * Sets the data source processed by this algorithm.
     *
     * @param source the data source
     */
    public void setSource(DataSource source) {
        this.source = source;
    }

    /**
     * Evaluates all indices of the data source. If the data source is null,
     * a NullPointerException will occur.
     *
     * @return total evaluation of the data source
     */
    public double evaluateAll() {
        return evaluateRange(0, source.length());
    }

    /**
     * Totals the evaluations of the continuous indices
     * [start, start + count), without a sort key.
     *
     * @param start first index in the set being evaluated
     * @param count number of indices (from start) to evaluate
     * @return total evaluation of the given indices
     */
    public double evaluateRange(int start, int count) {
        return evaluateRangeWith(start, count, -1);
    }

    /**
     * Totals the evaluations of the continuous indices
     * [start, start + count).
     *
     * @param start  first index in the set being evaluated
     * @param count  number of indices (from start) to evaluate
     * @param sortBy a sort key, or -1 for none
     * @return total evaluation of the given indices
     */
    public double evaluateRangeWith(int start, int count, int sortBy) {
        int[] index = new int[count];
        for (int i = 0; i < count; i++) {
            index[i] = start + i;
            if (Settings.stopLoops) {
                break;
            }
        }
        return evaluate(index, sortBy);
    }

    /**
     * Totals the evaluations of a given set of indices, which may appear in
     * any order.
     *
     * @param indices an array of data indices to evaluate
     * @param sortBy  a sort key, or -1 for none
     * @return total evaluation of the given data indices
     */
    public abstract double evaluate(int[] indices, int sortBy);

    /**
     * Resets the state of this algorithm to the initial state.
     */
    public abstract void reset();

    /**
     * Applies all indices of the data source with a weight of 1.0.
     */
    public void apply() {
        applyAll(1.0D);
    }

    /**
     * Applies the continuous indices [start, start + end) with a weight of
     * 1.0. This is equivalent to calling
     * <code>applyRangeWeighted(start, end, 1.0)</code>.
     *
     * @param start first index in the set being applied
     * @param end   number of indices (from start) to apply
     */
    public void applyRange(int start, int end) {
        applyRangeWeighted(start, end, 1.0);
    }

    /**
     * Applies all indices of the data source, i.e. the range
     * [0, source.length()). If the source is null, a NullPointerException
     * will occur.
     *
     * @param weight the weight to be applied to all of the indices
     */
    public void applyAll(double weight) {
        applyRangeWeighted(0, source.length(), weight);
    }

    /**
     * Applies the continuous indices [start, start + end) without a sort key.
     *
     * @param start  first index in the set being applied
     * @param end    number of indices (from start) to apply
     * @param weight the weight to be applied to all of the indices
     */
    public void applyRangeWeighted(int start, int end, double weight) {
        applyIndexRange(start, end, -1, weight);
    }

    /**
     * Applies the continuous indices [start, start + end).
     *
     * @param start  first index in the set being applied
     * @param end    number of indices (from start) to apply
     * @param sortBy a sort key, or -1 for none
     * @param weight the weight to be applied to all of the indices
     */
    public void applyIndexRange(int start, int end, int sortBy, double weight) {
        int[] index = new int[end];
        try {
            for (int i = 0; i < end; i++) {
                index[i] = start + i;
                if (Settings.stopLoops) {
                    return;
                }
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }
        applyWeighted(index, sortBy, weight);
    }

    /**
     * Applies a possibly non-contiguous set of indices without a sort key.
     *
     * @param indices an array of indices
     * @param weight  the weight to be applied to all of the indices
     */
    public void applyToIndices(int[] indices, double weight) {
        applyWeighted(indices, -1, weight);
    }

    /**
     * Applies the given indices, which may appear in arbitrary order.
     *
     * @param indices an array of the indices to be processed
     * @param sortBy  a sort key, or -1 for none
     * @param weight  the weight to be applied to all of the indices
     */
    public abstract void applyWeighted(int[] indices, int sortBy, double weight);

    /**
     * Finishes the processing of this algorithm.
     */
    public abstract void finish();

    /**
     * Get a matrix for all indices of the data source. If the source is
     * null, a NullPointerException will occur.
     */
    public double[][] evaluateMatrixAll() {
        return evaluateMatrixRange(0, source.length());
    }

    /**
     * Get a matrix for the continuous indices [start, start + end), without
     * a sort key.
     *
     * @param start the first index to get a matrix for
     * @param end   number of indices (from start) to get a matrix for
     */
    public double[][] evaluateMatrixRange(int start, int end) {
        return evaluateMatrixRangeWith(start, end, -1);
    }

    /**
     * Get a matrix for the continuous indices [index, index + end).
     *
     * @param index the first index to get a matrix for
     * @param end   number of indices (from index) to get a matrix for
     * @param sort  a sort key, or -1 for none
     */
    public double[][] evaluateMatrixRangeWith(int index, int end, int sort) {
        int[] indices = new int[end];
        for (int i = 0; i < end; i++) {
            indices[i] = index + i;
            if (Settings.stopLoops) {
                break;
            }
        }
        return evaluateMatrixIndices(indices, sort);
    }

    /**
     * Get a matrix for a possibly unsorted list of positions, without a sort
     * key.
     *
     * @param positions a possibly unsorted list of positions to compute the
     *                  matrix for
     */
    public double[][] evaluateMatrix(int[] positions) {
        return evaluateMatrixIndices(positions, -1);
    }

    /**
     * Get a matrix for a possibly unsorted list of positions.
     *
     * @param indices a possibly unsorted list of positions to compute the
     *                matrix for
     * @param sortBy  a sort key, or -1 for none
     */
    public abstract double[][] evaluateMatrixIndices(int[] indices, int sortBy);

    public double valueAt(int index) {
        return 0.0D;
    }

    public double valueAtRange(int start, int end) {
        return 0.0D;
    }

    public double valueOfIndices(int[] indices) {
        return 0.0D;
    }

    public void setValue(int index, double value) {
    }

    /**
     * Does nothing by default.
     */
    public void release() {
    }
}
