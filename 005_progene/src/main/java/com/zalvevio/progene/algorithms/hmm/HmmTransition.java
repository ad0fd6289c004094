/*
 * Links two states by their indices into the model's state array and holds the probability of
 * moving from the first to the second. It also keeps an expected-use counter that expectation
 * maximisation fills via expMaxAdd and that the source state's expMaxUpdate turns back into a
 * probability.
 */
package com.zalvevio.progene.algorithms.hmm;

/**
 * A transition between HmmStates with a certain transition probability. Used by Hmm.
 * 
 * 
 */
public class HmmTransition {
			
	private int srcState;

	private int dstState;

	private double probability;
	
	private double expMaxCount;

	public HmmTransition(final int srcState,
						 final int dstState, 
						 final double probability) {
		this.dstState = dstState;
		this.probability = probability;
		this.srcState = srcState;
	}

	public int getSrcState() {
		return this.srcState;
	}
	
	public int getDstState() {
		return this.dstState;
	}

	public double getProbability() {
		return this.probability;
	}
	
	public void setProbability(final double probability) {
		this.probability = probability;
	}
	
	public void expMaxClear() {
		this.expMaxCount = 0.0;
	}
	
	public void expMaxAdd(final double count) {
		this.expMaxCount += count;
	}
	
	public double getExpMaxCount() {
		return this.expMaxCount;
	}
}
