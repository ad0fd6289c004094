/*
 * Discovers sequence patterns by building candidate hidden Markov models and training them with
 * expectation maximisation against a list of compound sequences, keeping the model with the lowest
 * negative log-likelihood. getWordCountArray must run first: it fills the shared counts table with
 * how often each short word and its one-position variants occur. createModels then picks the most
 * frequent words and asks getSubModels to build one model per word, pattern length and offset.
 * trainAndSelectModel trains them, and the best score and model stay in fields across calls. The
 * model layout depends on the type string, one layout for patterns in one sequence and one for
 * patterns in several.
 */
package com.zalvevio.progene.algorithms.discovery;

import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.SequenceDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmTools;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmTransition;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmmState;
import com.zalvevio.api.clc.algorithms.newhmm.models.CompoundModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.ModelDescription;
import com.zalvevio.api.clc.algorithms.newhmm.models.NullModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.ProbabilityProviderModelDescription;
import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;
import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.NewHmmCalculator;
import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.ProbabilityCalculator;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base class that handles several task that are common to pattern
 * discovery.
 * 
 */
public abstract class AbstractModelCalculator extends AbstractProgressMeasurable implements ModelCalculator {
	private final static String PATTERNS_IN_ONE_SEQUENCE_CALCULATOR = "PatternsInOneSequenceCalculator";
	private final static String PATTERNS_IN_MORE_SEQUENCES_CALCULATOR = "PatternsInMoreSequencesCalculator";
	/**
	 * These bounds match the literals getProbability uses to decide whether a raw probability is
	 * usable or must be rescaled.
	 */
	public static final double MAX_VALUE = 1.7976931348623158E288;
	public static final double MIN_VALUE = 4.940656458412465E-204;
	public static final double MIN_STEP = 0.001;
	private final List<CompoundSequentialDataObject> sequenceList;
	private final double noise;
	private final double[] frequency;
	/**
	 * Number of expectation maximisation rounds each candidate model gets in trainAndSelectModel.
	 */
	private static final int ITERATIONS = 5;
	private NewHmm bestHmm = null;
	/**
	 * Lowest negative log-likelihood seen so far; starting at positive infinity makes the first
	 * scored model win. It is not reset between training calls, only through setBestProb.
	 */
	private double init = Double.POSITIVE_INFINITY;
	private final int size;
	private final int alphabetSize;
	/**
	 * Sum of all sequence lengths, used for the background transition probabilities.
	 */
	private final int total;
	private int wordLength;
	/**
	 * Number of word codes, (alphabetSize + 1) to the power wordLength; one extra digit value per
	 * position marks a symbol outside the alphabet.
	 */
	private int maxCode;
	private double weight;
	/**
	 * Per-code occurrence counts stored as bytes and capped at 127 by addNeighbours.
	 */
	private byte[] counts;

	public AbstractModelCalculator(List<CompoundSequentialDataObject> sequenceList, Alphabet alphabet, double noise,
			double[] frequency) {
		this.sequenceList = sequenceList;
		this.noise = noise;
		this.frequency = frequency;
		size = sequenceList.size();
		alphabetSize = alphabet.size();
		// This must come after size and sequenceList are set, because getSumOfSequenceLengths
		// reads both.
		total = getSumOfSequenceLengths();
		weight = 1.0D;
	}

