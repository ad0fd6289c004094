package com.zalvevio.progene.algorithms;

/**
 * Base of the analysis algorithms. It caches a reference to a sequence source,
 * and implements all forms of scoring methods except the most general
 * //scoreSites//. It also implements all forms of updating except
 * //updateSitesWeighted//, and all forms of posterior extraction except
 * //posteriors//. Subclasses implement the specific algorithm in these
 * template methods.
 */
public abstract class AlgorithmBase implements Estimator {
    /**
     * The source containing the training sequences.
     */
    protected SequenceSource source;

    private static final String errorMessage = decode("");

    /**
     * Reverses the XOR masking applied to string constants.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int[] key = {34, 109, 26, 41, 41};
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        return new String(chars).intern();
    }

    /**
     * Returns 0 by default.
     *
     * @return 0
     */
    public int width() {
        return 0;
    }

    /**
     * See {@link #width()}
     *
     * @return 0
     */
    public int height() {
        return 0;
    }

    /**
     * Always throws an {@link IllegalArgumentException}.
     *
     * @param dummy Unused.
     */
    public void fail(int dummy) {
        throw new IllegalArgumentException(errorMessage);
    }

    /**
     * Binds the algorithm to the source. The source must be bound before any
     * estimation methods.
     *
     * @param source The source of training sequences.
     */
    public void setSource(SequenceSource source) {
        this.source = source;
    }

    /**
     * Assesses the entire source sequence.
     *
     * @return The assigned score.
     */
    public double scoreAll() {
        return scoreRange (0, source.length ());
    }

    /**
     * Assesses a range of positions in the source sequence
     *
     * @param start First position to score.
     * @param count The number of positions to score.
     * @return The assigned score.
     */
    public double scoreRange(int start, int count) {
        return scoreIndices (start, count, -1);
    }

    /**
     * Assesses a range of positions in the source sequence, omitting one position.
     *
     * @param start  The range start position.
     * @param count  The range count.
     * @param actual The excluded position, or -1.
     * @return The total assigned score.
     */
    public double scoreIndices(int start, int count, int actual) {
        int[] sites = new int[count];
        for (int i=0; i < count; i++)
            sites[i] = start + i;
        return scoreSites (sites, actual);
    }

    /**
     * Assesses an arbitrary set of site positions.
     *
     * @param sites  The sites to score.
     * @param actual Position to excude from scoring.
     * @return The assigned score.
     */
    public abstract double scoreSites(int[] sites, int actual);
    /**
     * {@inheritDoc}
     */
    public abstract void reset();

    /**
     * {@inheritDoc}
     */
    public void iterate() {
        updateAll (1.0);
    }

    /**
     * Updates the model with a range of positions, weighted with unit weight.
     *
     * @param start The range start position.
     * @param range The range length.
     * @see #updateRangeWeighted
     */
    public void updateRange(int start, int range) {
        updateRangeWeighted (start, range, 1.0);
    }

    /**
     * Updates the model with the entire source sequence.
     *
     * @param weight The weight to apply.
     * @see #updateRangeWeighted
     */
    public void updateAll(double weight) {
        updateRangeWeighted (0, source.length (), weight);
    }

    /**
     * Updates the model with a range of positions.
     *
     * @param start  The range start position.
     * @param length The range length.
     * @param weight The weight to apply.
     * @see #updateIndices
     */
    public void updateRangeWeighted(final int start, final int length,
                                    double weight) {
        updateIndices (start, length, -1, weight);
    }

    /**
     * Updates the ,model with a range of positions and an excluded site.
     *
     * @param start  The range start position.
     * @param length The range length.
     * @param actual Position to exclude.
     * @param weight The weight to apply.
     * @see #updateSitesWeighted
     */
    public void updateIndices(final int start, final int length, int actual,
                              double weight) {
        int[] sites = new int[length];
        for (int i=0; i < length; i++)
            sites[i] = start + i;
        updateSitesWeighted (sites, actual, weight);
    }

    /**
     * Updates with a set of sites, excluding no position.
     *
     * @param sites   The sites to update with.
     * @param weights Weights to apply.
     * @see #updateSitesWeighted
     */
    public void updateSites(int[] sites, double weights) {
        updateSitesWeighted (sites, -1, weights);
    }

    /**
     * Updates the model with a set of sites.
     *
     * @param sites    The set of sites to use.
     * @param excluded Position to exclude.
     * @param weight   Weight to apply.
     */
    abstract public void updateSitesWeighted(int[] sites, int excluded,
                                             double weight);

    /**
     * Signal to the model that all training sites have been supplied, and the
     * training is therefore complete.
     */
    public abstract void finish();

    /**
     * Computes the state posteriors of the source sequence.
     *
     * @return The set of posteriors
     */
    public double[][] posteriorAll() {
        return posteriorRange (0, source.length ());
    }

    /**
     * Computes state posteriors for a range of positions in the source.
     *
     * @param start The range start position.
     * @param count The range count.
     * @return The set of posteriors
     */
    public double[][] posteriorRange(int start, int count) {
        return posteriorIndices (start, count, -1);
    }

    /**
     * Compues state posteriors from a range of positions in the source
     * sequence, with an excluded position.
     *
     * @param start    The range start position.
     * @param count    The range count.
     * @param excluded Position to exclude.
     * @return The set of posteriors
     */
    public double[][] posteriorIndices(final int start, final int count,
                                       final int excluded) {
        int[] sites = new int[count];
        for (int i=0; i < count; i++)
            sites[i] = start + i;
        return posteriors (sites, excluded);
    }

    /**
     * Computes the state posteriors from a set of sites.
     *
     * @param sites The site positions.
     * @return The set of posteriors.
     */
    public double[][] posteriorSites(final int[] sites) {
        return posteriors (sites, -1);
    }

    /**
     * Computes the state posteriors from a set of sites, with an optional omitted
     * site.
     *
     * @param sites    The site positions.
     * @param excluded Position to exclude, or -1
     * @return The set of posteriors.
     */
    public abstract double[][] posteriors(int[] sites, int excluded);

    /**
     * {@inheritDoc}
     */
    public double valueAt(int i) {
        return 0.0;
    }

    /**
     * {@inheritDoc}
     */
    public double rangeValue(int start, int end) {
        return 0.0;
    }

    /**
     * {@inheritDoc}
     */
    public double siteValue(int[] sites) {
        return 0.0;
    }

    /**
     * {@inheritDoc}
     */
    public void setValueAt(int site, double weight) {
    }

    /**
     * {@inheritDoc}
     */
    public void flush() {
        // Does nothing.
    }
}
