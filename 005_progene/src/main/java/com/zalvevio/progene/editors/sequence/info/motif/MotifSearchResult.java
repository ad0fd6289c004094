package com.zalvevio.progene.editors.sequence.info.motif;

import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.List;
import java.util.Map;

/**
 * The search result of finding motifs in a list of sequences.
 * 
 * The search result consists of information that indicates
 * whether the search was successful or not, the context of the motifs.
 * For each motif, the list of sequences with hits and the number of
 * hits for the motif.
 * 
 * 
 */
public class MotifSearchResult {
	
	// If true, searching for motifs in the sequence list was aborted because we 
	// were not allowed to access at least one sequence in the list
	boolean isPermissionViolation = false;	

	/**
	 * All fields are package-private and mutable, so code in this package fills them in. The
	 * defaults of false and 0 describe a search with no reported problems.
	 */
	int tooLargeSequenceCount = 0;

	// If true, searching for motifs in the sequence list was aborted 
	// because the sequence list was too large
	boolean sequenceListTooBig = false;
	
	// Motif search hits for each sequence
	Map<Sequence, List<SequenceWrapper>[]> sequenceMotifSearchHits;

	// Search hits for each motif
	List<MotifSearchHit>[] motifSearchHits;
	
	int[] counts;	
	
	boolean tooManyHits = false;

}
