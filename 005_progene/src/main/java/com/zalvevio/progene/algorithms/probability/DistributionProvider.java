/*
 * Defines the per-position residue probabilities over an alphabet, plus the hooks that collect and
 * apply expectation-maximization counts.
 */
package com.zalvevio.progene.algorithms.probability;

import com.zalvevio.api.base.persistence.PersistenceException;

public interface DistributionProvider {
    public int getLength();
    public int getAlphabetSize();
    public double[] getConditionalArray(int pos) throws PersistenceException;
    public void expMaxClear();
    public void expMaxAdd(int pos, double[] arr, double mult);
    public void expMaxUpdate();
}