	/**
	 * Each model gets ITERATIONS rounds. In each round every sequence is run forward with
	 * rescaling, then backward, and its statistics are added; pseudo counts are then added to the
	 * pattern emissions and the parameters updated. The model is scored after every round, and any
	 * round that beats init records that model.
	 */
	@Override
	public ModelAndScore trainAndSelectModel(List<CompoundSequentialDataObject> sequences, List<NewHmm> models,
			String type) throws NumberFormatException, AlgorithmException {
		// iterate over hmms
		byte patternLength = 0;
		int iter = 0;
		// One scaling multiplier per sequence, starting at 10 and carried from round to round so
		// that getProbability can begin from the last working value.
		double[] multiplier = new double[size];
		Arrays.fill(multiplier, 10.0D);
		for (int k = 0; k < models.size(); k++) {
			NewHmm hmm = models.get(k);
			NewHmmCalculator calculator = null;
			for (int j = 0; j < ITERATIONS; j++) {
				for (int i = 0; i < size; i++) {
					// Progress is the fraction of sequence passes done: with 3 models and 4
					// sequences there are 3 * 5 * 4 = 60 passes, so the first reports 1/60.
					progressMeasurer.setProgress((iter + 1.0D) / (models.size() * ITERATIONS * size));
					progressMeasurer.getProgress();
					iter++;
					CompoundSequentialDataObject compoundDataObject = sequences
							.get(i);
					if (calculator == null) {
						// The calculator is built once per model from the first sequence and
						// reused for the others. expMaxClear runs only here, so statistics are
						// gathered across all sequences of that model.
						calculator = (NewHmmCalculator) hmm.getCompatibleCalculator(compoundDataObject);
						calculator.expMaxClear();
					}
					/*
					 * Calculate statistics for estimating pseudo counts
					 */
					calculator.setDataObject(compoundDataObject);
					calculator.setMultiplier(multiplier[i]);
					if (shouldStop())
						return null;
					double prob = getProbability(calculator);
					// Keeps the multiplier that getProbability settled on so that the next round
					// and the likelihood start from it.
					multiplier[i] = calculator.getMultiplier();
					if (shouldStop())
						return null;
					calculator.getProbabilityBackward();
					if (shouldStop())
						return null;
					// Adds this sequence's expected counts with weight 1 and its forward
					// probability, after the backward pass has been computed.
					calculator.expMaxAdd(1.0D, prob);
				}
				if (PATTERNS_IN_MORE_SEQUENCES_CALCULATOR.equals(type)) {
					// State 2 holds the pattern submodel in the several-sequences layout built by
					// getSubModels. Its inner states 1 to count-2 are the pattern positions, so
					// count-2 is the pattern length.
					NewHmm model = (NewHmm) hmm.getState(2).getModel();
					// Penalises longer patterns: a pattern of length 6 gives 0.1^6 = 1e-6. In the
					// one-sequence layout weight is left as it was.
					weight = Math.pow(0.1D, model.getStateCount() - 2);
					for (int i = 1; i < model.getStateCount() - 1; i++) {
						ModelDescription mod = model.getState(i).getModel();
						SingleFrequencyModel smod = (SingleFrequencyModel) ((CompoundModel) mod).getModels()[0];
						// Each pattern position gets a pseudo count of 0.1 / alphabetSize per
						// symbol, 0.025 for a four-letter alphabet.
						HmmTools.addEmissionPseudoCounts(smod, 0.1D / alphabetSize);
					}
				} else if (PATTERNS_IN_ONE_SEQUENCE_CALCULATOR.equals(type)) {
					// In the one-sequence layout the pattern submodel sits at state 3, after the
					// silent hub state and the background state.
					NewHmm model = (NewHmm) hmm.getState(3).getModel();
					for (int i = 1; i < model.getStateCount() - 1; i++) {
						ModelDescription mod = model.getState(i).getModel();
						SingleFrequencyModel smod = (SingleFrequencyModel) ((CompoundModel) mod).getModels()[0];
						HmmTools.addEmissionPseudoCounts(smod, 0.1D / alphabetSize);
					}
				}
				calculator.expMaxUpdate();
				double negativeLogLikelihood = getNegativeLogLikelihood(sequences, hmm, multiplier, weight);
				if (negativeLogLikelihood < init) {
					init = negativeLogLikelihood;
					bestHmm = hmm;
					if (PATTERNS_IN_MORE_SEQUENCES_CALCULATOR.equals(type)) {
						// The recorded length is the pattern submodel's state count minus its
						// silent start and end states.
						patternLength = (byte) (((NewHmm) hmm.getState(2).getModel()).getStateCount() - 2);
					} else if (PATTERNS_IN_ONE_SEQUENCE_CALCULATOR.equals(type)) {
						patternLength = (byte) (((NewHmm) hmm.getState(3).getModel()).getStateCount() - 2);
					}
				}
			}
		}
		// If models is empty, no round runs, so bestHmm and init keep their earlier values and
		// patternLength stays 0.
		return new ModelAndScore(sequences, bestHmm, patternLength, noise, init);
	}

