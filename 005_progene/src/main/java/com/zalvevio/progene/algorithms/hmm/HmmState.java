/*
 * Keeps one state's emission distribution, end probability and the transitions leaving it,
 * together with the expected counts that expectation maximisation collects for them. Hmm fills the
 * counts through expMaxAddEndCount and expMaxAddEmission. expMaxUpdate then renormalises this
 * state's values and the probabilities of the transitions in its outgoing list, so every
 * transition in that list is normalised together with the end probability.
 */
package com.zalvevio.progene.algorithms.hmm;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A single state in a Hmm, with outgoing transitions. 
 * 
 * 
 */
public class HmmState {

	private List<HmmTransition> outgoingTransitions;

	/**
	 * Indexed by symbol index. The caller's array is stored as given and overwritten in place by
	 * expMaxUpdate.
	 */
	private double[] emissionProb;

	private double[] expMaxEmissionCount;

	private double endProbability;
	
	private double expMaxEndCount;

	public HmmState(double[] emissionProb,
					double endProbability) {
		this.emissionProb = emissionProb;
		this.endProbability = endProbability;
		this.outgoingTransitions = new ArrayList<HmmTransition>();
		this.expMaxEmissionCount = new double[emissionProb.length];

	}

	/**
	 * The end probability stays 0.0 until setEndProbability is called.
	 */
	public HmmState(double[] emissionProbability) {
		this.emissionProb = emissionProbability;
		this.outgoingTransitions = new ArrayList<HmmTransition>();
		this.expMaxEmissionCount = new double[emissionProbability.length];
	}

	public void addOutgoingTransition(final HmmTransition transition) {
		this.outgoingTransitions.add(transition);
	}

	/**
	 * Returns the live list, so changes made through it affect later updates.
	 */
	public List<HmmTransition> getOutgoingTransitions() {
		return this.outgoingTransitions;
	}

	/**
	 * The symbol is used directly as an array index, so it must lie between 0 and the alphabet
	 * size minus one.
	 */
	public double getEmissionProbability(final byte symbol) {
		return this.emissionProb[symbol];
	}

	public double getEndProbability() {
		return this.endProbability;
	}

	public void setEndProbability(double endProbability) {
		this.endProbability = endProbability;
	}

	public void expMaxClear() {
		this.expMaxEndCount = 0.0;
		for (int i = 0; i < this.expMaxEmissionCount.length; i++) {
			this.expMaxEmissionCount[i] = 0.0;
		}
	}

	public void expMaxAddEndCount(final double count) {
		this.expMaxEndCount += count;
	}
	
	public double getExpMaxEndCount() {
		return this.expMaxEndCount;
	}

	public void expMaxAddEmission(final Sequence sequence, final int position, final double count)
			throws PersistenceException {
		// Counts are indexed by the sequence's residue index at that position, which must fall
		// within the emission array.
		this.expMaxEmissionCount[sequence.getResidueIndexAt(position)] += count;
	}

	/**
	 * Outgoing and end probabilities are scaled to sum to 1: transition counts 2 and 1 with end
	 * count 1 give 0.5, 0.25 and 0.25. A zero total (a state that got no counts) keeps the old
	 * values, and so do emissions with no counts.
	 */
	public void expMaxUpdate() {
		double total = 0.0;

		Iterator<HmmTransition> sumIterator = this.outgoingTransitions.iterator();
		while (sumIterator.hasNext()) {
			HmmTransition transition = sumIterator.next();
			total += transition.getExpMaxCount();
		}
		total += this.expMaxEndCount;

		if (total != 0.0) {
			Iterator<HmmTransition> updateIterator = this.outgoingTransitions.iterator();
			while (updateIterator.hasNext()) {
				HmmTransition transition = updateIterator.next();
				transition.setProbability(transition.getExpMaxCount() / total);
			}
			this.endProbability = this.expMaxEndCount / total;
		}

		total = 0.0;
		for (int symbol = 0; symbol < this.expMaxEmissionCount.length; symbol++) {
			total += this.expMaxEmissionCount[symbol];
		}
		if (total != 0.0) {
			for (int symbol = 0; symbol < this.expMaxEmissionCount.length; symbol++) {
				this.emissionProb[symbol] = this.expMaxEmissionCount[symbol] / total;
			}
		}
	}

	/**
	 * Prints the end probability with three decimals and the emissions at full precision.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		NumberFormat df = new DecimalFormat("0.000");
		
		sb.append(" -> e");
		sb.append(" (");
		sb.append(df.format(this.endProbability));
		sb.append(")");
		sb.append(Platform.getLineSeparator());
		
		sb.append("[");
		for (int i = 0; i < this.emissionProb.length; i++) {
			sb.append(" ");
			sb.append(this.emissionProb[i]); 
		}
		sb.append("]");
		sb.append(Platform.getLineSeparator());
		
		return sb.toString();

	}
}
