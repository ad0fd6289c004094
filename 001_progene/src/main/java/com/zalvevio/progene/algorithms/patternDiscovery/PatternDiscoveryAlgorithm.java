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
import com.zalvevio.progene.algorithms.HmmModelBuilder;
import com.zalvevio.progene.algorithms.MultiSequencePatternDiscovery;
import com.zalvevio.progene.algorithms.PatternDiscoveryBase;
import com.zalvevio.progene.algorithms.PatternDiscoveryResult;
import com.zalvevio.progene.algorithms.SingleSequencePatternDiscovery;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of Pattern Discovery algorithm using HMMs.
 */
public class PatternDiscoveryAlgorithm extends AbstractAlgorithm {
    private double[] backgroundFrequencies;
    private List<CompoundSequentialDataObject> sequences;
    private ClcObject[] inputObjects;    // input objects
    private Alphabet alphabet;           // alphabet
    private int windowSize;              // search window size

    private int minLength;               // min pattern length
    private int maxLength;               // max pattern length


    private PatternDiscoveryResult result = null;
    private List<PatternHmmObject> hmmObjects;
    private ClcObject seedObject;

    private int sensitivityLevel; // 0 = Fast, 1 = Intermediate, 2 = Slow, 3 = Super slow

    // Constants for serialization
    private static final String[] stateKeys;

    private int modelVariant;      // indicate the selected model variant
    private int stateCount;        // number of inner states of the found HMM


    static {
        // Decodes the state keys
        String[] s = new String[3];
        char ac1[];
        int j = (ac1 = "".toCharArray()).length;

        int i = 0;
        for (char ac[] = ac1; j > 1 ? i < j : i == 0; ++i) {
            ac[i] = (char) (ac[i] ^ "I#\fy:".toCharArray()[i % 5]);
        }
        String s2 = new String(ac1).intern();
        s[0] = s2;
        char ac3[];
        j = (ac3 = "".toCharArray()).length;
        i = 0;
        for (char ac2[] = ac3; j > 1 ? i < j : i == 0; ++i) {
            ac2[i] = (char) (ac2[i] ^ "I#\fy:".toCharArray()[i % 5]);
        }

        s2 = new String(ac3).intern();
        s[1] = s2;
        char ac5[];
        j = (ac5 = "".toCharArray()).length;
        i = 0;
        for (char ac4[] = ac5; j > 1 ? i < j : i == 0; ++i) {
            ac4[i] = (char) (ac4[i] ^ "I#\fy:".toCharArray()[i % 5]);
        }

        s2 = new String(ac5).intern();
        s[2] = s2;
        stateKeys = s;
    }


    /**
     * Save the state of this algorithm.
     */
    public void saveState(State state) {
        // save algorithm parameters
        state.put(stateKeys[2], minLength);
        state.put(stateKeys[1], maxLength);
        state.put(stateKeys[0], sensitivityLevel);
    }

    /**
     * Load the state of this algorithm.
     */
    public void loadState(State state) {
        // load algorithm parameters
        minLength = (Integer) state.get(stateKeys[2], Integer.class, minLength);
        maxLength = (Integer) state.get(stateKeys[1], Integer.class, maxLength);
        sensitivityLevel = (Integer) state.get(stateKeys[0], Integer.class, sensitivityLevel);

    }

    /**
     * Sets algorithm parameter values to their default.<p>
     *
     * Default values are:
     *
     * <li> minLength = 4;
     * <li> maxLength = 9;
     * <li> sensitivityLevel = 0;
     *
     */
    public void setToDefault() {
        this.minLength = 4;
        this.maxLength = 9;
        this.sensitivityLevel = 0;
    }


    /**
     * main work done by this algorithm
     */
    public void calculate() throws PersistenceException, NumberFormatException, AlgorithmException {
        NewHmm model = null;
        PatternDiscoveryBase pd;
        boolean singleSequence = false;

        if (getInputObjects().length == 0) {
            return;
        }

        if (getInputObjects().length == 1) {
            // Single sequence algorithm
            singleSequence = true;
            pd = new SingleSequencePatternDiscovery(sequences, alphabet, minLength, maxLength, ((getSensitivityStep()/100.0)), backgroundFrequencies);
        } else {
            // Multi sequences algorithm
            pd = new MultiSequencePatternDiscovery(sequences, alphabet, minLength, maxLength, ((getSensitivityStep()/100.0)), backgroundFrequencies);
        }
        ((AbstractProgressMeasurable) pd).setProgressMeasurer(progressMeasurer);
        hmmObjects = new ArrayList<PatternHmmObject>();
        result = pd.findPattern(sequences, windowSize);
        if (result != null && result.hmm != null) {
            PatternHmmObject hmmObject = new PatternHmmObject(result.hmm);
            HmmIF hmm = hmmObject.getHmm();
            if (singleSequence) {
                model = ((NewHmm) hmm.getState(3).getModel());
                stateCount = model.getStateCount() - 2;
                model = result.hmm;
            } else {
                model = ((NewHmm) hmm.getState(2).getModel());
                stateCount = model.getStateCount() - 2;
                HmmModelBuilder builder = new HmmModelBuilder(hmm);

                builder.setBackgroundFrequencies(backgroundFrequencies);

                builder.setModelVariant(modelVariant);

                model = builder.buildHmm(sequences, stateCount, model);
            }
            hmmObjects.add(new PatternHmmObject(model));
        }
    }