	@Override
	public double getBestProb() {
		return init;
	}

	@Override
	public void setBestProb(double newInit) {
		init = newInit;
	}

	@Override
	public double getWeight() {
		return weight;
	}

	@Override
	public int getSumOfSequenceLengths() {
		// Length of all sequences
		int length = 0;
		for (int i = 0; i < size; i++) {
			length += sequenceList.get(i).getLength();
		}
		return length;
	}

	/**
	 * Sums, over the first size sequences, -log(weight * p) plus 2 * log(multiplier) * length,
	 * which puts back the scaling used to get p. For example, a multiplier of e^10 on a sequence
	 * of length 100 adds 2 * 10 * 100 = 2000.
	 */
	@Override
	public double getNegativeLogLikelihood(List<CompoundSequentialDataObject> sequences, HmmIF hmm, double[] multiplier,
			double weight) throws AlgorithmException {
		double negativeLogLikelihood = 0.0D;
		for (int i = 0; i < size; i++) {
			CompoundSequentialDataObject compoundDataObject = sequences.get(i);
			NewHmmCalculator modelCalculator = (NewHmmCalculator) hmm.getCompatibleCalculator(compoundDataObject);
			modelCalculator.setDataObject(compoundDataObject);
			modelCalculator.setMultiplier(multiplier[i]);
			double p = weight * getProbability(modelCalculator);
			negativeLogLikelihood += -Math.log(p)
					+ 2.0D * Math.log(modelCalculator.getMultiplier()) * compoundDataObject.getLength();
		}
		return negativeLogLikelihood;
	}

	@Override
	public double getProbability(ProbabilityCalculator calculator) throws AlgorithmException {
		// A probability already strictly between the two bounds is returned as is, and the
		// calculator's multiplier is left untouched.
		double prob = calculator.getProbability();
		if ((4.940656458412465E-204D < prob) && (prob < 1.7976931348623158E288D))
			return prob;
		// The search works on the log of the multiplier, starting at 10 with step 1. A value too
		// small moves it up and a value too large moves it down.
		double logMultiplier = 10.0D;
		double step = 1.0D;
		boolean moving = true;
		int direction = 0;
		do {
			calculator.setMultiplier(Math.exp(logMultiplier));
			prob = calculator.getProbability();
			if ((4.940656458412465E-204D < prob) && (prob < 1.7976931348623158E288D))
				return prob;
			if (prob < 1.7976931348623158E288D) {
				logMultiplier += step;
				// A reversal of direction means the usable range was stepped over. From then on
				// each further step halves it, so the search closes in on it like a bisection.
				if (direction == -1)
					moving = false;
				direction = 1;
			} else {
				logMultiplier -= step;
				if (direction == 1)
					moving = false;
				direction = -1;
			}
			if (!moving) {
				step /= 2.0D;
				// Gives up once the step falls below MIN_STEP, or, through the loop condition,
				// once the log multiplier leaves the range -10 to 20. In both cases the exception
				// follows.
				if (step < 0.001D)
					break;
			}
		} while ((logMultiplier >= -10.0D) && (logMultiplier <= 20.0D));
		throw new AlgorithmException("Input data too complex");
	}

