/*
 * Declares what an HMM processor offers: building an HMM, plain or with a scale factor, and
 * scoring sequence lists by log likelihood or through a ProbabilityCalculator. It also wraps
 * results in a ModelBase, either for one sequence set or for a training-versus-test comparison
 * against a pattern. The rest are accessors: a model description for a state array, an initial
 * state, a state count, matches over a list, and score, label, threshold and scale.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmmState;
import com.zalvevio.api.clc.algorithms.newhmm.models.ModelDescription;
import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.ProbabilityCalculator;

import java.util.List;

public interface HmmProcessor
{

    ModelBase getSequenceResult(List sequences, int maxPatterns) throws PersistenceException;
    
    ModelBase getComparisonResult(List trainingSequences, List testSequences, String pattern) throws PersistenceException, NumberFormatException;

	double computeLogLikelihood(List sequences, HmmIF temp, double[] multiplierArrayList, double likelihoodThreshold) throws PersistenceException;

	NewHmm createHmm() throws PersistenceException;
	
	NewHmm createScaledHmm(double scaleFactor) throws PersistenceException;

	ModelDescription getModelDescription(NewHmmState[] v) throws PersistenceException;

    public NewHmmState getInitialState() throws PersistenceException;
    
	double computeProbability(ProbabilityCalculator calc) throws PersistenceException;

    public int getStateCount2();
    
    public int countMatches(List seqList) ;
    
	void setScale(double sf);
	
	double getScore();
	
	String getLabel();
	
	double getThreshold();
}
