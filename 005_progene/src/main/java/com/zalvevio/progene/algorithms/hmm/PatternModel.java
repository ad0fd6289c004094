/*
 * Assembles one model from a shared background state and several patterns. State 0 is the
 * background and each pattern's states follow in order, so a pattern of length L occupies L
 * consecutive indices. The constructor builds the transition array, and getStates, getStartProb
 * and getOutgoingTransitions produce the matching states, start vector and per-state registration.
 */
package com.zalvevio.progene.algorithms.hmm;

/**
 * An Hmm for searching for multiple Pattern's in a sequence.
 * 
 */
public class PatternModel {
	
	private Pattern[] patterns;
	
	private double[] startProb;
	
	private HmmState backgroundState;
	
	private HmmTransition[] transitions;

	public PatternModel(final double prob, 
					   	final HmmState backgroundState, 
					   	final Pattern[] patterns) {
		this.patterns = patterns;
		this.backgroundState = backgroundState;
		this.transitions = setTransitions(prob);
	}
	
	public void setEndProb() {
			for(int i=0; i<this.patterns.length; i++){
				this.patterns[i].setEndProb();
			}
	}

	public int getTotalStateNumber() {
		int numberOfPatterns = this.patterns.length;
		// Counts one background state plus every pattern state, so patterns of lengths 2 and 3
		// give 6.
		int totalStateNumber = 1;
		
		for(int i=0; i<numberOfPatterns; i++){
			totalStateNumber = totalStateNumber + this.patterns[i].getPatternLength();
		}
		return totalStateNumber;
	}
	
	public int getTotalTransitionNumber() {
		int numberOfPatterns = this.patterns.length;
		// setTransitions allocates one less than this count: one background self-loop plus L+1 per
		// pattern (an entry, L-1 chain steps and an exit). Lengths 2 and 3 give 9 here and an
		// array of 8.
		int totalTransitionNumber = 2;
		
		for(int i=0; i<numberOfPatterns; i++){
			totalTransitionNumber = totalTransitionNumber + this.patterns[i].getPatternLength()+1;
		}
		return totalTransitionNumber;
	}


	/**
	 * Every sequence starts in the background state.
	 */
	public double[] getStartProb() {
		this.startProb = new double[getTotalStateNumber()];
		this.startProb[0] = 1.0;
		for(int i=1; i<getTotalStateNumber(); i++){
			this.startProb[i] = 0.0;
		}
		return this.startProb;
	}
	
	private HmmTransition[] setTransitions(final double prob) {
		
		int total = 0;
		
		// Each pattern gets a contiguous block of its entry from the background, its chain steps
		// and its exit. For lengths 2 and 3 the array is 0:0 to 0, 1:0 to 1, 2:1 to 2, 3:2 to 0,
		// 4:0 to 3, 5:3 to 4, 6:4 to 5, 7:5 to 0.
		HmmTransition[] transitions = new HmmTransition[getTotalTransitionNumber()-1];
		
		//BackgroundToBackground
		transitions[0] = new HmmTransition(0,0,prob);
		
		//Background to the first pattern
		transitions[1] = new HmmTransition(0,1,this.patterns[0].getPatternProb());
		
		//BackgroundtoPattern other than the first pattern
		for(int i=1; i<this.patterns.length; i++){
			total = total + this.patterns[i-1].getPatternLength();
			transitions[i+total+1] = new HmmTransition(0,total+1,this.patterns[i].getPatternProb());
		}

	
		int newtotal = 0;
		
		for(int j=0; j<this.patterns.length; j++){
			for(int i=1; i<this.patterns[j].getPatternLength(); i++){
				
				//transitions within each pattern
				transitions[newtotal+j+i+1] = new HmmTransition(newtotal+i,newtotal+i+1,1.0);
			
			}
			
			//PatternToBackground
			transitions[this.patterns[j].getPatternLength()+newtotal+j+1] = new HmmTransition(newtotal+this.patterns[j].getPatternLength(),0,1.0);
			newtotal = newtotal + this.patterns[j].getPatternLength();
		}
		return transitions;
	}
	
	public HmmTransition[] getTransition() {
		return this.transitions;
	}
	
	public void getOutgoingTransitions(final HmmState[] states) {
		states[0].addOutgoingTransition(this.transitions[0]);
		states[0].addOutgoingTransition(this.transitions[1]);
		int total = 0;
		
		//Outgoing transitions from Background to different patterns.
		for(int i=1; i<this.patterns.length; i++){
			total = total + this.patterns[i-1].getPatternLength();
			states[0].addOutgoingTransition(this.transitions[i+total+1]);
		}
		
		int newtotal = 0;
		for(int j=0; j<this.patterns.length; j++){
			for(int i=0; i<this.patterns[j].getPatternLength(); i++){
				
				// Pattern state newtotal+i+1 takes the transition at newtotal+i+j+2, which skips
				// the entry transition at the start of each block. Each inner state gets its chain
				// step and the last state its exit.
				states[newtotal+i+1].addOutgoingTransition(this.transitions[newtotal+i+j+2]);
			}
			newtotal = newtotal + this.patterns[j].getPatternLength();
		}
	}
	
	public HmmState[] getStates() {
		
		HmmState[] states = new HmmState[getTotalStateNumber()];
		
		states[0] = this.backgroundState;
		int total = 0;
		for(int i=0; i<this.patterns.length; i++){
			for(int j=0; j<this.patterns[i].getPatternLength(); j++){
				// The pattern's own HmmState objects are placed in the array, so training through
				// the model changes them.
				states[total+j+1] = this.patterns[i].getPatternState(j);
			}
			total = total + this.patterns[i].getPatternLength();
		}
		return states;
	}
}
