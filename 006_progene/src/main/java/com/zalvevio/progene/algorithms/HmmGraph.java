/*
 * Joins several StateModel blocks into one graph with a shared start state 0 followed by each
 * block's states in order. The edges give the start a self-loop and an entry into each block's
 * first state, weighted by that block's total weight. They chain each block's states with
 * probability 1 and return each block's last state to the start. applyWeights attaches edges by
 * position, so it must get the states built by createStates.
 */
package com.zalvevio.progene.algorithms;

public class HmmGraph {
	private StateModel[] blocks;
	private HmmState startState;
	private StateTransition[] edges;
	private double[] values;

	public HmmGraph( double totalWeight, HmmState startState, StateModel[] blocks ) {
		this.blocks = blocks;
		this.startState = startState;
		// blocks is assigned first because createEdges reads it, and createEdges needs at least
		// one block.
		this.edges = createEdges( totalWeight );
	}
	
	public void resetBlocks() {
		for( int i = 0 ; i < blocks.length ; i++ ) {
			blocks[ i ].resetWeights();
		}
	}

	public int countStates() {
		int states = 1;
		for( int i = 0 ; i < blocks.length ; i++ ) {
			states += blocks[ i ].getStateCount();
		}
		return states;
	}

	public int countEdges() {
		int edges = 2;
		for( int i = 0 ; i < blocks.length ; i++ ) {
			edges += blocks[ i ].getStateCount() + 1;
		}
		return edges;
	}

	public double[] createValues() {
		this.values = new double[ countStates() ];
		// All probability mass starts on state 0.
		this.values[ 0 ] = 1.0;
		for( int i = 1 ; i < countStates() ; i++ ) {
			this.values[ i ] = 0.0;
		}
		return this.values;
	}

	// first index is start state
	private StateTransition[] createEdges( double totalWeight ) {
		// With blocks of 2 and 3 states the eight slots hold 0->0, 0->1, 1->2, 2->0, 0->3, 3->4,
		// 4->5 and 5->0, so each block's entry edge comes before its own chain.
		StateTransition[] edges = new StateTransition[ countEdges() - 1 ];
		int idx = 0;
		edges[ idx++ ] = new StateTransition( 0, 0, totalWeight );

		 edges[ idx ] = new StateTransition( 0, 1, blocks[ 0 ].getTotalWeight() );
		 idx++;
		 // skip first block start since it was already added
		int total = 0;
		for( int i = 1 ; i < blocks.length ; i++ ) {
			total += blocks[ i - 1 ].getStateCount();
			edges[ total + idx ] = new StateTransition( 0, total + 1, blocks[ i ].getTotalWeight() );
			idx++;
		}
		idx = 0;
		for( int i = 0 ; i < blocks.length ; i++ ) {
			for( int j = 1 ; j < blocks[ i ].getStateCount() ; j++ ) {
				edges[ idx + i + j + 1 ] = new StateTransition( idx + j, idx + j + 1, 1 );
			}
			edges[ blocks[ i ].getStateCount() + idx + i + 1 ] = new StateTransition( idx + blocks[ i ].getStateCount(), 0, 1 );
			idx += blocks[ i ].getStateCount();
		}
		return (StateTransition[]) edges;
	}

	public StateTransition[] getEdges() {
		return edges;
	}

	public void applyWeights( HmmState[] states ) {
		states[ 0 ].addTransition( edges[ 0 ] );// self

		 // add down block connection for the beginning state
		 // skip first block start since it was already added
		states[ 0 ].addTransition( edges[ 1 ] );
		int idx = 0;
		for( int i = 1 ; i < blocks.length ; i++ ) {
			idx += blocks[ i - 1 ].getStateCount();
			states[ 0 ].addTransition( edges[ idx + i + 1 ] );
		}
		idx = 0;
		for( int i = 0 ; i < blocks.length ; i++ ) {
			for( int j = 0 ; j < blocks[ i ].getStateCount() ; j++ ) {
				// With blocks of 2 and 3 states, state 3 takes edges[5], its link to state 4.
				states[ idx + j + 1 ].addTransition( edges[ idx + j + i + 2 ] );
			}
			idx += blocks[ i ].getStateCount();
		}
	}

	public HmmState[] createStates() {
		HmmState[] states = new HmmState[ countStates() ];
		states[ 0 ] = startState;
		int idx = 0;
		for( int i = 0 ; i < blocks.length ; i++ ) {
			for( int j = 0 ; j < blocks[ i ].getStateCount() ; j++ ) {
				// A block state's global index is the count of states in earlier blocks plus j +
				// 1.
				states[ idx + j + 1 ] = blocks[ i ].getState( j );
			}
			idx += blocks[ i ].getStateCount();
		}
		return states;
	}
}
