/*
 * Holds a hidden Markov model as parallel arrays of states, transitions and start probabilities,
 * and runs the re-estimation step of expectation maximisation over it. Transitions name their
 * source and destination by index into the states array, so the order of that array is part of the
 * model. Training follows a fixed order: expMaxClear resets every counter, expMaxAdd is called
 * once per sequence with the posteriors that HmmCalculator produces, and expMaxUpdate turns the
 * summed counts into new probabilities.
 */
package com.zalvevio.progene.algorithms.hmm;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

/**
 * An abstract HMM. Consists of multiple states and transitions between these.
 * 
 */
public class Hmm {

	private HmmState[] states;

	private HmmTransition[] transitions;

	private double[] startProbability;
	
	/**
	 * Expected number of times each state starts a sequence, summed over sequences since the last
	 * expMaxClear and indexed like startProbability.
	 */
	private double[] expMaxStartCount;

	public Hmm(final HmmState[] states, 
			   final HmmTransition[] transitions,
			   final double[] startProbability) {
		this.states = states;
		this.transitions = transitions;
		this.startProbability = startProbability;
		this.expMaxStartCount = new double[startProbability.length];
	}
	
	public int getStateCount() {
		return this.states.length;
	}
	
	public HmmState getState(final int index) {
		return this.states[index];
	}
	
	public int getTransitionCount() {
		return this.transitions.length;
	}
	
	public HmmTransition getTransition(final int index) {
		return this.transitions[index];
	}
	
	public double getStartProbability(final int index) {
		return this.startProbability[index];
	}
	
	public void expMaxClear() {
		Arrays.fill(this.expMaxStartCount, 0.0);
		for (int i = 0; i < this.states.length; i++) {
			this.states[i].expMaxClear();
		}
		for (int i = 0; i < this.transitions.length; i++) {
			this.transitions[i].expMaxClear();
		}
	}
	
	/**
	 * stateDist is indexed [position][state] and transDist [position][transition], as returned by
	 * HmmCalculator.getStateDistribution and getTransitionDistribution for the same sequence, so
	 * transDist has one row fewer than stateDist.
	 */
	public void expMaxAdd(final Sequence sequence,
						  final double[][] stateDist,
						  final double[][] transDist) throws PersistenceException {

		// update expMaxStartCount
		for (int i = 0; i < this.expMaxStartCount.length; i++) {
			this.expMaxStartCount[i] += stateDist[0][i];
		}
		
		// update expMaxEndCount
		for (int i = 0; i < this.states.length; i++) {
			this.states[i].expMaxAddEndCount(stateDist[stateDist.length-1][i]);
		}
		
		// update transitions
		for (int j = 0; j < transDist.length; j++) {
			for (int i = 0; i < this.transitions.length; i++) {
				// Transition posteriors are summed over all positions, so each transition
				// accumulates its expected number of uses in this sequence.
				this.transitions[i].expMaxAdd(transDist[j][i]);
			}
		}
		
		// update emission
		for (int pos=0; pos<stateDist.length; pos++) {
			for( int stateIndex=0; stateIndex<this.states.length; stateIndex++ ) {
				this.states[stateIndex].expMaxAddEmission(sequence, pos, stateDist[pos][stateIndex]); 
			}
		}
	}

	/**
	 * Start probabilities become the start counts divided by their sum, so counts 3 and 1 give
	 * 0.75 and 0.25. If nothing was added, the sum is 0 and each value becomes NaN. Transition
	 * probabilities are set only by each state's expMaxUpdate through its outgoing list.
	 */
	public void expMaxUpdate() {

		double total = 0.0;
		for (int i = 0; i < this.expMaxStartCount.length; i++) {
			total += this.expMaxStartCount[i];
		}
		for (int i = 0; i < this.expMaxStartCount.length; i++) {
			this.startProbability[i] = this.expMaxStartCount[i] / total;
		}
		for (int i = 0; i < this.states.length; i++) {
			this.states[i].expMaxUpdate();
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		NumberFormat df = new DecimalFormat("0.000");
		
		sb.append("start: ");
		for (int i = 0; i < this.startProbability.length; i++) {
			sb.append(" " + df.format(this.startProbability[i]));
		}
		sb.append(Platform.getLineSeparator());
		for (int i = 0; i < this.transitions.length; i++) {
			sb.append("transition ");
			sb.append(i);
			sb.append(": ");
			sb.append(this.transitions[i].getSrcState());
			sb.append(" -> ");
			sb.append(this.transitions[i].getDstState());
			sb.append(" (");
			sb.append(df.format(this.transitions[i].getProbability()));
			sb.append(")");
			sb.append(Platform.getLineSeparator());
		}
		
		for (int i = 0; i < this.states.length; i++) {
			sb.append("State ");
			sb.append(i);
			sb.append(":");
			sb.append(this.states[i]);
		}
		return sb.toString();
	}
}
