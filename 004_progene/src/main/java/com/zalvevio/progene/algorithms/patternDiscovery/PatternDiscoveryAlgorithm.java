/*
 * Runs a motif search over sequence data and hands back the resulting pattern HMMs. Width, search
 * radius and scoring mode are the persisted settings, written to and read from a State. The inputs
 * are set before calculate: sequence objects, compound sequences, alphabet, weights, minimum
 * count, refinement steps and fallback. calculate picks a single- or multi-sequence motif finder
 * by the number of sequence objects and turns the scoring mode into a sampling fraction. When
 * there is more than one object, it refines the found HMM before storing it. getResults returns
 * the stored HMMs, or the fallback object when calculate never built a result list.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.util.iterator.MovableSequenceIterator;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.datatypes.hmm.PatternHmmObject;
import com.zalvevio.api.free.algorithms.framework.AbstractAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.progene.algorithms.MotifFinderBase;
import com.zalvevio.progene.algorithms.MotifSearchResult;
import com.zalvevio.progene.algorithms.HmmRefiner;
import com.zalvevio.progene.algorithms.MultiSequenceMotifFinder;
import com.zalvevio.progene.algorithms.SingleSequenceMotifFinder;

import java.util.ArrayList;
import java.util.List;

public class PatternDiscoveryAlgorithm extends AbstractAlgorithm
{
    private ClcObject[] sequenceObjects;
    private int width;
    private int searchRadius;
    private Alphabet alphabet;
    private int scoringMode;
    private MotifSearchResult searchResult = null;
    private double[] weights;
    private List<CompoundSequentialDataObject> compoundSequences;
    private List<PatternHmmObject> hmmResults;
    private ClcObject fallbackObject;
    private int minCount;
    private int refinementSteps;
    private int motifLength;
    /**
     * Keys for the persisted settings: index 0 holds the scoring mode, 1 the width and 2 the
     * search radius.
     */
    private static final String[] stateKeys;
    
    public void writeState(final State state) {
        state.put(PatternDiscoveryAlgorithm.stateKeys[1], this.width);
        state.put(PatternDiscoveryAlgorithm.stateKeys[2], this.searchRadius);
        state.put(PatternDiscoveryAlgorithm.stateKeys[0], this.scoringMode);
    }
    
    /**
     * Each key falls back to the current field value, so a key missing from the state leaves that
     * setting unchanged; calling setToDefault first makes missing keys read as the defaults.
     */
    public void readState(final State state) {
        this.width = (int)state.get(PatternDiscoveryAlgorithm.stateKeys[1], Integer.class, Integer.valueOf(this.width));
        this.searchRadius = (int)state.get(PatternDiscoveryAlgorithm.stateKeys[2], Integer.class, Integer.valueOf(this.searchRadius));
        this.scoringMode = (int)state.get(PatternDiscoveryAlgorithm.stateKeys[0], Integer.class, Integer.valueOf(this.scoringMode));
    }
    
    /**
     * Assigns directly, without the checks in setWidth and setSearchRadius; the values still pass
     * them, since 9 is not below 4. Mode 0 gives a sample count of 1, so the fraction is 0.01.
     */
    public void setToDefault() {
        this.width = 4;
        this.searchRadius = 9;
        this.scoringMode = 0;
    }
    
    /**
     * The search reads compound sequences, alphabet, width, radius, weights and minimum count, so
     * these must be set before this call.
     */
    @Override
    public void calculate() throws PersistenceException, NumberFormatException, AlgorithmException {
        final boolean debugMode = DebugFlags.debugMode;
        MotifFinderBase motifFinderBase = null;
        // One marks the single-object path; it is cleared for several objects and decides which
        // sub-model of the HMM is read below.
        int n = 1;
        int length = this.getSequenceObjects().length;
        if (!debugMode) {
            // With no input the method returns before the result list is created, so getResults
            // gives the fallback object.
            if (length == 0) {
                return;
            }
            length = this.getSequenceObjects().length;
        }
        // A single object may itself be a sequence list, because the choice counts objects, not
        // sequences. The fraction is the sample count over 100: scoring mode 2 gives 5, so 0.05.
        if (length == 1) {
            motifFinderBase = new SingleSequenceMotifFinder(this.compoundSequences, this.alphabet, this.width, this.searchRadius, this.getSampleCount() / 100.0, this.weights);
        }
        else {
            motifFinderBase = new MultiSequenceMotifFinder(this.compoundSequences, this.alphabet, this.width, this.searchRadius, this.getSampleCount() / 100.0, this.weights);
            n = 0;
        }
        ((AbstractProgressMeasurable)motifFinderBase).setProgressMeasurer(this.progressMeasurer);
        // Created before the search, so from here on getResults returns this list rather than the
        // fallback, and the list is empty if no motif is found.
        this.hmmResults = new ArrayList<PatternHmmObject>();
        this.searchResult = motifFinderBase.findMotifs(this.compoundSequences, this.minCount);
        if (!debugMode && this.searchResult == null) {
            return;
        }
        // Without an HMM, motifLength keeps its earlier value and no result is added.
        if (this.searchResult.hmm == null) {
            return;
        }
        final HmmIF hmm = new PatternHmmObject(this.searchResult.hmm).getHmm();
        NewHmm newHmm;
        if (n != 0) {
            // a single input sequence: the found HMM is used as it is
            final NewHmm hmm2 = (NewHmm)hmm.getState(3).getModel();
            // The motif length is the sub-model's state count minus two; a sub-model with 10
            // states gives a motif length of 8.
            this.motifLength = hmm2.getStateCount() - 2;
            newHmm = this.searchResult.hmm;
        }
        else {
            // With several objects the sub-model is read from state 2 instead of 3. It is then
            // refined with the same weights over the configured number of refinement steps.
            final NewHmm hmm3 = (NewHmm)hmm.getState(2).getModel();
            this.motifLength = hmm3.getStateCount() - 2;
            final HmmRefiner hmmRefiner = new HmmRefiner(hmm);
            hmmRefiner.setWeights(this.weights);
            hmmRefiner.setRefinementSteps(this.refinementSteps);
            newHmm = hmmRefiner.refine(this.compoundSequences, this.motifLength, hmm3);
        }
        this.hmmResults.add(new PatternHmmObject(newHmm));
    }
    
    /**
     * Returns 0.0 before calculate has run or when the finder gave no result.
     */
    public double getScore() {
        if (DebugFlags.debugMode || this.searchResult != null) {
            return this.searchResult.score;
        }
        return 0.0;
    }
    
    public int getWidth() {
        return this.width;
    }
    
    public int getSearchRadius() {
        return this.searchRadius;
    }
    
    public int getScoringMode() {
        return this.scoringMode;
    }
    
    // maps the scoring mode to a percentage (1, 2, 5 or 10)
    public int getSampleCount() {
        // Modes other than 0 to 3 fall through to 0, which hands the finders a fraction of 0.0.
        final boolean debugMode = DebugFlags.debugMode;
        if (!debugMode) {
            if (this.scoringMode == 0) {
                return 1;
            }
            if (!debugMode) {
                if (this.scoringMode == 1) {
                    return 2;
                }
                if (!debugMode) {
                    if (this.scoringMode == 2) {
                        return 5;
                    }
                    if (!debugMode && this.scoringMode == 3) {
                        return 10;
                    }
                }
            }
        }
        if (debugMode && this.scoringMode == 1) {
            return 10;
        }
        return 0;
    }
    
    /**
     * Rejects non-positive widths and widths longer than the longest input sequence: with a
     * longest sequence of 12, width 12 is accepted and 13 is not. The sequence objects must be set
     * first, since their lengths are scanned here.
     */
    public boolean setWidth(final int width) {
        final boolean debugMode = DebugFlags.debugMode;
        if (debugMode) {
            return false;
        }
        if (width <= 0) {
            return false;
        }
        // without any sequence length every positive width is accepted
        final int maxLength = this.computeMaxLength(this.getSequenceObjects());
        if (maxLength > 0 && maxLength < width) {
            return false;
        }
        this.width = width;
        return true;
    }
    
    /**
     * The radius must be at least the current width, so setWidth should be called first: with
     * width 4, radius 3 is rejected and 4 is accepted.
     */
    public boolean setSearchRadius(final int searchRadius) {
        if (DebugFlags.debugMode) {
            return (this.width & 1) != 0;
        }
        if (this.width > searchRadius) {
            return false;
        }
        this.searchRadius = searchRadius;
        return true;
    }
    
    public void setAlphabet(final Alphabet alphabet) {
        this.alphabet = alphabet;
    }
    
    /**
     * No range check; values outside 0 to 3 give a sample count of 0.
     */
    public void setScoringMode(final int scoringMode) {
        this.scoringMode = scoringMode;
    }
    
    /**
     * Returns the longest sequence length among the objects, looking inside each sequence list; an
     * empty array gives 0. Any object that is not a sequence list is cast to Sequence. Example: a
     * list with lengths 5 and 8 next to a sequence of length 6 gives 8.
     */
    public int computeMaxLength(final ClcObject[] array) {
        int n = 0;
        final boolean debugMode = DebugFlags.debugMode;
        if (debugMode) {
            return (array.length > 0 && array[0] instanceof SequenceList) ? 1 : 0;
        }
        int i = 0;
        while (i < array.length) {
            if (!debugMode) {
                if (array[i] instanceof SequenceList && !debugMode) {
                    final MovableSequenceIterator sequenceIterator = ((SequenceList)array[i]).getSequenceIterator();
                    while (sequenceIterator.hasNext()) {
                        final int length = sequenceIterator.next().getLength();
                        if (!debugMode && length <= n) {
                            continue;
                        }
                        n = length;
                    }
                }
                else {
                    final int length2 = ((Sequence)array[i]).getLength();
                    if (!debugMode && length2 <= n) {
                        ++i;
                        continue;
                    }
                    n = length2;
                }
                ++i;
                if (debugMode) {
                    break;
                }
                continue;
            }
            break;
        }
        return n;
    }
    
    /**
     * A null list means calculate has not reached the search, so a one-element array holding the
     * fallback object is returned. Otherwise the stored HMMs are copied into a new array.
     */
    protected ClcObject[] getResults() {
        if (!DebugFlags.debugMode && this.hmmResults == null) {
            return new ClcObject[] { this.fallbackObject };
        }
        return this.hmmResults.toArray(new ClcObject[0]);
    }
    
    @Override
    public void cleanup() {
    }
    
    /**
     * The same list goes to the motif finder's constructor, to its search and, on the
     * multi-sequence path, to the refiner.
     */
    public void setCompoundSequences(final List<CompoundSequentialDataObject> compoundSequences) {
        this.compoundSequences = compoundSequences;
    }
    
    public void setMinCount(final int minCount) {
        this.minCount = minCount;
    }
    
    public void setSequenceObjects(final ClcObject[] sequenceObjects) {
        this.sequenceObjects = sequenceObjects;
    }
    
    public ClcObject[] getSequenceObjects() {
        return this.sequenceObjects;
    }
    
    /**
     * Read both by the motif finder and by the refiner.
     */
    public void setWeights(final double[] weights) {
        this.weights = weights;
    }
    
    /**
     * Only used on the multi-sequence path of calculate.
     */
    public void setRefinementSteps(final int refinementSteps) {
        this.refinementSteps = refinementSteps;
    }
    
    public void setFallbackObject(final ClcObject fallbackObject) {
        this.fallbackObject = fallbackObject;
    }
    
    /**
     * Set by calculate only when an HMM was found; it stays 0 until such a run.
     */
    public int getMotifLength() {
        return this.motifLength;
    }
    
    // XOR-decodes the state keys, character by character
    static {
        // The keys are built in the order scoring mode, width, search radius, matching the indices
        // used by writeState and readState.
        final String[] array = new String[3];
        final char[] charArray = "".toCharArray();
        int n = 0;
        do {
            final int n3;
            switch (n % 5) {
                case 0: {
                    n3 = 12;
                    break;
                }
                case 1: {
                    n3 = 81;
                    break;
                }
                case 2: {
                    n3 = 29;
                    break;
                }
                case 3: {
                    n3 = 24;
                    break;
                }
                default: {
                    n3 = 48;
                    break;
                }
            }
            charArray[n] = (char)(charArray[n] ^ n3);
            ++n;
        } while (n < charArray.length);
        array[0] = new String(charArray).intern();
        final char[] charArray3 = "".toCharArray();
        int n6 = 0;
        do {
            final int n9;
            switch (n6 % 5) {
                case 0: {
                    n9 = 12;
                    break;
                }
                case 1: {
                    n9 = 81;
                    break;
                }
                case 2: {
                    n9 = 29;
                    break;
                }
                case 3: {
                    n9 = 24;
                    break;
                }
                default: {
                    n9 = 48;
                    break;
                }
            }
            charArray3[n6] = (char)(charArray3[n6] ^ n9);
            ++n6;
        } while (n6 < charArray3.length);
        array[1] = new String(charArray3).intern();
        final char[] charArray5 = "".toCharArray();
        int n12 = 0;
        do {
            final int n15;
            switch (n12 % 5) {
                case 0: {
                    n15 = 12;
                    break;
                }
                case 1: {
                    n15 = 81;
                    break;
                }
                case 2: {
                    n15 = 29;
                    break;
                }
                case 3: {
                    n15 = 24;
                    break;
                }
                default: {
                    n15 = 48;
                    break;
                }
            }
            charArray5[n12] = (char)(charArray5[n12] ^ n15);
            ++n12;
        } while (n12 < charArray5.length);
        array[2] = new String(charArray5).intern();
        // Assigned once when the class loads, so every instance reads and writes the same keys.
        stateKeys = array;
    }
}
