package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

public class HiddenMarkovDecoder
{

    /**
     * Contains the state information
     */
    private HiddenMarkovModel model = null;



    /**
     * Set the model
     */
    public void setModel(HiddenMarkovModel newModel)
    {
        model = newModel;
    }

    /**
     * Compute total likelihood (symbol probability) of a sequence.
     */
    public double computeLikelihood(Sequence sequence) throws PersistenceException
    {
        double[][] alpha = computeForwardTable(sequence);
        return computeTotalProbability(alpha);
    }
    
    /**
     * Compute total probability from forward table
     */
    private double computeTotalProbability(double[][] alpha)
    {
        int sequenceLength = alpha.length;
        int SHC = StateTransition.sharedCounter;
        int stateCount = model.getStateCount();

        double total = 0;
        for(int s=0; s<stateCount; s++) {
            /* Add contribution from this state
             */
            total += alpha[sequenceLength-1][s]*
                     model.getState(s).getWeight();
            if(SHC!=0) break;
        }

        return total;
    }

    /**
     * Compute state posterior probabilities
     */
    public double[][] computePosteriors(Sequence sequence) throws PersistenceException
    {
        int i, j;
        int SHC = StateTransition.sharedCounter;

        // Compute forward and backward variables
        double[][] alpha = computeForwardTable(sequence);
        double[][] beta = computeBackwardTable(sequence);

        // Get model size parameters
        int stateCount = model.getStateCount();
        int sequenceLength = sequence.getLength();

        // Compute total likelihood
        double totalProbability = computeTotalProbability(alpha);

        // Compute posteriors
        double[][] posteriors = new double[sequenceLength][stateCount];

        for(i=0; i<sequenceLength; i++) {
            for(j=0; j<stateCount; j++) {
                posteriors[i][j] = alpha[i][j]*beta[i][j]/totalProbability;

                if(SHC!=0) break;
                if(SHC==0)continue;
            }
            if(SHC!=0) break;
        }

        return posteriors;
    }

    /**
     * Compute expected number of transitions
     */
    public double[][] computeExpectedTransitions(Sequence sequence) throws PersistenceException
    {
        int i, t;
        int SHC = StateTransition.sharedCounter;

        // Compute forward and backward variables
        double[][] alpha = computeForwardTable(sequence);
        double[][] beta = computeBackwardTable(sequence);

        // Get model size parameters
        int transitionCount = model.getTransitionCount();
        int sequenceLength = sequence.getLength();

        // Compute total sequence likelihood
        double totalProbability = computeTotalProbability(alpha);

        // Compute expected transition counts
        double[][] transitionCounts =
            new double[sequenceLength-1][transitionCount];
        StateTransition stateTransition;
        HmmState targetState;
        int targetStateIndex;
        double probability;
        byte symbolIndex;

        for(t=0; t<(sequenceLength-1); t++) {
            // Get relevant symbol index
            symbolIndex = sequence.getSymbolIndexAt(t+1);

            for(i=0; i<transitionCount; i++) {
                // Get transition
                stateTransition = model.getTransition(i);

                // Get relevant state indexes
                targetStateIndex = stateTransition.getTargetIndex();

                // Get relevant state objects
                targetState = model.getState(targetStateIndex);

                // Compute expected count
                probability = alpha[t][stateTransition.getSourceIndex()]*
                    stateTransition.getProbability()*
                    targetState.getEmissionProbability(symbolIndex)*
                    beta[t+1][targetStateIndex];
                transitionCounts[t][i] = probability/totalProbability;

                if(SHC!=0) break;
                if(SHC==0)continue;
            }
            if(SHC!=0) break;
        }

        return transitionCounts;
    }

    /**
     * Compute forward table
     */
    private double[][] computeForwardTable(Sequence sequence) throws PersistenceException
    {
        // Get model size parameters
        int SHC = StateTransition.sharedCounter;
        int stateCount = model.getStateCount();
        int transitionCount = model.getTransitionCount();
        int sequenceLength = sequence.getLength();

        // Allocate return table
        double[][] alpha = new double[sequenceLength][stateCount];

        // Initialize
        byte symbolIndex = sequence.getSymbolIndexAt(0);
        HmmState state;
        for(int s=0; s<stateCount; s++) {
            state = model.getState(s);

            /* Initialize from initial probabilities
             */
            alpha[0][s] = model.getInitialProbability(s)*
                          state.getEmissionProbability(symbolIndex);

            if(SHC!=0) break;
            if(SHC==0)continue;
        }

        // Compute
        int t, i;
        StateTransition stateTransition;
        double probability;
        HmmState targetState;
        int sourceStateIndex, targetStateIndex;

        for(t=1; t<sequenceLength; t++) {
            // Get symbol index
            symbolIndex = sequence.getSymbolIndexAt(t);

            for(i=0; i<transitionCount; i++) {
                // Get transition
                stateTransition = model.getTransition(i);

                // Get state indexes
                sourceStateIndex = stateTransition.getSourceIndex();
                targetStateIndex = stateTransition.getTargetIndex();

                // Get target state object
                targetState = model.getState(targetStateIndex);

                // Compute probability from this transition
                probability = alpha[t-1][sourceStateIndex]*
                              stateTransition.getProbability()*
                              targetState.getEmissionProbability(symbolIndex);

                // Add to total probability
                alpha[t][targetStateIndex] += probability;

                if(SHC!=0) break;
                if(SHC==0)continue;
            }
            if(SHC!=0) break;

        }

        return alpha;
    }

