/*
 * Strategy that MemePatternFinder calls to set null scores, optimize a PatternModel for up to a
 * given number of iterations, reweight sequences and give a frequency range.
 */
package com.zalvevio.progene.algorithms;

import java.util.List;

public interface ModelCalculator {

	void optimizeModel(PatternModel model, List<MemePatternFinder.SequenceInfo> sequenceInfoList, int maxIterations);
	
	void updateWeights(PatternModel model, List<MemePatternFinder.SequenceInfo> sequenceInfoList);

	void setNullScores(PatternModel model, List<MemePatternFinder.SequenceInfo> sequenceInfoList);

	double getStartFreq(int sequenceCount, int sites, int length);

	double getEndFreq(int sequenceCount, int sites, int length);

}
