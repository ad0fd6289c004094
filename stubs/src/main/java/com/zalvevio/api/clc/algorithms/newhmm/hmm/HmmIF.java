// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.hmm;

import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.ProbabilityCalculator;

/** A hidden Markov model: states, transitions, and a calculator for given data. */
public interface HmmIF {
    ProbabilityCalculator getCompatibleCalculator(Object dataObject);

    NewHmmState getState(int index);

    int getStateCount();

    HmmTransition getTransition(int index);

    int getTransitionCount();
}
