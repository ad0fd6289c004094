package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/**
 * 
 * The class implements a structure for matching profile vs. sequence using Hidden
 * Markov Models whose states form a linear chain.
 * 
 * <p>The emissions are stored in an array of HmmState objects and the transitions
 * between them in an array of HmmTransition objects.</p>
 * 
 */
public class ViterbiDecoder {
    
	/** The number of states */
	private int stateCount;
	
	/** Array of transitions */
	private HmmTransition[] transitions;

	/** Boundary conditions for left boundary */
	private double[] leftBoundary;

	/** Boundary conditions for right boundary */
	private double[] rightBoundary;

	/**
	 * Creates a new ViterbiDecoder
	 * 
	 * @param stateCount the number of active states
	 * @param emissions  the array with emissions
	 */
	public ViterbiDecoder(int stateCount, HmmState[] emissions) {
	  this.stateCount = stateCount;
	  transitions = new HmmTransition[this.stateCount+2];
	  leftBoundary = new double[emissions.length];
	  rightBoundary = new double[emissions.length];
  }
	
	
	/**
	 * Initializes the probability for the left boundary condition.
	 * All entries after the first two are zero.
	 * 
	 * @param start the probability stored at index 0
	 * @param tail the probability stored at index 1
	 * @return  the left boundary probability
	 */
	public double[] initLeftBoundary(double start, double tail) {
		leftBoundary = new double[stateCount+1];
		leftBoundary[0] = start;
		leftBoundary[1] = tail;
		for (int stateIndex = 2 ; stateIndex < stateCount+1 ; stateIndex++ ) {
				leftBoundary[stateIndex] = 0.0; 			
		}
		return leftBoundary;
	}

	/**
	 * Initializes the probability for the right boundary condition.
	 * All entries between the first and the last are zero.
	 * 
	 * @param start the probability stored at index 0
	 * @param tail the probability stored at the last index
	 * @return the right boundary probability
	 */
	public double[] initRightBoundary(double start, double tail) {
		rightBoundary = new double[stateCount+1];
		rightBoundary[0] = start;
		rightBoundary[stateCount] = tail;
		for (int stateIndex = 1 ; stateIndex < stateCount ; stateIndex++ ) {
				rightBoundary[stateIndex] = 0.0;			
		}
		return rightBoundary;
	}
	

	/** 
	 *  Sets the weight of each of the first stateCount+1 emissions.
	 *                    
	 * @param emissions the state array
	 * @param weights the weights, one per state
	 * 
	 */
	public void assignEmissions(HmmState[] emissions, double[] weights) {
		for (int index = 0 ; index < stateCount+1 ; ++index) {
			emissions[index].setWeight(weights[index]);
		}
	}

	/**
	 * Builds all transitions in the structure. All transitions are stored in an array.
	 * 
	 * <pre>
	 * 
	 * index          from      to      probability
	 *    0            0         0      startProbability
	 *    1            0         1      firstTransition
	 *    i (2..N)     i-1       i      1.0
	 *    N+1          N         0      leaveProbability
	 * </pre>
	 * 
	 * @param startProbability the probability of the transition from state 0 to itself
	 * @param firstTransition the probability of the transition from state 0 to state 1
	 * @param leaveProbability the probability of the transition from the last state back to state 0
	 * @return an array of transitions
	 */
  public HmmTransition[] buildTransitions(double startProbability, double firstTransition, double leaveProbability) {
		transitions[0] = new HmmTransition(0,0,startProbability);
		transitions[1] = new HmmTransition(0,1,firstTransition);
		transitions[stateCount+1] = new HmmTransition(stateCount, 0, leaveProbability); // put the end in the beginning
		for (int stateIndex = 2 ; stateIndex < stateCount+1 ; stateIndex++ ) {
			transitions[stateIndex] = new HmmTransition(stateIndex-1,stateIndex, 1.0);
		}
		return transitions;
	}
	
	/**
	 * Establish connections between transitions and the state array: state 0 gets
	 * transitions 0 and 1, and state i gets transition i+1.
	 * 
	 * @param emissions the emissions array provides the emissions and where the transitions leave from
	 * @param transitions the transitions array provides the transitions that connect the emissions
	 * 
	 */
	public void linkTransitions(HmmState[] emissions, HmmTransition[] transitions) {
	  // connect end to first and to second emission
		emissions[0].addTransition(transitions[0]);
		emissions[0].addTransition(transitions[1]);

		// link transitions to external emissions
		for (int emitIndex = 1 ; emitIndex < emissions.length ; ++emitIndex) {
			emissions[emitIndex].addTransition(transitions[emitIndex+1]);
		}
	}
	
