/*
 * Trains hidden Markov models that look for a shared fixed-length pattern across a set of compound
 * sequence data objects. buildCountTable first counts every word of windowSize residues, and every
 * word one position away from it, into counts. findTopCandidates then takes the most frequent
 * gap-free words and has buildModels turn each one into candidate HMMs that place a chain of match
 * states between background states. getComparisonResult runs expectation-maximisation restarts on
 * each candidate and keeps the one with the lowest penalised negative log likelihood. Throughout,
 * computeProbability rescales each calculator's multiplier so that probabilities stay within
 * representable bounds.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.persistence.PersistenceException;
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
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractHmmTrainer extends AbstractProgressMeasurable implements HmmProcessor {
    /**
     * Upper bound for an acceptable probability; computeProbability accepts a value only when it
     * lies strictly between TINY and HUGE.
     */
    public static final double HUGE = 1.7976931348623158E288;
    public static final double TINY = 4.940656458412465e-204;

    /**
     * Smallest step in the multiplier-exponent search; once halving drives the step below this,
     * computeProbability gives up and returns NaN.
     */
    public static final double EPSILON = 0.001;
    private List sequences;
    private double mutationRate;
    private double[] backgroundFrequencies;
    /**
     * Number of expectation-maximisation iterations run on each candidate model in
     * getComparisonResult.
     */
    private int restarts = 5;
    private NewHmm bestModel = null;
    /**
     * Lower is better; starting at Integer.MAX_VALUE lets the first finite likelihood win. The
     * value persists across calls and can be overwritten with setScale, so later calls only accept
     * models that beat it.
     */
    private double bestScore = Integer.MAX_VALUE;
    private int sequenceCount;
    private int alphabetSize;
    /**
     * Sum of the lengths of all constructor sequences, used in the transition probabilities of
     * createHmm and buildModels.
     */
    private int totalLength;
    /**
     * Word length set by buildCountTable: capped at 8 for a 4-letter alphabet and at 4 for a
     * 20-letter one; any other alphabet size leaves it at its previous value.
     */
    private int windowSize;
    /**
     * Equals (alphabetSize + 1) ^ windowSize, since each position may also hold the extra
     * "unknown" digit; for example, 5^8 = 390625 words for a 4-letter alphabet with window 8.
     */
    private int combinationCount;
    /**
     * Factor applied to each probability inside the log in computeLogLikelihood. It starts at 1.0,
     * and in the first mode it is reset to 0.1 per match state.
     */
    private double priorWeight;
    /**
     * Neighbourhood counts per word index, stored as bytes and saturated at 127.
     */
    private byte[] counts;
    public static boolean abortFlag;
    /**
     * Three interned strings: entries 0 and 1 select the candidate layout and training mode, and
     * entry 2 names the match-state sub-HMM. Callers' mode arguments are compared by reference
     * (==), so a branch runs only when the argument is the same object as one of these entries.
     */
    private static final String[] lookupStrings;
    static {
        // All three entries are built the same way, with each character transformed by a key that
        // cycles every five positions, and are then interned.
        final String[] array = {null, null, null };
        final char[] charArray = "".toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 29;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        array[0] = new String(charArray).intern();
        final char[] charArray2 = "".toCharArray();
        for (int i = 0; i < charArray2.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 29;
                    break;
            }
            charArray2[i] = (char) (charArray2[i] ^ key);
        }
        array[1] = new String(charArray2).intern();
        final char[] charArray3 = "".toCharArray();
        for (int i = 0; i < charArray3.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 29;
                    break;
            }
            charArray3[i] = (char) (charArray3[i] ^ key);
        }
        array[2] = new String(charArray3).intern();
        lookupStrings = array;
    }
    
    /**
     * Each element of sequences must be a CompoundSequentialDataObject whose first channel is a
     * SequenceDataObject. sequenceCount is assigned before getStateCount2 runs, because that
     * method loops up to sequenceCount.
     */
    public AbstractHmmTrainer(final List sequences, final Alphabet alphabet, final double mutationRate, final double[] backgroundFrequencies) {
        this.sequences = sequences;
        this.mutationRate = mutationRate;
        this.backgroundFrequencies = backgroundFrequencies;
        this.sequenceCount = sequences.size();
        this.alphabetSize = alphabet.size();
        this.totalLength = this.getStateCount2();
        this.priorWeight = 1.0;
    }
    
    /**
     * Here list holds one data object per sequence, in the same order as the constructor's
     * sequences, and list2 holds candidate NewHmms. For each candidate, every restart runs a
     * rescaled forward probability and then a backward pass over all sequences, accumulates the
     * expectations, adds mode-specific pseudo-counts, updates, and scores. The method returns null
     * as soon as shouldStop reports true.
     */
    @Override
    public HmmResult getComparisonResult(final List list, final List list2, final String anObject) throws PersistenceException, NumberFormatException {
        // Number of match states in the best model, taken from its sub-HMM's state count minus the
        // null start and end states that getModelDescription adds.
        byte motifLength = 0;
        int step = 0;
        // per-sequence multipliers, carried over between iterations
        double[] array = new double[this.sequenceCount];
        // The multipliers are not reset between candidates, so each candidate starts from the
        // multipliers the previous one left behind.
        Arrays.fill(array, 10.0);
        for (int i = 0; i < list2.size(); ++i) {
            NewHmm newHmm = (NewHmm) list2.get(i);
            // Created once per candidate, on its first sequence, and reused across all restarts
            // and sequences. Expectations therefore accumulate over every sequence before
            // expMaxUpdate runs; expMaxClear is called only when the calculator is created.
            NewHmmCalculator compatibleCalculator = null;
            for (int j = 0; j < this.restarts; ++j) {
                for (int k = 0; k < this.sequenceCount; ++k) {
                    // Fraction of all candidate × restart × sequence steps done so far; with 2
                    // candidates, 5 restarts and 3 sequences there are 30 steps, and the first one
                    // reports 1/30.
                    this.progressMeasurer.setProgress((step + 1.0) / (list2.size() * this.restarts * this.sequenceCount));
                    this.progressMeasurer.getProgress();
                    ++step;
                    final CompoundSequentialDataObject compoundSequentialDataObject = (CompoundSequentialDataObject) list.get(k);
                    if (compatibleCalculator == null) {
                        compatibleCalculator = (NewHmmCalculator) newHmm.getCompatibleCalculator(compoundSequentialDataObject);
                        compatibleCalculator.expMaxClear();
                    }
                    compatibleCalculator.setDataObject(compoundSequentialDataObject);
                    compatibleCalculator.setMultiplier(array[k]);
                    if (this.shouldStop()) {
                        return null;
                    }
                    final double computeProbability = this.computeProbability(compatibleCalculator);
                    // Keeps the multiplier that computeProbability settled on, so that the next
                    // restart and computeLogLikelihood start from a value already known to keep
                    // this sequence in range.
                    array[k] = compatibleCalculator.getMultiplier();
                    if (this.shouldStop()) {
                        return null;
                    }
                    // The backward pass is run after the forward probability and before the
                    // expectations for this sequence are added.
                    compatibleCalculator.getProbabilityBackward();
                    if (this.shouldStop()) {
                        return null;
                    }
                    // A NaN means that no multiplier brought the probability into range, so this
                    // sequence adds no expectations in this iteration.
                    if (!Double.isNaN(computeProbability)) {
                        compatibleCalculator.expMaxAdd(1.0, computeProbability);
                    }
                }
                // In the first layout the match chain is state 2, between two locked background
                // loops. priorWeight becomes 0.1 per match state (6 states give 1e-6), and each
                // match state's emission model gets pseudo-counts of 0.1 / alphabetSize (0.025 for
                // 4 letters). Indices 1 to count-2 skip the null start and end states.
                if (anObject == AbstractHmmTrainer.lookupStrings[0]) {
                    final NewHmm newHmm2 = (NewHmm) newHmm.getState(2).getModel();
                    this.priorWeight = Math.pow(0.1, newHmm2.getStateCount() - 2);
                    for (int l = 1; l < newHmm2.getStateCount() - 1; ++l) {
                        final CompoundModel compoundModel = (CompoundModel) newHmm2.getState(l).getModel();
                        HmmTools.addEmissionPseudoCounts((SingleFrequencyModel) compoundModel.getModels()[0], 0.1 / this.alphabetSize);
                    }
                } else if (anObject == AbstractHmmTrainer.lookupStrings[1]) {
                    final NewHmm newHmm3 = (NewHmm) newHmm.getState(3).getModel();
                    for (int l = 1; l < newHmm3.getStateCount() - 1; ++l) {
                        final CompoundModel compoundModel2 = (CompoundModel) newHmm3.getState(l).getModel();
                        HmmTools.addEmissionPseudoCounts((SingleFrequencyModel) compoundModel2.getModels()[0], 0.1 / this.alphabetSize);
                    }
                }
                // The update runs once per restart, after every sequence has contributed its
                // expectations.
                compatibleCalculator.expMaxUpdate();
                // Scored with fresh calculators but with the multipliers updated during this
                // restart. A NaN score fails the comparison below, so that model is never kept.
                final double computeLogLikelihood = this.computeLogLikelihood(list, newHmm, array, this.priorWeight);
                // The strict comparison keeps the earlier model on ties.
                if (computeLogLikelihood < this.bestScore) {
                    this.bestScore = computeLogLikelihood;
                    this.bestModel = newHmm;
                    if (anObject == AbstractHmmTrainer.lookupStrings[0]) {
                        motifLength = (byte) (((NewHmm) newHmm.getState(2).getModel()).getStateCount() - 2);
                    } else if (anObject == AbstractHmmTrainer.lookupStrings[1]) {
                        motifLength = (byte) (((NewHmm) newHmm.getState(3).getModel()).getStateCount() - 2);
                    }
                }
            }
        }
        // If no candidate beat bestScore, the result carries whatever bestModel held before this
        // call, which may be null, and motifLength stays 0.
        return new HmmResult(list, this.bestModel, motifLength, this.mutationRate, this.bestScore);
    }
    
    public double getScore() {
        return this.bestScore;
    }
    
    /**
     * Overwrites bestScore, which raises or lowers the bar that getComparisonResult's candidates
     * must beat.
     */
    public void setScale(final double bestScore) {
        this.bestScore = bestScore;
    }
    
    /**
     * Returns priorWeight as last set by getComparisonResult, or 1.0 before any first-mode
     * training.
     */
    public double getThreshold() {
        return this.priorWeight;
    }

    /**
     * Sums the lengths of the constructor's sequences; the constructor uses it to set totalLength.
     */
    public int getStateCount2() {
        int total = 0;
        for (int i = 0; i < this.sequenceCount; i++) {
            total += ((CompoundSequentialDataObject) this.sequences.get(i)).getLength();
        }
        return total;
    }
    
    /**
     * Totals the sizes of the nested lists, so every element must itself be a List; a null list
     * gives 0.
     */
    public int countMatches(final List list) {
        if (list != null) {
            int total = 0;
            for (final Object list2 : list) {
                total += ((List) list2).size();
            }
            return total;
        }
        return 0;
    }
    
    /**
     * Per sequence, adds -ln(weight × p) + 2 × ln(multiplier) × length. With weight 1, p = 1e-5,
     * multiplier 1 and length 100, that is about 11.51. With a multiplier of e, the second term
     * alone adds 200 for that length.
     */
    public double computeLogLikelihood(final List list, final HmmIF hmmIF, final double[] array, final double weight) throws PersistenceException {
        double sum = 0.0;
        for (int i = 0; i < this.sequenceCount; ++i) {
            final CompoundSequentialDataObject compoundSequentialDataObject = (CompoundSequentialDataObject) list.get(i);
            final NewHmmCalculator newHmmCalculator = (NewHmmCalculator) hmmIF.getCompatibleCalculator(compoundSequentialDataObject);
            newHmmCalculator.setDataObject(compoundSequentialDataObject);
            newHmmCalculator.setMultiplier(array[i]);
            // Any NaN from computeProbability makes the whole sum NaN.
            sum += -Math.log(weight * this.computeProbability(newHmmCalculator)) + 2.0 * Math.log(newHmmCalculator.getMultiplier()) * compoundSequentialDataObject.getLength();
        }
        return sum;
    }
    
    /**
     * Returns the probability once it lies between TINY and HUGE, adjusting the calculator's
     * multiplier in halving steps if needed; NaN if no suitable multiplier is found.
     */
    public double computeProbability(final ProbabilityCalculator probabilityCalculator) throws PersistenceException {
        // The calculator's current multiplier is tried first; the search below runs only when that
        // fails.
        double probability = probabilityCalculator.getProbability();
        if (AbstractHmmTrainer.TINY < probability && probability < AbstractHmmTrainer.HUGE) {
            return probability;
        }
        // The search adjusts the exponent of the multiplier: it starts at exp(10) with a step of
        // 1, and gives up outside the range -10 to 20.
        double exponent = 10.0;
        double step = 1.0;
        boolean halving = false;
        int direction = 0;
        while (true) {
            probabilityCalculator.setMultiplier(Math.exp(exponent));
            probability = probabilityCalculator.getProbability();
            if (AbstractHmmTrainer.TINY < probability && probability < AbstractHmmTrainer.HUGE) {
                return probability;
            }
            // A probability that is too small (at or below TINY) raises the exponent, and one that
            // is too large lowers it. A NaN probability fails this test and is treated as too
            // large.
            if (probability < AbstractHmmTrainer.HUGE) {
                exponent += step;
                if (direction == -1) {
                    halving = true;
                }
                direction = 1;
            } else {
                exponent -= step;
                if (direction == 1) {
                    halving = true;
                }
                direction = -1;
            }
            // once the search has changed direction, the step is halved every round
            if (halving) {
                step /= 2.0;
                // The step falls below 0.001 after ten halvings (1/1024), so at most about ten
                // further rounds follow the first reversal.
                if (step < AbstractHmmTrainer.EPSILON) {
                    return Double.NaN;
                }
            }
            if (exponent < -10.0 || exponent > 20.0) {
                return Double.NaN;
            }
        }
    }
    
   
    /**
     * Slides a window over each sequence's first channel and encodes each window as a
     * base-(alphabetSize + 1) number. With window 3 and residues 2, 0, 3, the index is (2 × 5 + 0)
     * × 5 + 3 = 53. Each index is then passed to accumulateCounts.
     */
    public void buildCountTable(final int windowSize, final String s) throws PersistenceException {
        if (this.alphabetSize == 4) {
            if (windowSize <= 8) {
                this.windowSize = windowSize;
            } else {
                this.windowSize = 8;
            }
        } else if (this.alphabetSize == 20) {
            if (windowSize <= 4) {
                this.windowSize = windowSize;
            } else {
                this.windowSize = 4;
            }
        }
        // For example, 21^4 = 194481 words for a 20-letter alphabet with window 4.
        this.combinationCount = 1;
        for (int i = 0; i < this.windowSize; i++) {
            this.combinationCount *= this.alphabetSize + 1;
        }
        this.counts = new byte[this.combinationCount];
        for (int i = 0; i < this.sequenceCount; ++i) {
            Sequence sequence = ((SequenceDataObject) ((CompoundSequentialDataObject) this.sequences.get(i)).getDataObject(0)).getSequence();
            final int length = sequence.getLength();
            // Fresh per sequence. In the first mode it marks words already counted, so a word and
            // its neighbours grow by at most one sweep per sequence rather than one per
            // occurrence.
            final boolean[] canUseAsBestGuess = new boolean[this.combinationCount];
            for (int start = 0; start <= length - this.windowSize; start++) {
                // word index in base (alphabetSize + 1); unknown residues map to alphabetSize
                int index = 0;
                int residues = 0;
                for (int position = start; position < start + this.windowSize; position++) {
                    index *= this.alphabetSize + 1;
                    final byte residueIndexAt = sequence.getResidueIndexAt(position);
                    // Residue indices at or above alphabetSize all map to the extra digit
                    // alphabetSize.
                    if (residueIndexAt < this.alphabetSize) {
                        index += residueIndexAt;
                        residues++;
                    } else {
                        index += this.alphabetSize;
                        residues++;
                    }
                    // Both branches count the position, so this holds only at the window's last
                    // position, and accumulateCounts runs once per window with the complete index.
                    if (residues >= this.windowSize) {
                        // This passes the caller's requested window size, not the clamped field,
                        // and accumulateCounts uses it for its marking threshold.
                        this.accumulateCounts(index, canUseAsBestGuess, s, windowSize);
                    }
                }
            }
        }
    }
    
    /**
     * Counts the given word and every word that differs from it in one position.
     */
    public void accumulateCounts(final int index, final boolean[] array, final String s, final int requestedWindowSize) {
        // Only the first mode marks words; in other modes every window is counted.
        if (array[index]) {
            return;
        }
        if (s == AbstractHmmTrainer.lookupStrings[0]) {
            array[index] = true;
        }
        int remaining = index;
        int weight = 1;
        // Digits are read from least significant upward, and weight equals (alphabetSize +
        // 1)^position.
        for (int position = 0; position < this.windowSize; ++position) {
            final int digit = remaining % (this.alphabetSize + 1);
            remaining /= this.alphabetSize + 1;
            for (int i = 0; i < this.alphabetSize + 1; ++i) {
                // This replaces the digit at this position with i, including the gap digit. When i
                // equals the digit, j is the word itself, so the word gains one count per
                // position. For example, with 4 letters and window 2, index 7 (digits 1, 2)
                // touches 5 to 9 and then 2, 7, 12, 17 and 22, so 7 gains 2.
                final int j = index - digit * weight + i * weight;
                // Neighbours are marked only for requested windows of 7 or less. With longer
                // windows, the same neighbour can be counted again from another window of the same
                // sequence.
                if (s == AbstractHmmTrainer.lookupStrings[0] && requestedWindowSize <= 7) {
                    array[j] = true;
                }
                // The counts saturate at 127 so the byte never wraps negative.
                if (this.counts[j] < 127) {
                    this.counts[j] = (byte) (this.counts[j] + 1);
                }
            }
            weight *= this.alphabetSize + 1;
        }
    }
   
    /**
     * Keeps the top 10 words, or the top 4 when the length range spans more than 5, then builds
     * models for each length from minLength to maxLength. Models are created for every placement
     * of each word; for example, 10 words, window 8 and lengths 8 to 10 give 10 × (1 + 2 + 3) = 60
     * models.
     */
    public List findTopCandidates(final int minLength, final int maxLength, final String s) throws PersistenceException {
        int candidateCount = 10;
        if (maxLength - minLength > 5) {
            candidateCount = 4;
        }
        // most frequent gap-free words, kept sorted by descending count
        final List list = new ArrayList();
        // Words containing the unknown digit are skipped, so every candidate consists of real
        // residues.
        for (int i = 0; i < this.combinationCount; ++i) {
            if (this.containsGap(i)) {
                continue;
            }
            // The count is negated so that an ascending sort lists the most frequent words first;
            // the word index goes in the second field.
            final DoubleInt doubleInt = new DoubleInt(-this.counts[i], i);
            // Converts binarySearch's negative "not found" result into the position that keeps the
            // list sorted.
            final int insertionPoint = -(Collections.binarySearch(list, doubleInt) + 1);
            if (insertionPoint < candidateCount) {
                list.add(insertionPoint, doubleInt);
                // Trimming keeps the list at no more than candidateCount entries.
                if (list.size() > candidateCount) {
                    list.remove(candidateCount);
                }
            }
        }
        final List list2 = new ArrayList();
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            final DoubleInt doubleInt2 = (DoubleInt) iterator.next();
            for (int j = minLength; j <= maxLength; ++j) {
                // Uses the word index stored in the second field of the DoubleInt.
                final List models = this.buildModels(j, doubleInt2.n2, this.windowSize, s);
                for (int k = 0; k < models.size(); ++k) {
                    list2.add(models.get(k));
                }
            }
        }
        return list2;
    }
    
    /**
     * Returns true if any of the windowSize digits equals alphabetSize, the digit buildCountTable
     * uses for unknown residues.
     */
    private boolean containsGap(int index) {
        for (int i = 0; i < this.windowSize; ++i) {
            if (index % (this.alphabetSize + 1) >= this.alphabetSize) {
                return true;
            }
            index /= this.alphabetSize + 1;
        }
        return false;
    }
    
    /**
     * Builds candidate models of the given length, either from a word index or, when the
     * index is Integer.MIN_VALUE, from every window of every sequence.
     */
    public List buildModels(final int length, final int wordIndex, final int wordLength, final String anObject) throws PersistenceException {
        final List list = new ArrayList();
        if (wordIndex != Integer.MIN_VALUE) {
            // Each j places the word at a different offset inside a chain of the given length; the
            // positions outside the word use the uniform unknown emission.
            for (int j = 0; j <= length - wordLength; ++j) {
                final NewHmmState[] array = new NewHmmState[length];
                double backgroundProbability = 1.0;
                int remaining = wordIndex;
                for (int k = 0; k < length; k++) {
                    int residue;
                    if (k >= j && k < j + wordLength) {
                        // Both branches yield remaining % (alphabetSize + 1), taking digits from
                        // least significant first.
                        if (remaining < this.alphabetSize + 1) {
                            residue = (byte) remaining;
                            remaining /= this.alphabetSize + 1;
                        } else {
                            residue = (byte) (remaining % (this.alphabetSize + 1));
                            remaining /= this.alphabetSize + 1;
                        }
                    } else {
                        residue = this.alphabetSize;
                    }
                    if (residue < this.alphabetSize) {
                        backgroundProbability *= this.backgroundFrequencies[residue];
                    } else if (residue == this.alphabetSize) {
                        backgroundProbability *= 1.0 / this.alphabetSize;
                    }
                    // Filling from the end reverses the least-significant-first digit order, so
                    // the word reads left to right. For example, with length 5, word length 3 and
                    // j = 0, the word occupies positions 2 to 4.
                    array[length - 1 - k] = this.createMatchState(residue);
                }

                if (anObject == AbstractHmmTrainer.lookupStrings[0]) {
                    // The background loop's continue probability is (L − N·len) / (L − N·len +
                    // 2N): non-pattern positions over those positions plus two loop exits per
                    // sequence. With N = 10, L = 1000 and len = 8, that is 920 / 940 ≈ 0.979.
                    final NewHmm scaledHmm = this.createScaledHmm((double) (this.totalLength - this.sequenceCount * length) / (2 * this.sequenceCount - length * this.sequenceCount + this.totalLength));
                    // Layout: null start, locked background loop, match chain, locked background
                    // loop, null end, joined linearly with probability 1.
                    final NewHmmState[] states2 = new NewHmmState[5];
                    states2[0] = new NewHmmState(new NullModel());
                    states2[1] = new NewHmmState(scaledHmm);
                    states2[1].setExpMaxLocked(true);
                    states2[2] = new NewHmmState(this.getModelDescription(array));
                    states2[3] = new NewHmmState(scaledHmm);
                    states2[3].setExpMaxLocked(true);
                    states2[4] = new NewHmmState(new NullModel());
                    final HmmTransition[] array5 = new HmmTransition[4];
                    array5[0] = new HmmTransition(0, 1, 1.0);
                    array5[1] = new HmmTransition(1, 2, 1.0);
                    array5[2] = new HmmTransition(2, 3, 1.0);
                    array5[3] = new HmmTransition(3, 4, 1.0);
                    list.add(new NewHmm(states2, array5, 0, states2.length - 1));
                } else if (anObject == AbstractHmmTrainer.lookupStrings[1]) {
                    // Layout: state 1 is a null hub. From the hub the model goes to background
                    // state 2 with 0.98, to the match chain with a locked probability, or to the
                    // end with 0.01; states 2 and 3 both return to the hub.
                    final NewHmmState[] states = new NewHmmState[5];
                    final double exitTransition = 0.01;
                    final double backgroundTransition = 0.98;
                    states[0] = new NewHmmState(new NullModel());
                    states[1] = new NewHmmState(new NullModel());
                    states[2] = this.getInitialState();
                    states[2].setExpMaxLocked(true);
                    states[3] = new NewHmmState(this.getModelDescription(array));
                    states[4] = new NewHmmState(new NullModel());
                    final HmmTransition[] array3 = new HmmTransition[6];
                    array3[0] = new HmmTransition(0, 1, 1.0);
                    array3[1] = new HmmTransition(2, 1, 1.0);
                    array3[2] = new HmmTransition(3, 1, 1.0);
                    array3[3] = new HmmTransition(1, 2, backgroundTransition);
                    // The locked probability is 1.96^len × background probability of the word. For
                    // 8 positions with uniform background over 4 letters, this is 217.8 × 0.25^8 ≈
                    // 0.0033.
                    array3[4] = new HmmTransition(1, 3, Math.pow(backgroundTransition * 2.0, length) * backgroundProbability);
                    array3[4].setExpMaxLocked(true);
                    array3[5] = new HmmTransition(1, 4, exitTransition);
                    list.add(new NewHmm(states, array3, 0, states.length - 1));
                }
            }
            return list;
        }
        // The fallback builds one candidate from every window of the requested length in every
        // sequence, with match states taken from the actual residues.
        for (int start = 0; start < this.sequences.size(); start++) {
            for (int k = 0; k <= ((CompoundSequentialDataObject) this.sequences.get(start)).getLength() - length; k++) {
                final NewHmmState[] allStatesTest = this.createStates(length, start, k);
                double backgroundProbability = 1.0;
                final Sequence sequence = ((SequenceDataObject) ((CompoundSequentialDataObject) this.sequences.get(start)).getDataObject(0)).getSequence();
                for (int k2 = 0; k2 < allStatesTest.length; k2++) {
                    final byte index = sequence.getResidueIndexAt(k + k2);
                    // Residues outside the alphabet use the uniform 1 / alphabetSize for the
                    // background probability.
                    if (index >= this.alphabetSize) {
                        backgroundProbability *= 1.0 / this.alphabetSize;
                    } else {
                        backgroundProbability *= this.backgroundFrequencies[index];
                    }
                }
                if (anObject == AbstractHmmTrainer.lookupStrings[0]) {
                    final NewHmm scaledHmm2 = this.createScaledHmm((double) (this.totalLength - this.sequenceCount * length) / (2 * this.sequenceCount - length * this.sequenceCount + this.totalLength));
                    final NewHmmState[] states3 = new NewHmmState[5];
                    states3[0] = new NewHmmState(new NullModel());
                    states3[1] = new NewHmmState(scaledHmm2);
                    states3[1].setExpMaxLocked(true);
                    states3[2] = new NewHmmState(this.getModelDescription(allStatesTest));
                    states3[3] = new NewHmmState(scaledHmm2);
                    states3[3].setExpMaxLocked(true);
                    states3[4] = new NewHmmState(new NullModel());
                    final HmmTransition[] array4 = new HmmTransition[4];
                    array4[0] = new HmmTransition(0, 1, 1.0);
                    array4[1] = new HmmTransition(1, 2, 1.0);
                    array4[2] = new HmmTransition(2, 3, 1.0);
                    array4[3] = new HmmTransition(3, 4, 1.0);
                    list.add(new NewHmm(states3, array4, 0, states3.length - 1));
                } else if (anObject == AbstractHmmTrainer.lookupStrings[1]) {
                    final NewHmmState[] states4 = new NewHmmState[5];
                    final double exitTransition = 0.01;
                    final double backgroundTransition = 0.98;
                    states4[0] = new NewHmmState(new NullModel());
                    states4[1] = new NewHmmState(new NullModel());
                    states4[2] = this.getInitialState();
                    states4[2].setExpMaxLocked(true);
                    states4[3] = new NewHmmState(this.getModelDescription(allStatesTest));
                    states4[4] = new NewHmmState(new NullModel());
                    final HmmTransition[] array9 = new HmmTransition[6];
                    array9[0] = new HmmTransition(0, 1, 1.0);
                    array9[1] = new HmmTransition(2, 1, 1.0);
                    array9[2] = new HmmTransition(3, 1, 1.0);
                    array9[3] = new HmmTransition(1, 2, backgroundTransition);
                    array9[4] = new HmmTransition(1, 3, Math.pow(backgroundTransition * 2.0, length) * backgroundProbability);
                    array9[4].setExpMaxLocked(true);
                    array9[5] = new HmmTransition(1, 4, exitTransition);
                    list.add(new NewHmm(states4, array9, 0, states4.length - 1));
                }
            }
        }
        return list;
    }
    
    /**
     * Builds a geometric background loop: the hub emits one background residue with probability p
     * and returns, or exits with 1 − p. The expected number of residues is p / (1 − p), about 46
     * for p = 0.979.
     */
    public NewHmm createScaledHmm(final double probability) throws PersistenceException {
        final NewHmmState[] states = new NewHmmState[4];
        states[0] = new NewHmmState(new NullModel());
        states[1] = new NewHmmState(new NullModel());
        states[2] = this.getInitialState();
        states[3] = new NewHmmState(new NullModel());
        final HmmTransition[] array = new HmmTransition[4];
        array[0] = new HmmTransition(0, 1, 1.0);
        array[1] = new HmmTransition(2, 1, 1.0);
        array[2] = new HmmTransition(1, 2, probability);
        array[3] = new HmmTransition(1, 3, 1.0 - probability);
        return new NewHmm(states, array, 0, states.length - 1);
    }

    /**
     * Pairs the background frequencies with a two-valued model that puts all probability on index
     * 0. createMatchState puts all probability on index 1, so the two kinds of state differ in
     * that second component.
     */
    public NewHmmState getInitialState() throws PersistenceException {
        final double[] indicator = new double[2];
        indicator[0] = 1.0;
        indicator[1] = 0.0;
        final ProbabilityProviderModelDescription[] models = new ProbabilityProviderModelDescription[2];
        models[0] = new SingleFrequencyModel(this.backgroundFrequencies);
        models[1] = new SingleFrequencyModel(indicator);
        return new NewHmmState(new CompoundModel(models));
    }
    
    public NewHmmState createMatchState(final int n) throws PersistenceException {
        final double[] array = new double[2];
        array[0] = 0.0;
        array[1] = 1.0;
        final NewHmmState newHmmState = new NewHmmState();
        final ProbabilityProviderModelDescription[] array2 = new ProbabilityProviderModelDescription[2];
        array2[0] = this.createEmissionModel(n);
        array2[1] = new SingleFrequencyModel(array);
        return new NewHmmState(new CompoundModel(array2));
    }
    
    /**
     * The residue keeps 1 − μ(1 − b_r) and every other letter n gets μ·b_n, so the row sums to 1.
     * With μ = 0.1 and uniform 0.25, the result is 0.925 for the residue and 0.025 for each other
     * letter. Only an index equal to alphabetSize gives the uniform row.
     */
    protected ProbabilityProviderModelDescription createEmissionModel(final int residue) throws PersistenceException {
        final double[] array = new double[this.alphabetSize];
        if (residue == this.alphabetSize) {
            // unknown residue: uniform emissions
            for (int i = 0; i < this.alphabetSize; i++) {
                array[i] = 1.0 / this.alphabetSize;
            }
        } else {
            for (int n3 = 0; n3 < this.alphabetSize; ++n3) {
                if (n3 != residue) {
                    array[n3] = this.mutationRate * this.backgroundFrequencies[n3];
                } else {
                    array[n3] = 1.0 - this.mutationRate * (1.0 - this.backgroundFrequencies[n3]);
                }
            }
        }
        return new SingleFrequencyModel(array);
    }
    
    /**
     * Wraps the match states between null start and end states, joined linearly with probability
     * 1. The resulting sub-HMM therefore has two more states than match states, which
     * getComparisonResult relies on when it subtracts 2.
     */
    @Override
    public ModelDescription getModelDescription(final NewHmmState[] array) throws PersistenceException {
        final NewHmmState[] array2 = new NewHmmState[array.length + 2];
        array2[0] = new NewHmmState(new NullModel());
        array2[array.length + 1] = new NewHmmState(new NullModel());
        for (int i = 0; i < array.length; ++i) {
            array2[i + 1] = array[i];
        }
        final HmmTransition[] array3 = new HmmTransition[array2.length - 1];
        for (int k = 0; k < array2.length - 1; ++k) {
            array3[k] = new HmmTransition(k, k + 1, 1.0);
        }
        final NewHmm newHmm = new NewHmm(array2, array3, 0, array2.length - 1);
        newHmm.setName(AbstractHmmTrainer.lookupStrings[2]);
        return newHmm;
    }
    
    /**
     * Builds a background-only model whose continue probability is L / (L + N), so each sequence
     * exits once; for example, 1000 / 1010 ≈ 0.990. Its emitting state is left unlocked, so
     * training can change it.
     */
    @Override
    public NewHmm createHmm() throws PersistenceException {
        final double n2 = (double) this.totalLength / (this.sequenceCount + this.totalLength);
        final NewHmmState[] states = new NewHmmState[4];
        states[0] = new NewHmmState(new NullModel());
        states[1] = new NewHmmState(new NullModel());
        states[2] = this.getInitialState();
        states[2].setExpMaxLocked(false);
        states[3] = new NewHmmState(new NullModel());
        final HmmTransition[] array = new HmmTransition[4];
        array[0] = new HmmTransition(0, 1, 1.0);
        array[1] = new HmmTransition(2, 1, 1.0);
        array[2] = new HmmTransition(1, 2, n2);
        array[3] = new HmmTransition(1, 3, 1.0 - n2);
        return new NewHmm(states, array, 0, states.length - 1);
    }

    
    /**
     * Builds match states from the residues at offset up to offset + length − 1 of the given
     * sequence; the caller keeps offset + length within that sequence's length.
     */
    public NewHmmState[] createStates(final int length, final int sequenceIndex, final int offset) throws PersistenceException {
        final NewHmmState[] array = new NewHmmState[length];
        for (int i = 0; i < array.length; i++) {
            final byte residueIndexAt = ((SequenceDataObject) ((CompoundSequentialDataObject) this.sequences.get(sequenceIndex)).getDataObject(0)).getSequence().getResidueIndexAt(offset + i);
            array[i] = this.createMatchState(residueIndexAt);
        }
        return array;
    }
    
  
    /**
     * Computes the same total as getStateCount2, but over any list of compound data objects.
     */
    public int sumLengths(final List list) {
        int total = 0;
        for (int i = 0; i < list.size(); i++) {
            total += ((CompoundSequentialDataObject) list.get(i)).getLength();
        }
        return total;
    } 
    
    /**
     * Returns Integer.MAX_VALUE for an empty list.
     */
    protected int findMinLength(final List list) {
        int n = Integer.MAX_VALUE;
        for (final Object item : list) {
            final CompoundSequentialDataObject compoundSequentialDataObject = (CompoundSequentialDataObject) item;
            final int length = compoundSequentialDataObject.getLength();
            if (length < n) {
                n = compoundSequentialDataObject.getLength();
            }
        }
        return n;
    }
}
