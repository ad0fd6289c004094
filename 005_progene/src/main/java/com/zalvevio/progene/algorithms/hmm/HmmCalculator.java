/*
 * Runs the forward, backward and Viterbi recursions of a Hmm over one sequence at a time, giving
 * the sequence likelihood, per-position state and transition posteriors for training, and the most
 * probable state path. setHmm must be called first, because the model reference starts null. Every
 * recursion walks the transition list rather than a state-by-state matrix, so only listed
 * transitions contribute. Each public call recomputes its tables from scratch, and probabilities
 * are plain products with no scaling or logarithms.
 */
package com.zalvevio.progene.algorithms.hmm;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/**
 * Calculate different stuff for Hmm.
 * 
 * 
 */
public class HmmCalculator {

	private Hmm hmm = null;
	
	public HmmCalculator() {
		
	}
	
	public void setHmm(final Hmm hmm) {
		this.hmm = hmm;
	}
	
	//*************************************************************************
	
	public double getProbability(final Sequence sequence) throws PersistenceException {
		final double[][] forward = this.getForward(sequence);
		return getProbability(forward);
	}
	
	/**
	 * Sums each state's forward value at the last position times its end probability. For two
	 * states with forward 0.02 and 0.01 and end probabilities 0.5 and 0.1, the result is 0.011.
	 */
	private double getProbability(final double[][] forward) {
		final int stateCount = this.hmm.getStateCount();
		final int length = forward.length-1;
		double total = 0.0;
		for (int stateIndex=0; stateIndex < stateCount; stateIndex++) {
			total += forward[length][stateIndex] * this.hmm.getState(stateIndex).getEndProbability();
		}
		return total;
	}
		
	/**
	 * Gives the posterior of being in each state at each position, indexed [position][state]. The
	 * backward table already includes end probabilities, so dividing by the full likelihood makes
	 * each row sum to 1 when the likelihood is non-zero.
	 */
	public double[][] getStateDistribution(final Sequence sequence) throws PersistenceException {
		final double[][] forward = this.getForward(sequence);
		final double[][] backward = this.getBackward(sequence);
		
		final int stateCount = this.hmm.getStateCount();
		final int length = sequence.getLength();
		
		final double total = this.getProbability(forward);
		
		final double[][] distribution = new double[length][stateCount];
		for (int i=0; i<length; i++) {
			for (int j=0; j<stateCount; j++) {
				distribution[i][j] = forward[i][j] * backward[i][j] / total;
			}
		}
		return distribution;
	}
	
	/**
	 * Gives the posterior that each transition is taken from position pos to pos+1, indexed
	 * [pos][transition], with one row fewer than the sequence length. The emission factor uses the
	 * symbol at pos+1, the position the transition leads into.
	 */
	public double[][] getTransitionDistribution(final Sequence sequence) throws PersistenceException {
		final double[][] forward = this.getForward(sequence);
		final double[][] backward = this.getBackward(sequence);
		
		final int transitionCount = this.hmm.getTransitionCount();
		final int length = sequence.getLength();
		
		final double total = this.getProbability(forward);
		final double[][] distribution = new double[length-1][transitionCount];
		
		// get emission probability for each transition
		for (int pos = 0; pos < length-1; pos++) {
			final byte symbol = sequence.getSymbolIndexAt(pos+1);
			
			for (int transitionIndex=0; transitionIndex < transitionCount; transitionIndex++) {
				final HmmTransition transition = this.hmm.getTransition(transitionIndex);
				final int dstStateIndex = transition.getDstState();
				final HmmState dstState = this.hmm.getState(dstStateIndex);
				
				distribution[pos][transitionIndex] = forward[pos][transition.getSrcState()] * 
													 transition.getProbability() * 
													 dstState.getEmissionProbability(symbol) * 
													 backward[pos+1][dstStateIndex] / total;
			}
		}
		return distribution;
	}
	
	//*************************************************************************
	
	private double[][] getForward(final Sequence sequence) throws PersistenceException {
		final int stateCount = this.hmm.getStateCount();
		final int transitionCount = this.hmm.getTransitionCount();
		final int length = sequence.getLength();
		
		final double[][] forward = new double[length][stateCount];
		
		// start probability and first emission probability
		byte symbol = sequence.getSymbolIndexAt(0);
		for (int stateIndex=0; stateIndex < stateCount; stateIndex++) {
			final HmmState state = this.hmm.getState(stateIndex);
			forward[0][stateIndex] = this.hmm.getStartProbability(stateIndex) * state.getEmissionProbability(symbol);
		}
		
		// get forward for each position
		for (int pos = 1; pos < length; pos++) {
			symbol = sequence.getSymbolIndexAt(pos);
			
			// get emission probability for each transitions
			for (int transitionIndex=0; transitionIndex < transitionCount; transitionIndex++) {
				final HmmTransition transition = this.hmm.getTransition(transitionIndex);
				final int dstStateIndex = transition.getDstState();
				final HmmState dstState = this.hmm.getState(dstStateIndex);
				// Several transitions can share a destination, so their contributions are added
				// into the cell, which starts at 0.0 from the array allocation.
				forward[pos][dstStateIndex] += forward[pos-1][transition.getSrcState()] * 
											   transition.getProbability() * 
											   dstState.getEmissionProbability(symbol);
			}
		}
		return forward;
	}