	/**
	 * Counts the words of length wordLength in every sequence, together with their one-position
	 * variants. A four-letter alphabet caps the length at 8 and a twenty-letter one at 4. Any
	 * other alphabet size leaves wordLength as it was, initially 0.
	 */
	public void getWordCountArray(int length, String type) {
		if (alphabetSize == 4) {
			if (length <= 8) {
				wordLength = length;
			} else {
				wordLength = 8;
			}
		} else if (alphabetSize == 20) {
			if (length <= 4) {
				wordLength = length;
			} else {
				wordLength = 4;
			}
		}
		maxCode = 1;
		for (int i = 0; i < wordLength; i++) {
			maxCode *= alphabetSize + 1;
		}
		// The counts table is replaced on each call, so counts from an earlier call are lost.
		counts = new byte[maxCode];
		for (int k = 0; k < size; k++) {
			SequenceDataObject dataObject = (SequenceDataObject) sequenceList.get(k)
					.getDataObject(0);
			Sequence seq = dataObject.getSequence();
			int len = seq.getLength();
			// Fresh per sequence, so in several-sequences mode a word adds at most once per
			// sequence.
			boolean[] observed = new boolean[maxCode];
			for (int pos = 0; pos <= len - wordLength; pos++) {
				int code = 0;
				int lastBadDist = 0;
				for (int j = pos; j < pos + wordLength; j++) {
					// The first symbol of the window is the most significant digit. For a
					// four-letter alphabet, the window 0,3 gives code 0 * 5 + 3 = 3.
					code *= alphabetSize + 1;
					int sym = seq.getResidueIndexAt(j);
					if (sym < alphabetSize) {
						code += sym;
						lastBadDist++;
					}
					if (sym >= alphabetSize) {
						// A residue index outside the alphabet is encoded as the extra digit value
						// alphabetSize.
						code += alphabetSize;
						lastBadDist++;
					}
					// lastBadDist goes up for each symbol, so it reaches wordLength only after the
					// last symbol and the finished code is counted once per window.
					if (lastBadDist >= wordLength)
						addNeighbours(code, observed, type, length);
				}
			}
		}
	}

	/**
	 * For each digit position, replaces that digit with every value from 0 to alphabetSize, the
	 * original digit and the out-of-alphabet value included, and counts each result. For alphabet
	 * 4 and code 3 (digits 0,3) it counts codes 0 to 4, then 3, 8, 13, 18 and 23.
	 */
	public void addNeighbours(int code, boolean[] observed, String type, int length) {
		if (observed[code])
			return;
		if (PATTERNS_IN_MORE_SEQUENCES_CALCULATOR.equals(type)) {
			// Only in several-sequences mode is a word marked as seen, so that repeats in the same
			// sequence are skipped. In one-sequence mode every occurrence counts.
			observed[code] = true;
		}
		int c = code;
		int p = 1;
		for (int i = 0; i < wordLength; i++) {
			int symbol = c % (alphabetSize + 1);
			c /= alphabetSize + 1;
			for (int j = 0; j < alphabetSize + 1; j++) {
				int neighbour = code - symbol * p + j * p;
				// For patterns up to length 7, the variants are marked as seen as well, so a later
				// window equal to a variant is skipped.
				if (PATTERNS_IN_MORE_SEQUENCES_CALCULATOR.equals(type) && (length <= 7)) {
					observed[neighbour] = true;
				}
				// The byte count stops at 127 so it cannot wrap round to a negative value.
				if (counts[neighbour] < 127)
					counts[neighbour]++;
			}
			p *= alphabetSize + 1;
		}
	}