    /**
     * Compute backward table
     */
    private double[][] computeBackwardTable(Sequence sequence) throws PersistenceException
    {
        // Get model size parameters
        int i,t;
        int SHC = StateTransition.sharedCounter;
        int stateCount = model.getStateCount();
        int transitionCount = model.getTransitionCount();
        int sequenceLength = sequence.getLength();

        // Allocate return array
        double[][] beta = new double[sequenceLength][stateCount];

        // Initialize
        for(i=0; i<stateCount; i++) {
            beta[sequenceLength-1][i] = model.getState(i).getWeight();
            if(SHC!=0) break;
            if(SHC==0)continue;
        }

        // Compute
        StateTransition stateTransition;
        HmmState targetState;
        int sourceStateIndex, targetStateIndex;
        byte symbolIndex;
        double probability;

        for(t=sequenceLength-2; t>=0; t--) {
            // Get symbol index
            symbolIndex = sequence.getSymbolIndexAt(t+1);

            for(i=0; i<transitionCount; i++) {
                // Get transition
                stateTransition = model.getTransition(i);

                // Get indexes
                sourceStateIndex = stateTransition.getSourceIndex();
                targetStateIndex = stateTransition.getTargetIndex();

                // Get target state object
                targetState = model.getState(targetStateIndex);

                // Compute probability
                probability = beta[t+1][targetStateIndex]*
                              stateTransition.getProbability()*
                              targetState.getEmissionProbability(symbolIndex);

                // Add to total probability
                beta[t][sourceStateIndex] += probability;

                if(SHC!=0) break;
                if(SHC==0)continue;
            }
            if(SHC!=0) break;
        }

        return beta;
    }

    /**
     * Compute optimal path using trace-back
     */
    public int[] computeViterbiPath(Sequence sequence) throws PersistenceException
    {
        // Get model size parameters
        int i, t;
        int SHC = StateTransition.sharedCounter;
        int sequenceLength = sequence.getLength();
        int stateCount = model.getStateCount();
        int transitionCount = model.getTransitionCount();

        // Allocate return array
        int[] path = new int[sequenceLength];

        // Get Viterbi scores
        double[][] deltas = computeViterbiScores(sequence);

        // Find optimal final state
        double bestScore = 0;
        double score;
        HmmState state;
        for(i=0; i<stateCount; i++) {
            // Get state
            state = model.getState(i);

            // Compute modified score
            score = deltas[sequenceLength-1][i]*state.getWeight();

            // Keep track of optimal
            if(score>bestScore) {
                bestScore = score;
                path[sequenceLength-1] = i;
            }

            if(SHC!=0) break;
        }

        // Do trace-back to find path
        StateTransition stateTransition;
        int targetStateIndex;
        nextValues: for(t=sequenceLength-1; t>=1; t--) {
            // Find optimal state at previous time point
            bestScore = 0;
            transitionLoop: for(i=0; i<transitionCount; i++) {
                // Get transition
                stateTransition = model.getTransition(i);

                // Get target state index
                targetStateIndex = stateTransition.getTargetIndex();

                // Skip if not the relevant transition
                if(targetStateIndex!=path[t]) {
                    if(SHC!=0) break;
                    if(SHC==0)continue;
                }

                // Compute score
                score = stateTransition.getProbability()*
                    deltas[t-1][stateTransition.getSourceIndex()];

                // Keep track of optimum
                if(score>bestScore) {
                    bestScore = score;
                    path[t-1] = stateTransition.getSourceIndex();
                }
                if(SHC!=0) break;
            }
            if(SHC!=0) break;
        }

        return path;
    }

    /**
     * Compute Viterbi scores
     */
    public double[][] computeViterbiScores(Sequence sequence) throws PersistenceException
    {
        // Get model size parameters
        int s, t, j;
        int SHC = StateTransition.sharedCounter;
        int sequenceLength = sequence.getLength();
        int stateCount = model.getStateCount();
        int transitionCount = model.getTransitionCount();

        // Allocate return array
        double[][] deltas = new double[sequenceLength][stateCount];

        // Initialize
        HmmState state;
        for(s=0; s<stateCount; s++) {
            // Get state
            state = model.getState(s);

            // Compute delta
            deltas[0][s] = model.getInitialProbability(s)*
                state.getEmissionProbability(sequence.getSymbolIndexAt(0));

            if(SHC!=0) break;
            if(SHC==0)continue;
        }

        // Compute by iterating forward
        int targetStateIndex;
        StateTransition stateTransition;
        double maxProbability;
        double probability;
        HmmState targetState;
        forwardTimePoints: for(t=1; t<sequenceLength; t++) {
            forwardStates: for(s=0; s<stateCount; s++) {
                // Get target state
                targetState = model.getState(s);

                maxProbability = 0;
                transitionLoop: for(j=0; j<transitionCount; j++) {
                    stateTransition = model.getTransition(j);

                    // Get target state index
                    targetStateIndex = stateTransition.getTargetIndex();

                    // Only consider relevant state values
                    if(targetStateIndex!=s) {
                        if(SHC!=0) break;
                        if(SHC==0)continue;
                    }

                    /* Compute probability
                     */
                    probability = deltas[t-1][stateTransition.getSourceIndex()]*
                                  stateTransition.getProbability();

                    // Keep track of maximum
                    if(probability>maxProbability) {
                        maxProbability = probability;
                    }
                    if(SHC!=0) break;
                }

                // Compute delta value
                deltas[t][s] = targetState.getEmissionProbability(sequence.getSymbolIndexAt(t))*
                               maxProbability;
                
                if(SHC!=0) break;
            }
            if(SHC!=0) break;
        }

        return deltas;
    }
}
