package com.zalvevio.progene.algorithms.discovery;

import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;

import java.util.ArrayList;
import java.util.List;

/**
 * This class deals with the Sequences in which the pattern is present. 
 *
 */
public class PatternsInOneSequenceCalculator extends AbstractModelCalculator implements ModelCalculator {

    private int minPatternLength;
    private int maxPatternLength;
    private byte alphabetSize;
    private int wordModelNumber;
    private int exactModelNumber;
    private List<NewHmm> trainModels = null;

    /**
     * This constructor calls  the super class with the 4 values ,i.e. , the sequence list, the alphabet, the noise and the frequency.
     * and assigns the minPatternLength and maxPatternLength
     * And alphabet size is extracted from the function
     * 
     */
    public PatternsInOneSequenceCalculator(List<CompoundSequentialDataObject> sequenceList, Alphabet alphabet,
                                           int minPatternLength, int maxPatternLength, double noise, double[] frequency) {
        super(sequenceList, alphabet, noise, frequency);
        this.minPatternLength = minPatternLength;
        this.maxPatternLength = maxPatternLength;
        this.alphabetSize = alphabet.size();
    }

    /**
     * 
     * This is to get the trained model.
     * It checks whether wordModelNumber is less than exactModelNumber.
     * If true creates the models, else collects the sub models for each length.
     * @param sequences
     * @param iteration
     * @return it RETURNs the trainandselectModel to the actual trained model.
     * @throws NumberFormatException
     * @throws AlgorithmException
     */
    @Override
    public ModelAndScore getTrainedPatternModel(List<CompoundSequentialDataObject> sequences, int iteration) throws NumberFormatException, AlgorithmException {
        String type = "PatternsInOneSequenceCalculator";
        List<NewHmm> models = null;
        byte wordNumber = 10;
        // Pattern lengths are clamped to the shortest sequence, and the fields keep the clamped
        // values for later calls. A range wider than 5 then uses 4 words per length.
        int min = super.getMinimumSequenceLength(sequences);
        maxPatternLength = Math.min(maxPatternLength, min);
        if (minPatternLength > maxPatternLength) {
            minPatternLength = maxPatternLength;
        }
        if (maxPatternLength - minPatternLength > 5) {
            wordNumber = 4;
        }
        // The first call must use iteration 0, because that is where trainModels is created. The
        // counters are never reset, so they add up across iteration-0 calls.
        if (iteration == 0) {
            trainModels = new ArrayList<NewHmm>();
            super.getWordCountArray(minPatternLength, type);
            for (int i = minPatternLength; i <= maxPatternLength; i++) {
                // Windows per length are counted as total length minus sequences times length. For
                // example, 2 sequences totalling 200 at length 5 give 190.
                this.exactModelNumber += (super.getSize(sequences) - sequences.size() * i);
                // Only alphabet sizes 20 and 4 add word models. With size 4 at length 9 and 10
                // words this adds 20; lengths below 7 subtract.
                if (this.alphabetSize == 20) {
                    this.wordModelNumber += (wordNumber * (i + 1 - 4));
                    // Word counts are fetched for each length up to 4 (up to 8 for size 4),
                    // skipping minPatternLength, which is fetched above.
                    if (i <= 4 && i != minPatternLength) {
                        super.getWordCountArray(i, type);
                    }
                }
                if (this.alphabetSize == 4) {
                    this.wordModelNumber += (wordNumber * (i + 1 - 8));
                    if (i <= 8 && i != minPatternLength) {
                        super.getWordCountArray(i, type);
                    }
                }
            }
            // Models are chosen and built only on iteration 0; later iterations retrain the same
            // list.
            if (this.wordModelNumber < this.exactModelNumber) {
                models = super.createModels(minPatternLength, maxPatternLength, type);
            } else {
                models = new ArrayList<NewHmm>();
                for (int i = minPatternLength; i <= maxPatternLength; i++) {
                    models.addAll(super.getSubModels(i, Integer.MIN_VALUE, 0, type));
                }
            }
            this.trainModels.addAll(models);
        }
        return super.trainAndSelectModel(sequences, this.trainModels, type);
    }

    /**
     * This is an Override method of super class function. It RETURNS the constant String name "PatternsInOneSequenceCalculator"
     * @return String style of name
     */
    @Override
    public String getType() {
        return "PatternsInOneSequenceCalculator";
    }
}
