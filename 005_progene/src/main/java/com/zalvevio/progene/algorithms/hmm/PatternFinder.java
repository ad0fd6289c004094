/*
 * Builds a chain model for one pattern of a given length, with background state 0 followed by
 * pattern states 1 to length, and scores where the pattern best fits in a sequence. The setters
 * create the transitions, start and end probabilities for that layout, and getOutgoingTransitions
 * registers the transitions with the states. getbestPatternStart combines a Viterbi path with
 * getProduct to choose a start position. The states arrays passed in are expected to have length+1
 * entries.
 */
package com.zalvevio.progene.algorithms.hmm;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/**
 * Helper Class to PatternModel search.
 * 
 * 
 */
public class PatternFinder {
	
	private int patternLength;
	
	private HmmTransition[] transitions;
	
	private double[] startProb;
	
	private double[] endProb;

	public PatternFinder(final int length,
						 final HmmState[] states) {
		this.patternLength = length;
		// Index 0 holds the background self-loop and index 1 the entry into the pattern. Indices 2
		// to length chain the pattern states, and length+1 returns to the background.
		this.transitions = new HmmTransition[this.patternLength+2];
		this.startProb = new double[states.length];
		this.endProb = new double[states.length];
	}

	public double[] setStartProb(final double firstStart, final double secondStart) {
		// Replaces the array sized in the constructor with one entry per chain state. Only the
		// background and the first pattern state can start.
		this.startProb = new double[this.patternLength+1];
		this.startProb[0] = firstStart;
		this.startProb[1] = secondStart;
		for(int i=2; i < this.patternLength+1; i++){
			this.startProb[i] = 0.0;
		}
		return this.startProb;
	}
	
	public double[] setEndProb(final double firstEnd, final double lastEnd) {
		this.endProb = new double[this.patternLength+1];
		this.endProb[0] = firstEnd;
		this.endProb[this.patternLength] = lastEnd;
		for(int i=1; i<this.patternLength; i++){
			this.endProb[i] = 0.0;
		}
		return this.endProb;
	}
	
	public void setEndStateProb(final HmmState[] states, final double[] endProb) {
		for(int i=0; i<this.patternLength+1; i++){
			states[i].setEndProbability(endProb[i]);
		}
	}
	
	//Setting the Transition probabilities for both ends of the pattern.
	public HmmTransition[] setTransitions(final double backgroundToBackground, 
 	  	  							   	  final double backgroundToPattern, 
										  final double patternToBackground) {
		// backgroundToBackground
		this.transitions[0] = new HmmTransition(0,0,backgroundToBackground);
		// backgroundToPattern
		this.transitions[1] = new HmmTransition(0,1,backgroundToPattern);
		// patternToBackground
		this.transitions[this.patternLength+1] = new HmmTransition(this.patternLength,0,patternToBackground); 
		//patternToPattern
		for(int i=2; i < this.patternLength+1; i++){
			// Each pattern state moves to the next with probability 1, so the pattern is read
			// straight through.
			this.transitions[i] = new HmmTransition(i-1,i,1.0);
		}
		return this.transitions;
	}
	
	// register the outgoing transitions of every state.
	public void getOutgoingTransitions(final HmmState[] states, final HmmTransition[] transitions) {
		states[0].addOutgoingTransition(transitions[0]);
		states[0].addOutgoingTransition(transitions[1]);
		
		for(int i=1; i < states.length; i++){
			// State i's only outgoing transition is index i+1. For inner states this is the chain
			// step, and for the last state it is the return to the background.
			states[i].addOutgoingTransition(transitions[i+1]);
		}
	}

	
	//search for pattern
	public int getbestPatternStart(final Sequence sequence,
								   final int patternLength,
								   final HmmState[] states, 
								   final HmmTransition[] transitions, 
								   final int[] path) throws PersistenceException {

		// Stays 0 when no candidate scores above 0.0. The check after the loop then reports -1 if
		// position 0 is on the background.
		int bestPatternStart = 0;
		double bestProb = 0.0;
		double[][] emissionProbAlloc = new double[patternLength][sequence.getLength()];
		
		//find emission probability by iterating over
		//states alphabet
		//to save time for emission probability calculation.

		for(int i=0; i < patternLength; i++){
			for(int j=0; j < sequence.getLength(); j++){
				byte k = sequence.getResidueIndexAt(j);
				// Precomputed once so that each candidate start only multiplies table entries. Row
				// i belongs to pattern state i+1 and column j to the residue at j.
				emissionProbAlloc[i][j] = states[i+1].getEmissionProbability(k);
		 	}
		}

		//iterate over positions.
		for(int j=0; j <= sequence.getLength() - patternLength; j++){
			// Only positions where the Viterbi path is in the first pattern state are candidates.
			if((path[j] == 1) && (getProduct(emissionProbAlloc,j,sequence,states, transitions) > bestProb)) {
				bestProb = getProduct(emissionProbAlloc,j,sequence,states, transitions);
				bestPatternStart = j;
			}
		}

		if (path[bestPatternStart] == 0) {
			bestPatternStart = -1;
		}
		return bestPatternStart;
	}

	//calculate the joint probability.
	public double getProduct(final double[][] emissionProbAlloc,
							 final int j, 
							 final Sequence sequence, 
							 final HmmState[] states, 
							 final HmmTransition[] transitions) {
		
		// The branches split on whether the pattern touches the sequence start, where startProb[1]
		// replaces the entry transition, and whether it touches the end, where the last pattern
		// state's end probability replaces the exit transition. For length 10 and pattern length
		// 3, j=0 uses start and exit, j=7 uses entry and end, and j=3 uses entry and exit. Any
		// other j leaves the result at 1.0.
		double prob = 1.0;
		
		int k = j;
		
		if (( j > 0) && (j < (sequence.getLength() - patternLength))) {
			prob = transitions[1].getProbability() *transitions[this.patternLength+1].getProbability() * prob;
			for(int i=0; i < this.patternLength; i++){
				prob = emissionProbAlloc[i][k]*prob;
				k++;
			}
		}

		if ((j == 0) && (j < (sequence.getLength() - patternLength))) {
			prob = this.startProb[1] * transitions[this.patternLength+1].getProbability() *prob;
			for(int i=0; i < this.patternLength; i++){
				prob = emissionProbAlloc[i][k]*prob;
				k++;
			}
		}

		if ((j > 0) && (j == (sequence.getLength() - patternLength))){
			prob = transitions[1].getProbability() * states[this.patternLength].getEndProbability() *prob;
			for(int i=0; i < this.patternLength; i++){
				prob = emissionProbAlloc[i][k]*prob;
				k++;
			}
		}
		
		if ((j == 0) && (j == (sequence.getLength() - patternLength))){
			prob = this.startProb[1] * states[this.patternLength].getEndProbability() *prob;
			for(int i=0; i < this.patternLength; i++){
				prob = emissionProbAlloc[i][k]*prob;
				k++;
			}
		}
		return prob;
	}
	
	public double[] getEndProb() {
		return this.endProb;
	}
	
	public double[] getStartProb() {
		return this.startProb;
	}
	
	public int getPatternLength() {
		return this.patternLength;
	}

	public void setPatternLength(final int length) {
		this.patternLength = length;
	}
}
