/*
 * Declares what a pattern-model calculator offers: training candidate pattern HMMs over labelled
 * sequences and returning the chosen one as a ModelAndScore, scoring models by negative
 * log-likelihood, building null and background models, and reporting a type string. In the two
 * implementations, getTrainedPatternModel collects candidate models and passes them to
 * trainAndSelectModel.
 */
package com.zalvevio.progene.algorithms.discovery;

import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmmState;
import com.zalvevio.api.clc.algorithms.newhmm.models.ModelDescription;
import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.ProbabilityCalculator;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;

import java.util.List;

public interface ModelCalculator {

    
    /**
     * Returns the trained pattern model for the given sequences.
     * @param sequences
     * @param iteration
     * @return
     * @throws java.lang.NumberFormatException
     * @throws com.zalvevio.api.free.algorithms.framework.AlgorithmException
     */
    public ModelAndScore getTrainedPatternModel(List<CompoundSequentialDataObject> sequences, int iteration) throws NumberFormatException, AlgorithmException;

    /**
     * The implementations pass their accumulated candidate list together with their own type
     * string.
     */
    public ModelAndScore trainAndSelectModel(List<CompoundSequentialDataObject> sequences, List<NewHmm> models, String pattern) throws NumberFormatException, AlgorithmException;

    public double getNegativeLogLikelihood(List<CompoundSequentialDataObject> sequences, HmmIF model, double[] frequency, double logWeight) throws AlgorithmException;

    public NewHmm getNullHypothesis();

    public NewHmm getCompoundBackgroundHmmModel(double weight);

    public ModelDescription getCompoundPatternHmmModel(NewHmmState[] states);

    public NewHmmState getBackgroundState();

    public double getProbability(ProbabilityCalculator calculator) throws AlgorithmException;

    public double getBestProb();

    public void setBestProb(double prob);

    public int getSumOfSequenceLengths();

    /**
     * Implementations return their simple class name, the strings that
     * HmmPatternFinder.findPatterns compares its type against.
     */
    public String getType();

    public double getWeight();
}
