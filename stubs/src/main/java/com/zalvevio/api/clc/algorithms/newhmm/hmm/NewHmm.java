// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.hmm;

import com.zalvevio.api.clc.algorithms.newhmm.dataobject.GraphDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.models.ModelDescription;
import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.HmmCalculator;
import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.NewHmmCalculator;
import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.ProbabilityCalculator;

/** A hierarchical HMM: a state's model may itself be a NewHmm, entered at its start state and left at its end state. */
public class NewHmm extends ModelDescription implements HmmIF {
    private final NewHmmState[] states;
    private final HmmTransition[] transitions;
    private final int startState;
    private final int endState;

    public NewHmm(NewHmmState[] states, HmmTransition[] transitions, int startState, int endState) {
        this.states = states;
        this.transitions = transitions;
        this.startState = startState;
        this.endState = endState;
    }

    @Override
    public ProbabilityCalculator getCompatibleCalculator(Object dataObject) {
        if (dataObject instanceof GraphDataObject) {
            return new HmmCalculator(this);
        }
        return new NewHmmCalculator(this);
    }

    @Override
    public NewHmmState getState(int index) {
        return states[index];
    }

    @Override
    public int getStateCount() {
        return states.length;
    }

    @Override
    public HmmTransition getTransition(int index) {
        return transitions[index];
    }

    @Override
    public int getTransitionCount() {
        return transitions.length;
    }

    public NewHmmState[] getStates() {
        return states;
    }

    public HmmTransition[] getTransitions() {
        return transitions;
    }

    public int getStartState() {
        return startState;
    }

    public int getEndState() {
        return endState;
    }
}
