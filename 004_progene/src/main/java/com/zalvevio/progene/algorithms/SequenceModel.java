/*
 * Adapts a single Sequence to SequenceSource, reading length, alphabet size and per-position
 * residue distributions from it; its update and reset methods keep no state.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

public class SequenceModel implements SequenceSource
{
	Sequence sequence;
         public static int flag;
	public SequenceModel (Sequence sequence)
	{
		this.sequence = sequence;
	}

	public int length ()
	{
		return sequence.getLength ();
	}

	public int alphabetSize ()
	{
        	return sequence.getAlphabet ().size ();
	}

	public double[] getDistribution (int i) throws PersistenceException
	{
        // The distribution comes from the alphabet and the residue index stored at position i.
        return AlphabetTools.getDistribution (sequence.getAlphabet (),
		     sequence.getResidueIndexAt (i));
	}

	public void noop ()
	{
	}

	/**
	 * Posteriors passed here are discarded.
	 */
	public void addWeight (int i, double[] posterior, double weight)
	{
	}

	public void reset () { }
}