	/**
	 * Decodes the path for alignment of profile to sequence. The sequence is matched against 
	 * the score distribution, returning the offset of maximum probability. Only offsets
	 * whose flag is 1 are scored.
	 * 
	 * @param sequence the sequence to be matched with the profile
	 * @param stateCount the length of the profile
	 * @param emissions the emission states
	 * @param transitions the transition array
	 * @param backwards  the flag for each offset
	 * @return the best offset, or -1 if the flag at the best offset is 0
	 * @throws PersistenceException if a residue or an emission cannot be read
	 */
	public int decodePath(Sequence sequence, int stateCount, HmmState[] emissions, HmmTransition[] transitions, int[] backwards) throws PersistenceException {
		int maxOfset = 0;
		double maxScore = 0.0;
		byte resIndex;

		// Transfer all scores
		double[][] scores = new double[stateCount][sequence.getLength()];
		for (int profileIndex = 0 ; profileIndex < stateCount ; ++profileIndex ) {
			for (int seqIndex = 0 ; seqIndex < sequence.getLength() ; ++seqIndex){
				resIndex = sequence.getResidueIndexAt(seqIndex);
				try {
					double factor = emissions[profileIndex+1].getEmission(resIndex); // transfer score from a pair to a sequence
					scores[profileIndex][seqIndex] = factor;
				}catch(PersistenceException e){
				  throw e;
				}
			}
		}
			
		for( int curOfset = 0 ; curOfset <= sequence.getLength() - stateCount ; ++curOfset ) {
			try {
				switch (backwards[curOfset]) {
					case 1: {					  // offset is marked for scoring
					  double curScore = pathScore(scores, curOfset, sequence, emissions, transitions);
						if( curScore > maxScore) {
						    maxScore = curScore;
							maxOfset = curOfset;
						}
						break;
					}
					case 0:{
						break;
					}
				}
			}catch (PersistenceException e){
			    throw e;
			}
		}
		
		try {
			if (backwards[maxOfset] != 0) {
				return maxOfset;
			}
		} catch (PersistenceException e) {
			throw e;
		}

		return -1;
	}

	
	/** 
	 * Calculates the probability of the profile placed at the given sequence offset,
	 * as the product of the boundary factors and the scores along the diagonal.
	 * 
	 * @param scores the matrix with sub-scores, profile position times sequence position
	 * @param bestOffSet the offset for the sequence
	 * @param profile the sequence to be matched
	 * @param emissions the emission states
	 * @param transitions the transitions array
	 * @return the probability, 1.0 if the offset lies past the last possible one
	 */
	public double pathScore(double[][] scores, int bestOffSet, Sequence profile,HmmState[] emissions, HmmTransition[] transitions) {
	  double curScore = 1.0;
		
	  // offset strictly inside the sequence
		if (bestOffSet > 0 && bestOffSet < profile.getLength() - stateCount) {
		  curScore =  transitions[1].getProbability() * transitions[stateCount+1].getProbability() * curScore;
			for (int profileIndex = 0 ; profileIndex < stateCount ; ++profileIndex ) {
				double elem = scores[profileIndex][bestOffSet + profileIndex];
				curScore = elem * curScore;
			}
			// offset at the start of the sequence
		}else if (bestOffSet == 0 && bestOffSet < profile.getLength() - stateCount) {
			curScore =  leftBoundary[1] * transitions[stateCount+1].getProbability() * curScore;
			for (int profileIndex = 0 ; profileIndex < stateCount ; ++profileIndex ) {
				double elem = scores[profileIndex][bestOffSet + profileIndex];
				curScore = elem * curScore;	
			}
		}

		// offset at the end of the sequence
		if ( bestOffSet > 0 && bestOffSet == profile.getLength() - stateCount) {
			curScore =  transitions[1].getProbability() * emissions[stateCount].getWeight() * curScore;
			for (int bi = 0 ; bi < stateCount ; ++bi ) {
				double elem = scores[bi][bestOffSet + bi];
				curScore = elem * curScore;
			}
		} else if ( bestOffSet == 0 && bestOffSet == profile.getLength() - stateCount) { 			  // profile covers the whole sequence
			curScore =  leftBoundary[1] * emissions[stateCount].getWeight() * curScore;
			for (int bi = 0 ; bi < stateCount ; ++bi ) {
				double elem = scores[bi][bestOffSet + bi];
				curScore = elem * curScore;
			}
		}
		return curScore;
	}

  /**
   * @return the right probability flange
   */
  public double[] getRightBoundary() {
    return rightBoundary;
  }


  /**
   * @return the left probability flange
   */
  public double[] getLeftBoundary() {
    return leftBoundary;
  }


  public int getStateCount() {
    return stateCount;
  }


  public void setStateCount(int stateCount) {
    this.stateCount = stateCount;
  }

}
