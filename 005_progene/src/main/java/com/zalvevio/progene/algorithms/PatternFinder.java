/*
 * Interface for giving a pattern finder its input sequences.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.List;

public interface PatternFinder {

	void setSequences(List<Sequence> sequence);
	
}
