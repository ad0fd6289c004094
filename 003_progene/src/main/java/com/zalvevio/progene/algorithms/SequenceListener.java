package com.zalvevio.progene.algorithms;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.List;

public interface SequenceListener {
	
	/**
	 * Receives a list of sequences.
	 * 
	 * @param sequences the sequences
	 */
	public void receive(List<Sequence> sequences);
	
}