	/**
	 * backward[pos][s] is the probability of emitting the symbols after pos and then ending, given
	 * state s at pos, so the last row holds just the end probabilities.
	 */
	private double[][] getBackward(final Sequence sequence) throws PersistenceException {
		final int stateCount = this.hmm.getStateCount();
		final int transitionCount = this.hmm.getTransitionCount();
		final int length = sequence.getLength();
		
		final double[][] backward = new double[length][stateCount];
		// end probability and last backward probability
		for (int stateIndex=0; stateIndex < stateCount; stateIndex++) {
			backward[length-1][stateIndex] = this.hmm.getState(stateIndex).getEndProbability ();
		}

		// get backward for each position
		for (int pos = length-2; pos >= 0; pos--) {
			// The symbol is read at pos+1 because the emission belongs to the destination state,
			// which is reached one step later.
			final byte symbol = sequence.getSymbolIndexAt(pos+1);
			
			// get emission probability for each transitions
			for (int transitionIndex = 0; transitionIndex < transitionCount; transitionIndex++) {
				final HmmTransition transition = this.hmm.getTransition(transitionIndex);
				final int dstStateIndex = transition.getDstState();
				final HmmState dstState = this.hmm.getState(dstStateIndex);
				backward[pos][transition.getSrcState()] += backward[pos+1][dstStateIndex] * 
						  								   transition.getProbability() * 
						  								   dstState.getEmissionProbability(symbol);
			}
		}
		return backward;
	}
	
	
	/**
	 * Picks the final state whose end probability times Viterbi score is largest. For each earlier
	 * position it then picks the source of the best transition into the state already chosen.
	 * Comparisons are strict, so on ties the earlier state or transition wins, and if every
	 * candidate scores 0.0 the entry stays at state 0.
	 */
	public int[] getPath(final Sequence sequence) throws PersistenceException {
		final int length = sequence.getLength();
		final int stateCount = this.hmm.getStateCount();
		final int transitionCount = this.hmm.getTransitionCount();
		
		final int[] path = new int[length];
		
		//From the last column find the cell which has the largest value after multiplying by the end probability.
		final double[][] viterbiDist = this.getViterbiDist(sequence);
		
		//find the row which has the max value 
		double bestEndProb = 0.0;
		for (int stateIndex = 0; stateIndex < stateCount; stateIndex++) {
			// get end probability of state
			final HmmState state = this.hmm.getState(stateIndex);
			final double p = state.getEndProbability() * viterbiDist[length-1][stateIndex];
			if (p > bestEndProb) {
				bestEndProb = p;
				path[length-1] = stateIndex;
			}
		}
		
		//start from this cell
		//backtrack to find the neighbour with the largest value
		//repeat this step until you find the cell in the first column
		for (int i = length-1; i >= 1; i--) {
			double bestProb = 0.0;
			
			for (int transitionIndex = 0; transitionIndex < transitionCount; transitionIndex++) {
				final HmmTransition transition = this.hmm.getTransition(transitionIndex);
				if (transition.getDstState() == path[i]) {
					final double p = transition.getProbability() * viterbiDist[i-1][transition.getSrcState()];
					if (p > bestProb ) {
						bestProb = p;
						path[i-1] = transition.getSrcState();
					}
				}
			}
		}
		return path;
	}
	
	/**
	 * viterbiDist[pos][s] is the probability of the best single path that emits the first pos+1
	 * symbols and ends in s. It keeps the maximum over incoming transitions instead of the sum:
	 * incoming scores 0.03 and 0.02 with emission 0.5 give 0.015 here, where getForward would give
	 * 0.025.
	 */
	public double[][] getViterbiDist(final Sequence sequence) throws PersistenceException {
		
		final int length = sequence.getLength();
		final int stateCount = this.hmm.getStateCount();
		final int transitionCount = this.hmm.getTransitionCount();
		
		//create an n*m matrix with all entries =0.0	
		final double[][] viterbiDist = new double[length][stateCount];
		
		//fill in the first column j[0,i*]=start probability*emission probability of each observation
		for (int stateIndex = 0; stateIndex < stateCount; stateIndex++) {
			final HmmState state = this.hmm.getState(stateIndex);
			viterbiDist[0][stateIndex] = this.hmm.getStartProbability(stateIndex)* state.getEmissionProbability(sequence.getSymbolIndexAt(0));
		}
		
		//Starting in the column1 iterate over the viterbi matrix by column from left to right
		for (int pos=1; pos < length; pos++) {
			for (int stateIndex=0; stateIndex < stateCount; stateIndex++) {
				final HmmState state = this.hmm.getState(stateIndex);
				
				double bestProb = 0.0;
				for (int transitionIndex = 0; transitionIndex < transitionCount; transitionIndex++) {
					final HmmTransition transition = this.hmm.getTransition(transitionIndex);
					if (transition.getDstState() == stateIndex) {
						final double p = transition.getProbability() * viterbiDist[pos-1][transition.getSrcState()];
						if (p > bestProb) {
							bestProb = p;
						}
					}
				}
				viterbiDist[pos][stateIndex] = state.getEmissionProbability(sequence.getSymbolIndexAt(pos)) * bestProb;
			}
		}
		
		return viterbiDist;
	}
}
