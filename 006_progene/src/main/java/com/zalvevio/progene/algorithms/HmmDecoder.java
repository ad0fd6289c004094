/*
 * Scores where a fixed-length chain of match states best fits a residue sequence. State 0 comes
 * before match states 1..stateCount, and createEdges and connectStates link 0 to itself and to
 * state 1, each match state to the next, and the last match state back to 0. findBestStart caches
 * emission probabilities and asks pathProbability to score each allowed window start.
 * pathProbability reads leftWeights[1], so createLeftWeights should run before it.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

public class HmmDecoder {
	private HmmState[] states;
	private StateTransition[] edges;
	private int stateCount;
	private double[] leftWeights, rightWeights;

	public HmmDecoder( int stateCount, HmmState[] states ) {
		this.stateCount = stateCount;
		this.states = new HmmState[ this.stateCount + 1 ];
		this.edges = new StateTransition[ this.stateCount + 2 ];
		this.leftWeights = new double[ states.length ];
		this.rightWeights = new double[ states.length ];
	}
	
	/**
	 * With stateCount 3 the result is [start, stateWeight, 0, 0]; this needs a stateCount of at
	 * least 1.
	 */
	public double[] createLeftWeights( double start, double stateWeight ) {
		this.leftWeights = new double[ stateCount + 1 ];
		this.leftWeights[ 0 ] = start;
		this.leftWeights[ 1 ] = stateWeight;
		for( int i = 2 ; i < stateCount + 1 ; ++i ) {
			this.leftWeights[ i ] = 0.0;
		}
		return this.leftWeights;
	}
	
	/**
	 * With stateCount 3 the result is [end, 0, 0, stateWeight].
	 */
	public double[] createRightWeights( double end, double stateWeight ) {
		this.rightWeights = new double[ stateCount + 1 ];
		this.rightWeights[ 0 ] = end;
		this.rightWeights[ stateCount ] = stateWeight;
		for( int i = 1 ; i < stateCount ; ++i ) {
			this.rightWeights[ i ] = 0.0;
		}
		return this.rightWeights;
	}
	
	public void applyWeights( HmmState[] states, double[] weights ) {
		for( int i = 0 ; i < stateCount + 1 ; ++i ) {
			states[ i ].setWeight( weights[ i ] );
		}
	}

	/**
	 * With stateCount 3 the slots hold 0->0, 0->1, 1->2, 2->3 and 3->0, and the inner links always
	 * carry probability 1.
	 */
	public StateTransition[] createEdges( double start, double move, double end ) {
		edges[ 0 ] = new StateTransition( 0, 0, start );
		edges[ 1 ] = new StateTransition( 0, 1, move );
		for( int i = 2 ; i < stateCount + 1 ; ++i ) {
			edges[ i ] = new StateTransition( i - 1, i , 1 );
		}
		edges[ stateCount + 1 ] = new StateTransition( stateCount, 0, end );
		return edges;
	}
	
	/**
	 * State i takes edges[i + 1], which is its own outgoing link in the createEdges layout.
	 */
	public void connectStates( HmmState[] states, StateTransition[] edges ) {
		states[ 0 ].addTransition( edges[ 0 ] );
		states[ 0 ].addTransition( edges[ 1 ] );
		for( int i = 1 ; i < states.length ; i++ ) {
			states[ i ].addTransition( edges[ i + 1 ] );
		}
	}
	
	public int findBestStart( Sequence sequence, int windowLength, HmmState[] states, StateTransition[] transitions, int[] p ) throws PersistenceException {
		double max = 0;
		int bestIdx = 0;

		// cache the emission probs
		double[][] emissionProbs = new double[ windowLength ][ sequence.getLength() ];
		// Row i belongs to match state i + 1, so states needs windowLength + 1 entries.
		for( int i = 0 ; i < windowLength ; i++ ) {
			for( int j = 0 ; j < sequence.getLength() ; j++ ) {
				byte letter = sequence.getResidueIndexAt( j );
				emissionProbs[ i ][ j ] = states[ i + 1 ].getEmissionProbability( letter );
			}
		}

		// Only starts flagged 1 in p are scored, and the strict comparison keeps the earliest of
		// equal scores and never picks a score of zero.
		for( int i = 0 ; i <= sequence.getLength() - windowLength ; i++ ) {
			if( p[ i ] == 1 ) {
				if( pathProbability( emissionProbs, i, sequence, states, transitions ) >  max ) {
					max = pathProbability( emissionProbs, i, sequence, states, transitions );
					bestIdx = i;
				}
			}
		}

		// If nothing beat 0, bestIdx is still 0, so the result is 0 when p[0] is 1 and -1
		// otherwise.
		return p[ bestIdx ] == 0 ? -1 : bestIdx;
	}

	// the entry and exit factors depend on whether the match touches the sequence start or end
	public double pathProbability( double[][] emissionProbs, int firstMatch, Sequence sequence, HmmState[] states, StateTransition[] transitions ) {
		  double score = 1.0;
		
		// The branches split on whether firstMatch is 0 and whether the window ends at the
		// sequence end. With length 10 and stateCount 3, start 4 is interior and start 7 is at the
		// end, and a start past 7 matches no branch and scores 1.0.
		if( firstMatch > 0 && firstMatch < sequence.getLength() - stateCount ) {
			score *= transitions[ 1 ].getProbability();
			score *= transitions[ stateCount + 1 ].getProbability();
			int x = firstMatch;
			for( int i = 0 ; i < stateCount ; i++ ) {
				score *= emissionProbs[ i ][ x ];
				x++;
			}
		 }
		
		if( firstMatch == 0 && firstMatch < sequence.getLength() - stateCount ) {
			// At the sequence start, leftWeights[1] takes the place of the 0->1 edge.
			score *= leftWeights[ 1 ];
			score *= transitions[ stateCount + 1 ].getProbability();
			int x = firstMatch;
			for( int i = 0 ; i < stateCount ; i++ ) {
				score *= emissionProbs[ i ][ x ];
				x++;
			}
		 }
		
		 if( firstMatch > 0 && firstMatch == sequence.getLength() - stateCount ) {
			 score *= transitions[ 1 ].getProbability();
			 // At the sequence end, the last state's weight takes the place of the edge back to 0.
			 score *= states[ stateCount ].getWeight();
			 int x = firstMatch;
			 for( int i = 0 ; i < stateCount ; i++ ) {
				 score *= emissionProbs[ i ][ x ];
				 x++;
			 }
		 }
		 
		 if( firstMatch == 0 && firstMatch == sequence.getLength() - stateCount ) {
			 score *= leftWeights[ 1 ];
			 score *= states[ stateCount ].getWeight();
			 int x = firstMatch;
			 for( int i = 0 ; i < stateCount ; i++ ) {
				 score *= emissionProbs[ i ][ x ];
				 x++;
			 }
		 }

		return score;
	}

	public double[] getRightWeights() {
		return rightWeights;
	}

	public double[] getLeftWeights() {
		return leftWeights;
	}

	public int getStateCount() {
		return stateCount;
	}

	/**
	 * Arrays that are already built keep their sizes, and only later create calls use the new
	 * count.
	 */
	public void setStateCount( int stateCount ) {
		this.stateCount = stateCount;
	}
	

}