    /**
     * Returns the scaled score of the pattern relative to the background frequencies.
     * So that most significant patterns will have scores closest to zero.
     *
     * @return the scaled score
     */
    public double getScore() {
        if (result != null) {
            return result.score;
        } else {
            return 0;
        }
    }

    /**
     * Gets the minimum pattern length.
     *
     * @return the minimum pattern length
     */
    public int getMinLength() {
        return minLength;
    }

    /**
     * Gets the maximum pattern length
     *
     * @return the maximum pattern length
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Gets the sensitivity level.
     *
     * @return Sensitivity level (0=Fast, 1=Intermediate, 2=Slow, 3=Super slow)
     */
    public int getSensitivityLevel() {
        return sensitivityLevel;
    }

    /**
     * Returns the sensitivity step: (1, 2, 5, 10) for the levels Fast, Intermediate,
     * Slow, Super slow, and 0 for any other level.
     *
     */
    public int getSensitivityStep()
    {
        int returnValue = 0;
        if(sensitivityLevel == 0)            //Fast
        {
            returnValue = 1;
        }
        else if(sensitivityLevel == 1)       //Intermediate
        {
            returnValue = 2;
        }
        else if(sensitivityLevel == 2)       //Slow
        {
            returnValue = 5;
        }
        else if(sensitivityLevel == 3)       //Super Slow
        {
            returnValue = 10;
        }
        return returnValue;
    }


    /**
     * Set the minimum pattern length.
     *
     * @param minLength minimum pattern length (must be at least 1)
     * @return true if the minLength was successfully set
     */
    public boolean setMinLength(int minLength) {
        if (minLength <= 0) return false;
        int aligLen = longestSequenceLength(getInputObjects());
        if (aligLen > 0 && aligLen < minLength) return false; // minLength can not exceed the longest sequence
        this.minLength = minLength;
        return true;
    }

    /**
     * Set the maximum pattern length.
     *
     * @param maxLength maximum pattern length (must be at least minLength)
     * @return true if the maxLength was successfully set
     */
    public boolean setMaxLength(int maxLength) {
        if (this.minLength > maxLength) return false;

        this.maxLength = maxLength;
        return true;
    }

    /**
     * Set the alphabet (DNA/Protein).
     *
     * @param alphabet the alphabet
     */
    public void setAlphabet(Alphabet alphabet) {
        this.alphabet = alphabet;
    }

    /**
     * Set the sensitivity level.
     * Integer value 0=Fast, 1=Intermediate, 2=Slow, 3=Super slow
     * @param sensitivityLevel 0=Fast, 1=Intermediate, 2=Slow, 3=Super slow
     *
     */
    public void setSensitivityLevel(int sensitivityLevel) {
        this.sensitivityLevel = sensitivityLevel;
    }


    /**
     * Return the length of the longest sequence in an array.
     */
    public int longestSequenceLength(ClcObject[] seqArray) {
        int len = 0;

        for (int i = 0; i < seqArray.length; i++) {
            if (seqArray[i] instanceof SequenceList) {
                for (MovableSequenceIterator it = ((SequenceList) seqArray[i]).getSequenceIterator(); it.hasNext();) {
                    int tmpLen = it.next().getLength();
                    if (tmpLen > len)
                        len = tmpLen;
                }
            } else {
                int tmpLen = ((Sequence) seqArray[i]).getLength();
                if (tmpLen > len)
                    len = tmpLen;
            }
        }
        return len;
    }


    protected ClcObject[] getResultObjects() {
        if (hmmObjects == null) {
            return new ClcObject[]{seedObject};
        }
        return hmmObjects.toArray(new ClcObject[0]);
    }

    public void cleanup() {
    }

    public void setSequences(List<CompoundSequentialDataObject> sequences) {
        this.sequences = sequences;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public void setInputObjects(ClcObject[] inputObjects) {
        this.inputObjects = inputObjects;
    }

    public ClcObject[] getInputObjects() {
        return inputObjects;
    }

    public void setBackgroundFrequencies(double[] backgroundFrequencies) {
        this.backgroundFrequencies = backgroundFrequencies;
    }

    public void setModelVariant(int modelVariant) {
        this.modelVariant = modelVariant;
    }


    public void setSeedObject(ClcObject seedObject) {
        this.seedObject = seedObject;
    }

    /**
     * Returns the number of inner states of the last HMM generated.
     *
     */
    public int getStateCount2() {
        return stateCount;
    }
}