	/**
	 * Keeps the best-counted words: 4 when the pattern length range spans more than 5, else 10. It
	 * then builds submodels for each kept word at every pattern length from min to max inclusive,
	 * so the number of models grows with both.
	 */
	public List<NewHmm> createModels(int minPatternLength, int maxPatternLength, String type) {
		final int bestCount = maxPatternLength - minPatternLength > 5 ? 4 : 10;
		List<DoubleInt> bestWords = new ArrayList();
		for (int k = 0; k < maxCode; k++) {
			if (isBadWord(k)) {
				continue;
			}
			// The count is negated so that, under an ascending order on the first value, higher
			// counts come first in the sorted list.
			DoubleInt di = new DoubleInt(-counts[k], k);
			int index = Collections.binarySearch(bestWords, di);
			index = -(index + 1);
			// A word goes in only if its place falls within the first bestCount, and the list is
			// trimmed back to bestCount after each insertion.
			if (index < bestCount) {
				bestWords.add(index, di);
				if (bestWords.size() > bestCount) {
					bestWords.remove(bestCount);
				}
			}
		}
		List<NewHmm> models = new ArrayList();
		Iterator j;
		for (j = bestWords.iterator(); j.hasNext();) {
			DoubleInt di = (DoubleInt) j.next();
			for (int i = minPatternLength; i <= maxPatternLength; i++) {
				List<NewHmm> subModels = getSubModels(i, di.n2, wordLength, type);
				for (int s = 0; s < subModels.size(); s++) {
					models.add(subModels.get(s));
				}
			}
		}
		return models;
	}

	/**
	 * True when any of the wordLength digits is the out-of-alphabet value; createModels skips such
	 * codes.
	 */
	private boolean isBadWord(int code) {
		for (int i = 0; i < wordLength; i++) {
			int symbol = code % (alphabetSize + 1);
			if (symbol >= alphabetSize)
				return true;
			code /= alphabetSize + 1;
		}
		return false;
	}

