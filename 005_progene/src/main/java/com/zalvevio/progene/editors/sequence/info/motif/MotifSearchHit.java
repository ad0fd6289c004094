/*
 * Pairs one sequence with the SequenceWrapper that describes a single pattern match in it, and
 * turns that match into a Region. The constructor checks that the two names agree.
 * getPatternMatchRegion builds a stranded region from the wrapper's start, end and reverse flag,
 * then circularizes it against the sequence length.
 */
package com.zalvevio.progene.editors.sequence.info.motif;

import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.RegionTools;

/**
 * The hit for a single sequence with a single motif. 
 * 
 */
public class MotifSearchHit {

	private final SequenceWrapper sequenceWrapper;
	private final Sequence sequence;

	public MotifSearchHit(int motifListIndex,
			SequenceWrapper sequenceWrapper, Sequence sequence) 
	{
		String sequenceName = sequence.getName();
		// The names must be equal, or both null. Names "seqA" and "seqB", or a null sequence name
		// with a named wrapper, throw IllegalStateException.
		if ( ( sequenceName == null && sequenceWrapper.getSequenceName() != null ) ||
				(sequenceName != null && !sequenceName.equals(sequenceWrapper.getSequenceName())) )
		{
			throw new IllegalStateException("Incompatible sequence and sequenceWrapper detected");
		}

		this.sequenceWrapper = sequenceWrapper;
		this.sequence = sequence;
	}

	public Region getPatternMatchRegion() {
		// A reverse match gets the MINUS strand and any other match gets PLUS.
		Region region = new Region(sequenceWrapper.getStartPosition(), sequenceWrapper.getEndPosition(), !sequenceWrapper.isReverse() ? Region.Strand.PLUS : Region.Strand.MINUS);
		
		// The result is RegionTools.getCircularized applied to the region and the full sequence
		// length.
		return RegionTools.getCircularized(region, sequence.getLength());
	}

	public String getSequenceName() {
		return sequenceWrapper.getSequenceName();
	}

	public Sequence getSequence() {
		return sequence;
	}
	
}
