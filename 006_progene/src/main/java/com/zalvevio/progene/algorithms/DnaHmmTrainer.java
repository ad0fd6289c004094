/*
 * Trains a fixed DNA hidden Markov model by expectation maximisation over a list of sequences.
 * trainModel builds the HMM once with buildDnaHmm. It then runs 20 rounds, and in each round every
 * sequence becomes a linear SequenceGraph fed to one shared HmmCalculator. findOptimalMultiplier
 * searches a scaling multiplier that keeps the probabilities between SMALL_LIMIT and LARGE_LIMIT,
 * and each usable result is added to the calculator's sums before expMaxUpdate. The private
 * builders assemble the state chain and its nested HMMs from frequency tables sized by the DNA
 * alphabet, so the setters only matter if called before trainModel.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.GraphDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmTransition;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmmState;
import com.zalvevio.api.clc.algorithms.newhmm.models.NullModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.TripleFrequencyModel;
import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.HmmCalculator;
import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.ProbabilityCalculator;
import com.zalvevio.api.clc.algorithms.sequencegraphs.AbstractSequenceGraphEdge;
import com.zalvevio.api.clc.algorithms.sequencegraphs.SequenceGraph;
import com.zalvevio.api.clc.algorithms.sequencegraphs.SequenceGraphEdgeBlue;
import com.zalvevio.api.clc.algorithms.sequencegraphs.SequenceGraphEdgeRed;
import com.zalvevio.api.clc.algorithms.sequencegraphs.SequenceGraphNode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.progene.ProgeneCounters;

import java.util.Arrays;
import java.util.List;

public class DnaHmmTrainer {
	/**
	 * Cached alphabet.size(); sizes every emission array and frequency table, and since the tables
	 * are indexed up to 3 it must be at least 4.
	 */
	private int alphabetSize;
	private Alphabet alphabet;
	/**
	 * Number of SingleFrequencyModel states in each nested HMM from buildSingleFrequencyHmm
	 * (states 2 and 8); the default 3 gives 5 states with the two null ends.
	 */
	private int modelOrder = 3;
	/**
	 * Number of TripleFrequencyModel states in each nested HMM from buildHmm (states 4 and 6).
	 */
	private int mixtureCount = 1;
	/**
	 * Exclusive upper bound for an accepted probability; values at or above it count as overflow
	 * in the search.
	 */
	public static final double LARGE_LIMIT = 1.7976931348623158E288;

	/**
	 * Exclusive lower bound for an accepted probability; values at or below it count as underflow.
	 */
	public static final double SMALL_LIMIT = 4.940656458412465E-204;

	/**
	 * Once the halved step falls below this, findOptimalMultiplier gives up and returns NaN.
	 */
	public static final double MIN_STEP = 0.001;

	public static boolean disabled;
	    
	public DnaHmmTrainer() {
		alphabet = AlphabetTools.getDnaAlphabet();
		alphabetSize = alphabet.size();
	}
	
	/**
	 * Needs a non-empty list of Sequence objects: the calculator is only created from the first
	 * graph, and expMaxUpdate is called on it after every round.
	 */
	public void trainModel(List sequences) throws PersistenceException, NumberFormatException {
		boolean clc = disabled;
		int nsteps = 20;		
		int nsequences = sequences.size();
		double[] multiplierArrayList = new double[nsequences];
		// Every sequence starts at multiplier 10, and the value the calculator ends with is
		// written back so the next round starts from it.
		Arrays.fill(multiplierArrayList, 10);
		NewHmm hmm = buildDnaHmm();
		HmmCalculator calculator = null;
		for (int i = 0; i < nsteps; i++) {
			for (int n = 0; n < nsequences; n++) {
				Sequence seq = (Sequence) sequences.get(n);
				GraphDataObject graph = new GraphDataObject(buildSequenceGraph(seq));
				if (!clc) {
					if (!clc) {
						if (calculator != null) {
							calculator.setDataObject(graph);
						}
					}
					if (!clc) {
						if (calculator == null) {
							// Created from the first graph and reused for all later graphs;
							// expMaxClear runs only here, once.
							calculator = (HmmCalculator) hmm.getCompatibleCalculator(graph);
							calculator.expMaxClear();
						}
						calculator.setDataObject(graph);
					}
					double multiplier = multiplierArrayList[n];
					calculator.setMultiplier(multiplier);
					// Yields the backward probability at an accepted multiplier, or NaN when the
					// search failed; either way the calculator keeps the last multiplier tried.
					double likelihood = findOptimalMultiplier(calculator);
					multiplierArrayList[n] = calculator.getMultiplier();
					calculator.getProbabilityBackward();
					// A failed search adds nothing to this round's sums, though its last
					// multiplier is still stored above.
					if (!Double.isNaN(likelihood))
						calculator.expMaxAdd(1.0, likelihood);
					if (!clc)
						continue;
				}
				break;
			}

			// Runs once per round, after every sequence has been added.
			calculator.expMaxUpdate();
			if (clc)
				break;
		}

		if (ProgeneCounters.counter != 0) 
			disabled = !clc;
	}

	/**
	 * Returns an in-range value from getProbabilityBackward, or NaN. It first tries the multiplier
	 * already set on calc and searches only when the forward or backward value is out of range;
	 * the search starts at log-multiplier 10, so the first multiplier tried is e^10.
	 */
	public double findOptimalMultiplier(ProbabilityCalculator calc) throws PersistenceException {
		boolean clc = disabled;
		double likelihood = calc.getProbability();
		double multiplier = SMALL_LIMIT;
		if (!clc) {
			if (SMALL_LIMIT < likelihood && likelihood < LARGE_LIMIT) {
				double regularization = calc.getProbabilityBackward();
				if (SMALL_LIMIT < regularization && regularization < LARGE_LIMIT) {
					return regularization;
				}
			}
			multiplier = 10;
		}

		// Step the log-multiplier up on underflow and down on overflow, halving the step once the direction flips
		double f = multiplier;
		// Example: f=10 underflows, so f becomes 11; if 11 overflows, f drops to 10, halving turns
		// on and shift becomes 0.5. halving never turns off, so every later step halves, and after
		// 10 halvings shift is 1/1024, below MIN_STEP.
		double shift = 1.0;
		boolean halving = false;
		int mode = 0;
		while (true) {
			calc.setMultiplier(Math.exp(f));
			double negLikelihood = calc.getProbability();
			if (clc)
				continue;
			if (SMALL_LIMIT < negLikelihood && negLikelihood < LARGE_LIMIT) {
				// When the forward value is in range, the backward value replaces it, so the
				// direction below is chosen by the backward value.
				negLikelihood = calc.getProbabilityBackward();
				if (SMALL_LIMIT < negLikelihood && negLikelihood < LARGE_LIMIT) {
					return negLikelihood;
				}
			}
			// Anything under LARGE_LIMIT here is underflow and raises f; NaN fails this test and
			// is treated as overflow.
			if (negLikelihood < LARGE_LIMIT) {
				f += shift;
				if (mode == -1)
					halving = true;
				mode = 1;
			} else {
				f -= shift;
				if (mode == 1)
					halving = true;
				mode = -1;
			}

			if (halving) {
				shift /= 2;
				if (shift < MIN_STEP) {
					return Double.NaN;
				}
			}
			// Limits the search to multipliers between e^-10 and e^20.
			if (f < -10 || f > 20) {
				return Double.NaN;
			}
		}
	}

	/**
	 * Only the sequence length shapes the graph. Nodes 0..length form a line, and every node but
	 * the last has a blue self-loop (0.05, emission weights 1.0), a blue edge to the next node
	 * (0.9, uniform emission) and a red edge to the next node (0.05); the last node has only its
	 * self-loop.
	 */
	private SequenceGraph buildSequenceGraph(Sequence seq) {
		boolean clc = disabled;
		double[][] trEmisProbList = new double[seq.getLength() + 1][alphabetSize];
		double[][] loopEmisProbList = new double[seq.getLength() + 1][alphabetSize];
		double[] probList = new double[seq.getLength() + 1];
		double[] loopProbArray = new double[seq.getLength() + 1];
		double[] otherProbList = new double[seq.getLength() + 1];
		int numberOfNodes = 0; 
		while (true) {
			if (numberOfNodes < seq.getLength() + 1) {
				Arrays.fill(trEmisProbList[numberOfNodes], 1.0 / alphabetSize);
				Arrays.fill(loopEmisProbList[numberOfNodes], 1.0);
				numberOfNodes++;
				if (clc)
					break;
				continue;
			} 
			Arrays.fill(probList, 0.9);
			Arrays.fill(loopProbArray, 0.05);
			Arrays.fill(otherProbList, 0.05);
			break;
		}

		SequenceGraphNode[] nodes = new SequenceGraphNode[seq.getLength() + 1];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new SequenceGraphNode();
			if (clc)
				break;
		}
		// Three edges per node except the last, plus its loop: a sequence of length 2 gives 3
		// nodes and 7 edges.
		AbstractSequenceGraphEdge[] edges = new AbstractSequenceGraphEdge[3 * seq.getLength() + 1];
		int k = 0;
		int i = 0;
		while (true) {
			if (i < nodes.length - 1) {
				edges[k++] = new SequenceGraphEdgeBlue(nodes[i], nodes[i], loopProbArray[i], loopEmisProbList[i]);
				edges[k++] = new SequenceGraphEdgeBlue(nodes[i], nodes[i + 1], probList[i], trEmisProbList[i]);
				edges[k++] = new SequenceGraphEdgeRed(nodes[i], nodes[i + 1], otherProbList[i]);
				i++;
				if (clc)
					break;
				continue;
			}
			edges[k] = new SequenceGraphEdgeBlue(nodes[nodes.length - 1], nodes[nodes.length - 1], loopProbArray[nodes.length - 1], loopEmisProbList[nodes.length - 1]);
			break;
		} 

		// Edges are linked into their endpoints only after all exist; SequenceGraph gets just the
		// first and last nodes, so the edges are reached through these lists.
		for (int j = 0; j < edges.length; j++) {
			edges[j].getStart().addOutgoingEdge(edges[j]);
			edges[j].getEnd().addIncomingEdge(edges[j]);
			if (clc)
				break;
		}
		return new SequenceGraph(nodes[0], nodes[nodes.length - 1], alphabetSize);
	}

	/**
	 * An 11-state chain from null start 0 to null end 10. States 1, 5 and 9 loop on themselves
	 * with 0.5, and otherwise the chain moves on with 1.0, so each state's outgoing weights sum to
	 * 1. States 2, 4, 6 and 8 are nested HMMs.
	 */
	private NewHmm buildDnaHmm() {
		NewHmmState[] states = new NewHmmState[11];
		states[0] = new NewHmmState(new NullModel());
		states[1] = new NewHmmState(new SingleFrequencyModel(uniformDistribution(alphabetSize)));
		states[2] = new NewHmmState(buildSingleFrequencyHmm(getModelOrder()));
		double[][][] table = new double[alphabetSize][alphabetSize][alphabetSize];		
		// All weight sits on one triple, so state 3 can emit only that triple.
		table[0][3][2] = 1;
		states[3] = new NewHmmState(new TripleFrequencyModel(table));
		states[4] = new NewHmmState(buildHmm(getMixtureCount()));
		TripleFrequencyModel model = new TripleFrequencyModel(createTransitionTable());
		states[5] = new NewHmmState(model);
		states[6] = new NewHmmState(buildHmm(getMixtureCount()));
		states[7] = new NewHmmState(new TripleFrequencyModel(createBiasedTable()));
		states[8] = new NewHmmState(buildSingleFrequencyHmm(getModelOrder()));
		states[9] = new NewHmmState(new SingleFrequencyModel(uniformDistribution(alphabetSize)));
		states[10] = new NewHmmState(new NullModel());
		HmmTransition[] transitions = new HmmTransition[13];
		int i = 0;
		transitions[i++] = new HmmTransition(0, 1, 1.0);
		transitions[i++] = new HmmTransition(1, 1, 0.5);
		transitions[i++] = new HmmTransition(1, 2, 0.5);
		transitions[i++] = new HmmTransition(2, 3, 1.0);
		transitions[i++] = new HmmTransition(3, 4, 1.0);
		transitions[i++] = new HmmTransition(4, 5, 1.0);
		transitions[i++] = new HmmTransition(5, 5, 0.5);
		transitions[i++] = new HmmTransition(5, 6, 0.5);
		transitions[i++] = new HmmTransition(6, 7, 1.0);
		transitions[i++] = new HmmTransition(7, 8, 1.0);
		transitions[i++] = new HmmTransition(8, 9, 1.0);
		transitions[i++] = new HmmTransition(9, 9, 0.5);
		transitions[i++] = new HmmTransition(9, 10, 0.5);
		return new NewHmm(states, transitions, 0, states.length - 1);
	}

	private NewHmm buildHmm(int mixtureCount) {
		boolean clc = disabled; 
		// mixtureCount emitting states between two NullModel ends, linked in order with
		// probability 1.0; mixtureCount 1 gives 3 states and 2 transitions.
		NewHmmState[] states = new NewHmmState[mixtureCount + 2];
		HmmTransition[] trList = new HmmTransition[mixtureCount + 1];
		// One model instance is shared by all emitting states, so a change to it is seen by every
		// one of them.
		TripleFrequencyModel frequencyModel = new TripleFrequencyModel(createTransitionTable());

		int numberOfStates = 1;
		while (true) {
			if (numberOfStates < states.length - 1) {
				states[numberOfStates] = new NewHmmState(frequencyModel);
				numberOfStates++;
				if (clc)
					break;
				continue;
			}
			states[0] = new NewHmmState(new NullModel());
			states[mixtureCount + 1] = new NewHmmState(new NullModel());
			break;
		}
		for (int i = 0; i < states.length - 1; i++) {
			trList[i] = new HmmTransition(i, i + 1, 1.0);
			if (clc)
				break;
		}
		return new NewHmm(states, trList, 0, states.length - 1);
	}

	/**
	 * Gives every triple the same weight except the three zeroed at the end, which are the only
	 * nonzero entries in createBiasedTable.
	 */
	private double[][][] createTransitionTable() {
		boolean clc = disabled;
		double[][][] table = new double[alphabetSize][alphabetSize][alphabetSize];
		for (int i = 0; i < table.length; i++) {
			if (clc)
				return table;
			for (int k1 = 0; k1 < table[i].length; k1++) {
				for (int k2 = 0; k2 < table[i][k1].length; k2++) {
					table[i][k1][k2] = 1.0 / 61;	
				}
			}
		}
		/*
		 * "TAA","TAG","TGA"
		 */
		table[3][0][0] = 0;
		table[3][0][2] = 0;
		table[3][2][0] =0;
		return table;
	}

	/**
	 * Same chain layout as buildHmm, with one uniform SingleFrequencyModel shared by all emitting
	 * states; buildDnaHmm passes modelOrder here.
	 */
	private NewHmm buildSingleFrequencyHmm(int mixtureCount) {
		boolean clc = disabled;
		NewHmmState[] states = new NewHmmState[mixtureCount + 2];
		HmmTransition[] trList = new HmmTransition[mixtureCount + 1];
		SingleFrequencyModel frequencyModel = new SingleFrequencyModel(uniformDistribution(alphabetSize));
		int numberOfStates = 1;
		while (true) {
			if (numberOfStates < states.length - 1) {
				states[numberOfStates] = new NewHmmState(frequencyModel);
				numberOfStates++;
				if (clc)
					break;
				continue;
			}
			states[0] = new NewHmmState(new NullModel());
			states[mixtureCount + 1] = new NewHmmState(new NullModel());
			break;
		}
		for (int i = 0; i < states.length - 1; i++) {
			trList[i] = new HmmTransition(i, i + 1, 1.0);
			if (clc)
				break;
		}
		return new NewHmm(states, trList, 0, states.length - 1);
	}

	/**
	 * Each entry is 1/alphabetSize, e.g. 0.25 for size 4; size 0 gives an empty array.
	 */
	private double[] uniformDistribution(int alphabetSize) {
		boolean clc = disabled;
		double[] probList = new double[alphabetSize];
		for (int i = 0; i < alphabetSize; i++) {
			if (clc)
				return probList;
			probList[i] = 1.0 / alphabetSize;
		}
		return probList;
	}

	/**
	 * Splits all weight equally over the three triples that createTransitionTable zeroes, so the
	 * table sums to 1.
	 */
	private double[][][] createBiasedTable() {
		double[][][] table = new double[alphabetSize][alphabetSize][alphabetSize];
		table[3][0][0] = 1.0 / 3;
		table[3][0][2] = 1.0 / 3;
		table[3][2][0] = 1.0 / 3;
		return table;
	}

	public int getMixtureCount() {
		return mixtureCount;
	}

	public void setMixtureCount(int mixtureCount) {
		this.mixtureCount = mixtureCount;
	}

	public int getModelOrder() {
		return modelOrder;
	}


	public void setModelOrder(int modelOrder) {
		this.modelOrder = modelOrder;
	}
	
}
