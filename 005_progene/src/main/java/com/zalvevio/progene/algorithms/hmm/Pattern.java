package com.zalvevio.progene.algorithms.hmm;

/**
 * A Pattern to be used in a PatternModel. A Pattern is an HMM that can be found in a sequence.
 * 
 */
public class Pattern {
	
	/**
	 * Kept by reference; PatternModel puts these same objects into its state array, so training
	 * changes them here too.
	 */
	private HmmState[] patternStates;
	
	private double patternProb;

	public Pattern(final HmmState[] patternStates, 
				   final double patternProb) {
		this.patternStates = patternStates;
		this.patternProb = patternProb;
	}
	
	/**
	 * With every pattern state's end probability at zero, a model built from it can end only in
	 * its background state.
	 */
	public void setEndProb() {
		for(int i=0; i<this.patternStates.length; i++){
			this.patternStates[i].setEndProbability(0.0);
		}
	}
	
	public HmmState[] getPatternStates() {
		return this.patternStates;
	}
	
	public double getPatternProb() {
		return this.patternProb;
	}

	public int getPatternLength() {
		return this.patternStates.length;
	}

	public HmmState getPatternState(final int index) {
		return this.patternStates[index];
	}

}
