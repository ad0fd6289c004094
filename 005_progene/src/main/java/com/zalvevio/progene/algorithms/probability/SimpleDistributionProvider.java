/*
 * Exposes a Sequence as a DistributionProvider: its length and alphabet size come from the
 * sequence, and each position's array comes from the residue stored there.
 */
package com.zalvevio.progene.algorithms.probability;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

public class SimpleDistributionProvider implements DistributionProvider {

    Sequence sequence;

    public SimpleDistributionProvider(Sequence sequence) {
	this.sequence = sequence;
    }

    public int getLength() {
	return this.sequence.getLength();
    }

    public int getAlphabetSize() {
	return this.sequence.getAlphabet().size();
    }

    /**
     * AlphabetTools builds the array from the sequence's alphabet and the residue index at that
     * position.
     */
    public double[] getConditionalArray(int position) throws PersistenceException {
	return AlphabetTools.getDistribution(this.sequence.getAlphabet(),this.sequence.getResidueIndexAt(position));
    }

    /**
     * The EM hooks do nothing, so training changes only the calling provider's own frequencies.
     */
    public void expMaxClear() {}
    public void expMaxAdd(int position, double[] arr, double mult) {}
    public void expMaxUpdate() {}
}