	/**
	 * With a word code, builds one model for each offset at which the word fits in a pattern of
	 * the given length, with the other positions left as wildcards. With Integer.MIN_VALUE as the
	 * code, it instead builds one model for every window of that length in every sequence.
	 */
	public List<NewHmm> getSubModels(int length, int code, int wordLength, String type) {
		int symbol = -1;
		List<NewHmm> subModels = new ArrayList();
		if (code != Integer.MIN_VALUE) {
			for (int k = 0; k <= length - wordLength; k++) {
				NewHmmState[] patternStates = new NewHmmState[length];
				double product = 1.0D;
				int c = code;
				for (int i = 0; i < length; i++) {
					// Digits come out least significant first, that is, from the end of the word,
					// and are stored from the back of patternStates. The pattern therefore keeps
					// the word's order.
					if ((i >= k) && (i < k + wordLength)) {
						if (c < alphabetSize + 1) {
							symbol = (byte) c;
							c /= alphabetSize + 1;
						} else {
							symbol = (byte) (c % (alphabetSize + 1));
							c /= alphabetSize + 1;
						}
					} else
						symbol = alphabetSize;
					// product multiplies the background frequency of each word symbol by
					// 1/alphabetSize for each wildcard position; it is used for the pattern entry
					// transition in the one-sequence layout.
					if (symbol < alphabetSize)
						product *= frequency[symbol];
					else if (symbol == alphabetSize) {
						product *= 1.0D / alphabetSize;
					}
					patternStates[(length - 1 - i)] = getSinglePatternState(symbol);
				}
				if (PATTERNS_IN_MORE_SEQUENCES_CALCULATOR.equals(type)) {
					// Loop probability for each flanking background. With 2 sequences, total 100
					// and length 5 it is (100 - 10) / (4 - 10 + 100) = 90 / 94, about 0.957.
					double transProb = (double) (total - size * length) / (2 * size - length * size + total);
					ModelDescription bgModel = getCompoundBackgroundHmmModel(transProb);
					NewHmmState[] states = new NewHmmState[5];
					int q = 0;
					states[(q++)] = new NewHmmState(new NullModel());
					states[(q++)] = new NewHmmState(bgModel);
					// The flanking background models are locked, so expectation maximisation
					// trains only the pattern.
					states[(q - 1)].setExpMaxLocked(true);
					states[(q++)] = new NewHmmState(getCompoundPatternHmmModel(patternStates));
					states[(q++)] = new NewHmmState(bgModel);
					states[(q - 1)].setExpMaxLocked(true);
					states[(q++)] = new NewHmmState(new NullModel());
					HmmTransition[] transitions = new HmmTransition[4];
					int p = 0;
					// A straight chain: start, background, pattern, background, end, so each
					// sequence is modelled with exactly one pattern occurrence.
					transitions[(p++)] = new HmmTransition(0, 1, 1.0D);
					transitions[(p++)] = new HmmTransition(1, 2, 1.0D);
					transitions[(p++)] = new HmmTransition(2, 3, 1.0D);
					transitions[(p++)] = new HmmTransition(3, 4, 1.0D);
					subModels.add(new NewHmm(states, transitions, 0, states.length - 1));
				} else if (PATTERNS_IN_ONE_SEQUENCE_CALCULATOR.equals(type)) {
					NewHmmState[] states = new NewHmmState[5];
					double endProb = 0.01D;
					double transProb = 0.98D;
					int q = 0;
					states[(q++)] = new NewHmmState(new NullModel());
					states[(q++)] = new NewHmmState(new NullModel());
					states[(q++)] = getBackgroundState();
					states[(q - 1)].setExpMaxLocked(true);
					states[(q++)] = new NewHmmState(getCompoundPatternHmmModel(patternStates));
					states[(q++)] = new NewHmmState(new NullModel());
					HmmTransition[] transitions = new HmmTransition[6];
					int p = 0;
					transitions[(p++)] = new HmmTransition(0, 1, 1.0D);
					// State 1 is a silent hub: background and pattern both return to it, so the
					// sequence can hold any number of pattern copies between background residues.
					transitions[(p++)] = new HmmTransition(2, 1, 1.0D);
					transitions[(p++)] = new HmmTransition(3, 1, 1.0D);
					transitions[(p++)] = new HmmTransition(1, 2, transProb);
					// Entry probability to the pattern: (2 * 0.98)^length * product. It is locked
					// so that training does not change it.
					transitions[(p++)] = new HmmTransition(1, 3, Math.pow(2.0D * transProb, length) * product);
					transitions[(p - 1)].setExpMaxLocked(true);
					transitions[(p++)] = new HmmTransition(1, 4, endProb);
					subModels.add(new NewHmm(states, transitions, 0, states.length - 1));
				}
			}
		} else {
			for (int i = 0; i < sequenceList.size(); i++) {
				for (int j = 0; j <= sequenceList.get(i).getLength() - length; j++) {
					// Exact pattern states copy the residues of sequence i from position j, and
					// product uses the same residues.
					NewHmmState[] patternStates = getExactCompoundPatternStates(length, i, j);
					double product = 1.0D;
					SequenceDataObject dataObject = (SequenceDataObject) sequenceList
							.get(i).getDataObject(0);
					Sequence sequence = dataObject.getSequence();
					for (int k = 0; k < patternStates.length; k++) {
						int sym = sequence.getResidueIndexAt(j + k);
						if (sym < alphabetSize)
							product *= frequency[sym];
						else
							product *= 1.0D / alphabetSize;
					}
					if (PATTERNS_IN_MORE_SEQUENCES_CALCULATOR.equals(type)) {
						double transProb = (double) (total - size * length) / (2 * size - length * size + total);
						ModelDescription bgModel = getCompoundBackgroundHmmModel(transProb);
						NewHmmState[] states = new NewHmmState[5];
						int q = 0;
						states[(q++)] = new NewHmmState(new NullModel());
						states[(q++)] = new NewHmmState(bgModel);
						states[(q - 1)].setExpMaxLocked(true);
						states[(q++)] = new NewHmmState(getCompoundPatternHmmModel(patternStates));
						states[(q++)] = new NewHmmState(bgModel);
						states[(q - 1)].setExpMaxLocked(true);
						states[(q++)] = new NewHmmState(new NullModel());
						HmmTransition[] transitions = new HmmTransition[4];
						int p = 0;
						transitions[(p++)] = new HmmTransition(0, 1, 1.0D);
						transitions[(p++)] = new HmmTransition(1, 2, 1.0D);
						transitions[(p++)] = new HmmTransition(2, 3, 1.0D);
						transitions[(p++)] = new HmmTransition(3, 4, 1.0D);
						subModels.add(new NewHmm(states, transitions, 0, states.length - 1));
					} else if (PATTERNS_IN_ONE_SEQUENCE_CALCULATOR.equals(type)) {
						NewHmmState[] states = new NewHmmState[5];
						double endProb = 0.01D;
						double transProb = 0.98D;
						int q = 0;
						states[(q++)] = new NewHmmState(new NullModel());
						states[(q++)] = new NewHmmState(new NullModel());
						states[(q++)] = getBackgroundState();
						states[(q - 1)].setExpMaxLocked(true);
						states[(q++)] = new NewHmmState(getCompoundPatternHmmModel(patternStates));
						states[(q++)] = new NewHmmState(new NullModel());
						HmmTransition[] transitions = new HmmTransition[6];
						int p = 0;
						transitions[(p++)] = new HmmTransition(0, 1, 1.0D);
						transitions[(p++)] = new HmmTransition(2, 1, 1.0D);
						transitions[(p++)] = new HmmTransition(3, 1, 1.0D);
						transitions[(p++)] = new HmmTransition(1, 2, transProb);
						transitions[(p++)] = new HmmTransition(1, 3, Math.pow(2.0D * transProb, length) * product);
						transitions[(p - 1)].setExpMaxLocked(true);
						transitions[(p++)] = new HmmTransition(1, 4, endProb);
						subModels.add(new NewHmm(states, transitions, 0, states.length - 1));
					}
				}
			}
		}
		return subModels;
	}

