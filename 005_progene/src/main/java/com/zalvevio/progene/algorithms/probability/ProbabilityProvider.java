package com.zalvevio.progene.algorithms.probability;

import com.zalvevio.api.base.persistence.PersistenceException;

/**
 * Scores regions of a sequence and re-estimates itself by expectation-maximization. A step runs
 * expMaxClear, then expMaxAdd once for each weighted region, then expMaxUpdate once all regions
 * are added. Probabilities are plain values, not logarithms. An implementation may work on a fixed
 * number of positions and reject calls asking for a different count. The int[] overloads allow
 * non-contiguous positions; the start-based overloads cover consecutive positions beginning at the
 * start position.
 */
public interface ProbabilityProvider {

    /**
     * Returns the number of positions this ProbabilityProvider
     * supports.
     *
     * @return the number of positions
     */
    public int getPositionCount();

    /**
     * Returns the maximum number of positions this
     * ProbabilityProvider supports.
     *
     * @return the maximum number of positions
     */
    public int getMaxPositionCount();

    /**
     * Returns the the length of the sequence on which the
     * ProbabilityProvider scores. This is only relevant for
     * ProbabilityProviders that can score more than 1 residue at a
     * time.
     *
     * @return the length of the sequence on which the
     * ProbabilityProvider scores.
     */
    public int getLength();

    /**
     * Returns the probability of the sequence starting at the
     * specified position.
     *
     *
     * @param startPosition	 Start position of the sequence to score
     * @return the probability (not logarithmic)
     * @exception PersistenceException thrown if an error occours
     * while trying to access the underlying objects
     *
     */
    public double getProbability(int startPosition) throws PersistenceException;

    /**
     * Returns the probability of the sequence starting at the
     * specified position.
     *
     *
     * @param startPosition	 Start position of the sequence to score
     * @param positionCount 	 Length of the sequence to score
     * @return the probability (not logarithmic)
     * @exception PersistenceException thrown if an error occours
     * while trying to access the underlying objects
     *
     */
    public double getProbability(int startPosition, int positionCount) throws PersistenceException;

    /**
     * Returns the probability of the sequence starting at the
     * specified position.
     *
     *
     * @param positions An integer array of positions the
     * ProbabilityProvider uses to score
     * @return the probability (not logarithmic)
     * @exception PersistenceException thrown if an error occours
     * while trying to access the underlying objects
     *
     */
    public double getProbability(int[] positions) throws PersistenceException;

    /**
     * Clears recent counts for the Expectation-Maximization
     * algorithm.
     *
     */
    public void expMaxClear();

    /**
     * Adds this residue and its weight to the counts for the
     * Expectation-Maximization algorithm.
     *
     * @param startPosition	 Start position of the sequence to add
     * @param weight 	 Weight of the sequence added (for
     * instance the probability of this region belonging to the
     * Leaning Motif)
     * @exception PersistenceException thrown if an error occours
     * while trying to access the underlying objects
     */
    public void expMaxAdd(int startPosition, double weight)
	throws PersistenceException;

    /**
     * Adds this residues and its weight to the counts for the
     * Expectation-Maximization algorithm.
     *
     * @param startPosition	 Start position of the sequence to
     * add
     * @param positionCount	 Length of the sequence added
     * @param weight 	 Weight of the sequence added (for
     * instance the probability of this region belonging to the
     * Leaning Motif)
     * @exception PersistenceException thrown if an error occours
     * while trying to access the underlying objects
     */
    public void expMaxAdd(int startPosition, int positionCount, double weight)
	throws PersistenceException;

    /**
     * Adds this residues and its weight to the counts for the
     * Expectation-Maximization algorithm.
     *
     * @param positions 	 An integer array of positions to add
     * @param weight 	 Weight of the sequence added (for
     * instance the probability of this region belonging to the
     * Learning Motif)
     * @exception PersistenceException thrown if an error occours
     * while trying to access the underlying objects
     *
     */
    public void expMaxAdd(int[] positions, double weight )
	throws PersistenceException;

    /**
     * Updates this ProbabilityProvider. This is to be called after
     * all added residues has been added for a given
     * Expectation-Maximization step.
     *
     */
    public void expMaxUpdate();

}
