/*
 * Collects motif search hits into one list per motif index, capping each list at 50000 entries and
 * tracking its count in the shared result.offsets array; dropping hits, or the disabled flag, sets
 * result.visible.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.progene.algorithms.motifSearch.MotifSequenceIndex;

import java.util.List;

class MotifResultCollector implements MotifSequenceIndex {

	final SequenceSearch owner;
	final List[] resultPerMotif;
	final SequenceLayerState result;
	
	MotifResultCollector(SequenceSearch owner, List[] resultPerMotif, SequenceLayerState result)
	{
		this.owner = owner;
		this.resultPerMotif = resultPerMotif;
		this.result = result;
	}

	// Each motif keeps at most 50000 hits; once the limit is reached the result is flagged as truncated.
	public void addSequence(int motifIndex, SequenceWrapper wrapper)
	{
	    if (!SequenceEditorModel.disabled) {
    		List currentResult = resultPerMotif[motifIndex];
    		int offset=result.offsets[motifIndex];
    		if (offset<50000) {
    			currentResult.add(wrapper);
    			result.offsets[motifIndex]++;
    		}
    		else
    			result.visible=true;
	    } else {
            // In this branch the hit is not stored.
            result.visible = true;
	    }
	}
	
	public void addSequences(int motifIndex, String patternName, List<SequenceWrapper> sequences)
	{
		if (SequenceEditorModel.disabled) {
		    List currentResult = resultPerMotif[motifIndex];
		    int offset = result.offsets[motifIndex];
		    // Adds only what fits under the cap, e.g. offset 49990 with 30 hits adds 10; visible
		    // is set even when nothing is dropped.
		    List toAdd = sequences.subList(0, Math.min(sequences.size(), 50000 - offset));
		    result.visible = true;
		    currentResult.addAll(toAdd);
            result.offsets[motifIndex] += toAdd.size();
			return;
		}
		
	    List currentResult = resultPerMotif[motifIndex];
	    int offset=result.offsets[motifIndex];
	    // An empty batch at the cap drops nothing, so visible stays unchanged.
	    if (offset>=50000) {
	        if (!sequences.isEmpty())
	            result.visible=true;
	        return;
	    }
	    int totalHits = offset + sequences.size();
	    List toAdd;
	    // E.g. offset 49900 plus 200 hits gives 50100, so only the first 100 are added.
	    if (totalHits>50000) {
	        toAdd=sequences.subList(0,50000 - offset);
	        result.visible=true;
	    } else {
	        toAdd=sequences;
	    }
		currentResult.addAll(toAdd);
		result.offsets[motifIndex]+=toAdd.size();
	}
}