	/**
	 * Builds a background submodel that loops through its silent state 1: it emits a background
	 * residue with probability transProb and ends with 1 - transProb.
	 */
	@Override
	public NewHmm getCompoundBackgroundHmmModel(double transProb) {
		NewHmmState[] states = new NewHmmState[4];
		int q = 0;
		states[(q++)] = new NewHmmState(new NullModel());
		states[(q++)] = new NewHmmState(new NullModel());
		states[(q++)] = getBackgroundState();
		states[(q++)] = new NewHmmState(new NullModel());
		HmmTransition[] transitions = new HmmTransition[4];
		int p = 0;
		transitions[(p++)] = new HmmTransition(0, 1, 1.0D);
		transitions[(p++)] = new HmmTransition(2, 1, 1.0D);
		transitions[(p++)] = new HmmTransition(1, 2, transProb);
		transitions[(p++)] = new HmmTransition(1, 3, 1.0D - transProb);
		return new NewHmm(states, transitions, 0, states.length - 1);
	}

	@Override
	public NewHmmState getBackgroundState() {
		// The second component emits the first of two values with certainty, while pattern states
		// emit the second. This tells background positions from pattern positions on the second
		// component.
		double[] freq = new double[2];
		freq[0] = 1.0D;
		freq[1] = 0.0D;
		ProbabilityProviderModelDescription[] models = new ProbabilityProviderModelDescription[2];
		models[0] = new SingleFrequencyModel(frequency);
		models[1] = new SingleFrequencyModel(freq);
		CompoundModel compMod = new CompoundModel(models);
		return new NewHmmState(compMod);
	}

	public NewHmmState getSinglePatternState(int symbol) {
		double[] freq = new double[2];
		freq[0] = 0.0D;
		freq[1] = 1.0D;
		ProbabilityProviderModelDescription[] models = new ProbabilityProviderModelDescription[2];
		models[0] = getPatternPositionModel(symbol);
		models[1] = new SingleFrequencyModel(freq);
		return new NewHmmState(new CompoundModel(models));
	}

