/*
 * Runs pattern discovery over a list of sequences and turns the best hit into a pattern HMM that
 * becomes the algorithm's output. Callers set the inputs, sequences, alphabet, weights,
 * pseudocount, occurrence threshold and default output through setters before calling calculate.
 * calculate picks a search based on whether there is exactly one input object, runs it, records
 * the state count and stores a PatternHmmObject in results. Pattern length, maximum length and
 * accuracy index are saved to and loaded from a HashMap under the keys in settingKeys.
 * getResultObjects hands back the discovered model, an empty array after a failed search, or the
 * default output when calculate never created a results list.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.base.util.iterator.MovableSequenceIterator;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.datatypes.hmm.PatternHmmObject;
import com.zalvevio.api.free.algorithms.framework.AbstractAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.progene.algorithms.AlternateBoundedScoreSearch;
import com.zalvevio.progene.algorithms.BoundedScoreSearch;
import com.zalvevio.progene.algorithms.HmmProcessor;
import com.zalvevio.progene.algorithms.HmmResult;
import com.zalvevio.progene.algorithms.PatternHmmBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PatternDiscoveryAlgorithm2
extends AbstractAlgorithm {
    /**
     * Stays null until calculate runs with at least one input, then becomes an empty list that
     * gains at most one model.
     */
    private List results;
    private ClcObject defaultOutput;
    private ClcObject[] inputObjects;
    private double[] weights;
    private List sequences;
    private Alphabet alphabet;
    private int patternLength;
    private int maxLength;
    /**
     * Index 0 to 3 that getAccuracyValue maps to a percentage; any other value maps to 0.
     */
    private int accuracyIndex;
    /**
     * Passed to getSequenceResult as the occurrence threshold for the search.
     */
    private int occurrenceThreshold;
    private int pseudoCount;
    /**
     * Submodel state count minus two, written by calculate and read through getStateCount3.
     */
    private int stateCount;
    /**
     * Last search result; getScore reports 0.0 while it is null.
     */
    private HmmResult result = null;
    /**
     * Keys for the three saved settings: index 1 holds pattern length, 2 maximum length and 0 the
     * accuracy index.
     */
    private static final String[] settingKeys;


    /**
     * Stores each setting as an Integer so that loadSettings can cast it back.
     */
    public void saveSettings(HashMap hashMap) {
        hashMap.put(settingKeys[1], new Integer(this.patternLength));
        hashMap.put(settingKeys[2], new Integer(this.maxLength));
        hashMap.put(settingKeys[0], new Integer(this.accuracyIndex));
    }

    /**
     * A null map returns without changes, and a missing key leaves its field as it was, so a
     * partial map only overrides what it holds.
     */
    public void loadSettings(Serializable serializable) {
        boolean flag = PatternDiscoveryPanel.flagSet;
        HashMap hashMap = (HashMap)serializable;
        Object value = hashMap;
        if (!flag) {
            if (value == null) {
                return;
            }
            value = hashMap.get(settingKeys[1]);
        }
        Integer setting = (Integer)value;
        if (!flag) {
            if (setting != null) {
                this.patternLength = setting;
            }
            setting = (Integer)hashMap.get(settingKeys[2]);
        }
        if (!flag) {
            if (setting != null) {
                this.maxLength = setting;
            }
            setting = (Integer)hashMap.get(settingKeys[0]);
        }
        if (setting != null) {
            this.accuracyIndex = setting;
        }
    }

    /**
     * Index 0 corresponds to an accuracy of 1 percent.
     */
    public void setToDefault() {
        this.patternLength = 4;
        this.maxLength = 9;
        this.accuracyIndex = 0;
    }

    public void calculate() throws PersistenceException {
        // Returning here leaves results null, so getResultObjects falls back to the default
        // output.
        if (!PatternDiscoveryPanel.flagSet && this.getInputObjects().length == 0) {
            return;
        }
        boolean singleInput = this.getInputObjects().length == 1;
        // The percentage becomes a fraction, e.g. index 2 gives 5 and then 0.05; the same
        // sequences, alphabet, lengths and weights go to either search class.
        HmmProcessor hmmProcessor = singleInput ? new AlternateBoundedScoreSearch(this.sequences, this.alphabet, this.patternLength, this.maxLength, (double)this.getAccuracyValue() / 100.0, this.weights) : new BoundedScoreSearch(this.sequences, this.alphabet, this.patternLength, this.maxLength, (double)this.getAccuracyValue() / 100.0, this.weights);
        ((AbstractProgressMeasurable)hmmProcessor).setProgressMeasurer(this.progressMeasurer);
        // Reset before the search so that a failed run yields an empty list rather than a stale
        // model or the default output.
        this.results = new ArrayList();
        this.result = hmmProcessor.getSequenceResult(this.sequences, this.occurrenceThreshold);
        // No hit means no model; results stays empty and stateCount keeps its old value.
        if (this.result == null) {
            return;
        }
        HmmIF hmmIF = new PatternHmmObject(this.result.model).getHmm();
        NewHmm model;
        if (singleInput) {
            // With a single input the submodel is read from state 3, and the count leaves out two
            // of its states, e.g. 12 states give a stateCount of 10.
            NewHmm stateModel = (NewHmm)hmmIF.getState(3).getModel();
            this.stateCount = stateModel.getStateCount() - 2;
            // The model found by the search is used unchanged.
            model = this.result.model;
        } else {
            // With several inputs the submodel sits at state 2 and the final model is rebuilt over
            // all sequences using the weights and pseudocount.
            NewHmm stateModel = (NewHmm)hmmIF.getState(2).getModel();
            this.stateCount = stateModel.getStateCount() - 2;
            PatternHmmBuilder patternHmmBuilder = new PatternHmmBuilder(hmmIF);
            patternHmmBuilder.setWeights(this.weights);
            patternHmmBuilder.setPseudoCount(this.pseudoCount);
            model = patternHmmBuilder.build(this.sequences, this.stateCount, stateModel);
        }
        this.results.add(new PatternHmmObject(model));
    }

    /**
     * Returns 0.0 until a calculate call has produced a result.
     */
    public double getScore() {
        boolean flag = PatternDiscoveryPanel.flagSet;
        HmmResult hmmResult = this.result;
        if (!flag) {
            if (hmmResult == null) {
                return 0.0;
            }
            hmmResult = this.result;
        }
        return hmmResult.score;
    }

    public int getPatternLength() {
        return this.patternLength;
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public int getAccuracyIndex() {
        return this.accuracyIndex;
    }

    // Maps the accuracy index 0..3 to the percentages 1, 2, 5 and 10.
    public int getAccuracyValue() {
        boolean flag = PatternDiscoveryPanel.flagSet;
        int n = this.accuracyIndex;
        if (!flag) {
            if (n == 0) {
                return 1;
            }
            n = this.accuracyIndex;
        }
        int index = 1;
        if (!flag) {
            if (n == index) {
                return 2;
            }
            n = this.accuracyIndex;
            index = 2;
        }
        if (!flag) {
            if (n == index) {
                return 5;
            }
            n = this.accuracyIndex;
            if (flag) {
                return n;
            }
            index = 3;
        }
        if (n == index) {
            return 10;
        }
        // An index outside 0 to 3 yields 0, which calculate would pass to the search as an
        // accuracy of 0.0.
        return 0;
    }

    // Rejects lengths that are not positive or longer than the longest input sequence.
    public boolean setPatternLength(int n) {
        int longest;
        boolean flag = PatternDiscoveryPanel.flagSet;
        if (!flag) {
            if (n <= 0) {
                return false;
            }
            longest = this.findMaxLength(this.getInputObjects());
        } else {
            longest = n;
        }
        if (!flag) {
            // A longest length of 0 skips the upper bound; with inputs of lengths 30 and 50, n =
            // 60 is refused and n = 50 is accepted.
            if (longest > 0 && longest < n) {
                return false;
            }
            this.patternLength = n;
            return true;
        }
        return false;
    }

    /**
     * Refuses a maximum below the current pattern length, so the pattern length must be set first;
     * e.g. with a pattern length of 4, 3 is refused and 9 is stored and returns true.
     */
    public boolean setMaxLength(int n) {
        boolean flag = PatternDiscoveryPanel.flagSet;
        int length = this.patternLength;
        if (!flag) {
            if (length > n) {
                return false;
            }
            this.maxLength = n;
            length = 1;
        }
        return (length & 1) != 0;
    }

    public void setAlphabet(Alphabet alphabet) {
        this.alphabet = alphabet;
    }

    public void setAccuracyIndex(int n) {
        this.accuracyIndex = n;
    }

    /**
     * Returns the longest sequence length among the objects, looking inside each SequenceList; an
     * empty array gives 0, and every element must be a SequenceList or a Sequence or the cast
     * throws ClassCastException.
     */
    public int findMaxLength(ClcObject[] objects) {
        boolean flag = PatternDiscoveryPanel.flagSet;
        int longest = 0;
        int index = 0;
        while (index < objects.length) {
            boolean isList = objects[index] instanceof SequenceList;
            if (flag) {
                return isList ? 1 : 0;
            }
            if (isList) {
                MovableSequenceIterator movableSequenceIterator = ((SequenceList)objects[index]).getSequenceIterator();
                while (movableSequenceIterator.hasNext()) {
                    int length = movableSequenceIterator.next().getLength();
                    if (length > longest) {
                        longest = length;
                    }
                }
                ++index;
                continue;
            }
            int length = ((Sequence)objects[index]).getLength();
            if (length > longest) {
                longest = length;
            }
            ++index;
        }
        return longest;
    }

    protected ClcObject[] getResultObjects() {
        boolean flag = PatternDiscoveryPanel.flagSet;
        List list = this.results;
        if (!flag) {
            if (list == null) {
                // results is null only before calculate has run with inputs.
                return new ClcObject[]{this.defaultOutput};
            }
            list = this.results;
        }
        return (ClcObject[])list.toArray(new ClcObject[0]);
    }

    public void cleanup() {
    }

    /**
     * The same list feeds the search and, with several inputs, PatternHmmBuilder.
     */
    public void setSequences(List list) {
        this.sequences = list;
    }

    public void setOccurrenceThreshold(int n) {
        this.occurrenceThreshold = n;
    }

    public void setInputObjects(ClcObject[] objects) {
        this.inputObjects = objects;
    }

    public ClcObject[] getInputObjects() {
        return this.inputObjects;
    }

    /**
     * Weights go to the search and, with several inputs, to PatternHmmBuilder as well.
     */
    public void setWeights(double[] weights) {
        this.weights = weights;
    }

    /**
     * Used only when several inputs make calculate rebuild the model.
     */
    public void setPseudoCount(int n) {
        this.pseudoCount = n;
    }

    public void setDefaultOutput(ClcObject clcObject) {
        this.defaultOutput = clcObject;
    }

    /**
     * Holds the value from the last successful calculate, or 0 before one.
     */
    public int getStateCount3() {
        return this.stateCount;
    }

    static {
        // decode the obfuscated setting keys
        String[] keys = new String[3];
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0: {
                    mask = 0x69;
                    break;
                }
                case 1: {
                    mask = 2;
                    break;
                }
                case 2: {
                    mask = 0x5A;
                    break;
                }
                case 3: {
                    mask = 0x6F;
                    break;
                }
                default: {
                    mask = 0x48;
                }
            }
            chars[index] = (char)(chars[index] ^ mask);
            ++index;
        } while (index < length);
        keys[0] = new String(chars).intern();
        chars = "".toCharArray();
        length = chars.length;
        index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0: {
                    mask = 0x69;
                    break;
                }
                case 1: {
                    mask = 2;
                    break;
                }
                case 2: {
                    mask = 0x5A;
                    break;
                }
                case 3: {
                    mask = 0x6F;
                    break;
                }
                default: {
                    mask = 0x48;
                }
            }
            chars[index] = (char)(chars[index] ^ mask);
            ++index;
        } while (index < length);
        keys[1] = new String(chars).intern();
        chars = "".toCharArray();
        length = chars.length;
        index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0: {
                    mask = 0x69;
                    break;
                }
                case 1: {
                    mask = 2;
                    break;
                }
                case 2: {
                    mask = 0x5A;
                    break;
                }
                case 3: {
                    mask = 0x6F;
                    break;
                }
                default: {
                    mask = 0x48;
                }
            }
            chars[index] = (char)(chars[index] ^ mask);
            ++index;
        } while (index < length);
        keys[2] = new String(chars).intern();
        // Key order matches saveSettings and loadSettings; changing it would make stored settings
        // load into the wrong fields.
        settingKeys = keys;
    }
}
