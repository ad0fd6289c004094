package com.zalvevio.progene.algorithms.discovery;

import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;

import java.util.List;

/**
 * Holds a trained model together with its score
 */
public class ModelAndScore {
    /**
     * sequenceList of type CompoundSequentialDataObject
     */
    public List<CompoundSequentialDataObject> sequenceList;
    /**
     * the model
     */
    public NewHmm model;
    /**
     * patternLength
     */
    public byte patternLength;
    /**
     * noise
     */
    public double noise;
    /**
     * modelScore
     */
    public double modelScore;

    /**
     * Constructor
     * @param sequenceList
     * @param model
     * @param patternLength
     * @param noise
     * @param modelScore
     */
    public ModelAndScore(List<CompoundSequentialDataObject> sequenceList, NewHmm model, byte patternLength, double noise, double modelScore) {
        // The fields hold the arguments as given, so the list is shared with the caller rather
        // than copied. As a byte, patternLength is at most 127.
        this.sequenceList = sequenceList;
        this.model = model;
        this.patternLength = patternLength;
        this.noise = noise;
        this.modelScore = modelScore;
    }
}