	/**
	 * The wildcard symbol gives a uniform distribution. Otherwise the matched symbol gets 1 -
	 * noise * (1 - f) and every other symbol noise * f, which sums to 1 when the frequencies do.
	 * With noise 0.1 and all frequencies 0.25, the match is 0.925 and the others 0.025 each.
	 */
	protected ProbabilityProviderModelDescription getPatternPositionModel(int symbol) {
		double[] emissions = new double[alphabetSize];
		if (symbol == alphabetSize)
			for (int j = 0; j < alphabetSize; j++)
				emissions[j] = (1.0D / alphabetSize);
		else {
			for (int j = 0; j < alphabetSize; j++) {
				if (j == symbol)
					emissions[j] = (1.0D - noise * (1.0D - frequency[j]));
				else
					emissions[j] = (noise * frequency[j]);
			}
		}
		return new SingleFrequencyModel(emissions);
	}

	/**
	 * Wraps the states in a linear chain between silent start and end states, each transition
	 * having probability 1, so every position is passed once, in order.
	 */
	@Override
	public ModelDescription getCompoundPatternHmmModel(NewHmmState[] patternStates) {
		NewHmmState[] states = new NewHmmState[patternStates.length + 2];
		states[0] = new NewHmmState(new NullModel());
		states[(patternStates.length + 1)] = new NewHmmState(new NullModel());
		for (int j = 0; j < patternStates.length; j++)
			states[(j + 1)] = patternStates[j];
		HmmTransition[] transitions = new HmmTransition[states.length - 1];
		for (int i = 0; i < states.length - 1; i++)
			transitions[i] = new HmmTransition(i, i + 1, 1.0D);
		NewHmm patternHmm = new NewHmm(states, transitions, 0, states.length - 1);
		patternHmm.setName("pattern");
		return patternHmm;
	}

	@Override
	public NewHmm getNullHypothesis() {
		// Loop probability for a background-only model. With 100 residues in 2 sequences it is 100
		// / 102. Unlike the other background states, this one is left unlocked and can be trained.
		double prob = (double) total / (size + total);
		NewHmmState[] states = new NewHmmState[4];
		int q = 0;
		states[(q++)] = new NewHmmState(new NullModel());
		states[(q++)] = new NewHmmState(new NullModel());
		states[(q++)] = getBackgroundState();
		states[(q - 1)].setExpMaxLocked(false);
		states[(q++)] = new NewHmmState(new NullModel());
		HmmTransition[] transitions = new HmmTransition[4];
		int p = 0;
		transitions[(p++)] = new HmmTransition(0, 1, 1.0D);
		transitions[(p++)] = new HmmTransition(2, 1, 1.0D);
		transitions[(p++)] = new HmmTransition(1, 2, prob);
		transitions[(p++)] = new HmmTransition(1, 3, 1.0D - prob);
		return new NewHmm(states, transitions, 0, states.length - 1);
	}

	/**
	 * Builds one pattern state per residue of the chosen sequence, starting at position.
	 */
	public NewHmmState[] getExactCompoundPatternStates(int patternLength, int sequenceNumber, int position) {
		NewHmmState[] states = new NewHmmState[patternLength];
		for (int i = 0; i < states.length; i++) {
			SequenceDataObject dataObject = (SequenceDataObject) sequenceList
					.get(sequenceNumber).getDataObject(0);
			Sequence sequence = dataObject.getSequence();
			int res = sequence.getResidueIndexAt(position + i);
			states[i] = getSinglePatternState(res);
		}
		return states;
	}

	/**
	 * Unlike getSumOfSequenceLengths, this sums the lengths of the given list rather than the
	 * stored one.
	 */
	public int getSize(List<CompoundSequentialDataObject> sequences) {
		int size = 0;
		for (int i = 0; i < sequences.size(); i++) {
			size += sequences.get(i).getLength();
		}
		return size;
	}

	protected int getMinimumSequenceLength(List<CompoundSequentialDataObject> sequences) {
		// An empty list returns Integer.MAX_VALUE.
		int min = 2147483647;
		for (Iterator iter = sequences.iterator(); iter.hasNext();) {
			CompoundSequentialDataObject sequence = (CompoundSequentialDataObject) iter.next();
			if (sequence.getLength() < min)
				min = sequence.getLength();
		}
		return min;
	}
}
