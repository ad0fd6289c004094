/*
 * Runs the forward, backward and Viterbi recursions of a hidden Markov model over a sequence. It
 * reads states, transitions and start probabilities from the HmmNetwork given to setModel, which
 * must be called first. Matrices are indexed [position][state]. A state's weight acts as its end
 * probability: it seeds the backward matrix and scales the final forward row into the sequence
 * probability. The posterior methods divide forward times backward by that probability, and
 * viterbiPath backtraces through viterbiScores. Each public call rebuilds its matrices and keeps
 * no results.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

public class ForwardBackward {
    /**
     * Null until setModel is called; every other method dereferences it.
     */
    private HmmNetwork model = null;

    public void setModel(HmmNetwork hmmNetwork) {
        model = hmmNetwork;
    }

    public double probability(Sequence s) throws PersistenceException {
        //      Algorithm:
        //      Compute forward matrix
        //      sum up last column with weights
        double[][] forward = forwardMatrix(s);
        return sumEndColumn(forward);

    }

    private double sumEndColumn(double[][] forward) {
        double prob = 0.0;
        int nStates = model.getStateCount();
        // Rows are positions, so the "end column" in the comments is the last row, the final
        // sequence position.
        int last = forward.length - 1;
        for (int i = 0; i < nStates; i = i + 1) {
            // Example: last row 0.02 and 0.05 with weights 0.5 and 0.2 gives 0.01 + 0.01 = 0.02.
            prob = prob + forward[last][i] * model.getState(i).getWeight();
        }
        return prob;
    }

    public double[][] posteriorMatrix(Sequence s) throws PersistenceException {
        //      Algorithm:
        //      Probability of being in state i at position t
        //      P = F(i,t)*B(i,t)/ sum_end_col
        double[][] forward = forwardMatrix(s);
        double[][] backward = backwardMatrix(s);
        int nStates = model.getStateCount();
        int nPos = s.getLength();
        double sum_end_col = sumEndColumn(forward);
        double[][] posterior = new double[nPos][nStates];
        for (int t = 0; t < nPos; t = t + 1) {
            for (int i = 0; i < nStates; i = i + 1) {
                // Forward covers the prefix up to t ending in i and backward the rest of the
                // sequence given i, so their product over the total is the share of probability
                // passing through state i at t.
                posterior[t][i] = forward[t][i] * backward[t][i] / sum_end_col;
            }
        }
        return posterior;
    }

    public double[][] transitionPosterior(Sequence s) throws PersistenceException {

        //      Algorithm
        //      P(t,t+1, transition) =
        //              1/sum_end_col * Forward(t, source(transition)) *
        //              transitionProbability *
        //              emission(transition,t+1) *
        //              backward(t+1, target(transition))

        double[][] forward = forwardMatrix(s);
        double[][] backward = backwardMatrix(s);
        int nTrans = model.getTransitionCount();
        int nPos = s.getLength();
        double sum_end_col = sumEndColumn(forward);
        // One row per adjacent position pair (t, t+1), hence nPos-1 rows; columns follow the
        // model's transition order from getTransition.
        double[][] posterior = new double[nPos - 1][nTrans];
        for (int t = 0; t < nPos - 1; t = t + 1) {
            // The emission is taken at t+1 from the target state, the same way forwardMatrix
            // extends a path into the next position.
            byte sym = s.getSymbolIndexAt(t + 1);
            for (int i = 0; i < nTrans; i = i + 1) {
                HmmTransition transi = model.getTransition(i);
                int targetState = transi.getTargetState();
                HmmState target = model.getState(targetState);
                posterior[t][i] = forward[t][transi.getSourceState()] *
                        transi.getProbability() *
                        target.getEmission(sym) *
                        backward[t + 1][targetState] /
                        sum_end_col;
            }
        }
        return posterior;
    }

    private double[][] forwardMatrix(Sequence s) throws PersistenceException {
        int nStates = model.getStateCount();
        int nTrans = model.getTransitionCount();
        int nPos = s.getLength();
        // Rows start at 0.0, which the recursion needs because it adds one transition at a time
        // into matr[t][target].
        double[][] matr = new double[nPos][nStates];
        // Initialization
        byte symbol = s.getSymbolIndexAt(0);
        for (int i = 0; i < nStates; i = i + 1) {
            HmmState state = model.getState(i);
            // Example: start probabilities 0.5 and 0.5 with emissions 0.2 and 0.6 for the first
            // symbol give row 0 = 0.1, 0.3.
            matr[0][i] = model.getStartProbability(i) * state.getEmission(symbol);
        }
        //           Recursion
        for (int t = 1; t < nPos; t = t + 1) {
            symbol = s.getSymbolIndexAt(t);
            for (int i = 0; i < nTrans; i = i + 1) {
                HmmTransition transi = model.getTransition(i);
                int targetState = transi.getTargetState();
                HmmState state = model.getState(targetState);
                // Only transitions present in the model contribute. Continuing the example, a
                // transition from 0 to 1 with probability 0.4 and emission 0.5 adds 0.1 × 0.4 ×
                // 0.5 = 0.02 to matr[1][1]. A state with no incoming transition stays 0 after
                // position 0.
                matr[t][targetState] = matr[t][targetState] +
                        matr[t - 1][transi.getSourceState()] *
                                transi.getProbability() * state.getEmission(symbol);
            }
        }
        return matr;
    }

    private double[][] backwardMatrix(Sequence s) throws PersistenceException {
        int nStates = model.getStateCount();
        int nTrans = model.getTransitionCount();
        int nPos = s.getLength();
        double[][] matr = new double[nPos][nStates];
        // Initialization
        for (int i = 0; i < nStates; i = i + 1) {
            HmmState state = model.getState(i);
            // The last row holds each state's end weight, the same factor sumEndColumn applies, so
            // both matrices describe the same path probabilities.
            matr[nPos - 1][i] = state.getWeight();
        }
        //           Backward Recursion
        for (int t = nPos - 2; t >= 0; t = t - 1) {
            // The symbol at t+1 belongs to the target, so backward at t leaves out the emission at
            // t, which forward already includes.
            byte symbol = s.getSymbolIndexAt(t + 1);
            for (int i = 0; i < nTrans; i = i + 1) {
                HmmTransition transi = model.getTransition(i);
                int targetState = transi.getTargetState();
                HmmState state = model.getState(targetState);
                matr[t][transi.getSourceState()] = matr[t][transi.getSourceState()] +
                        matr[t + 1][targetState] * transi.getProbability() *
                                state.getEmission(symbol);
            }
        }
        return matr;
    }

    public int[] viterbiPath(Sequence s) throws PersistenceException {
        //      Find the most likely state sequence that could generate this sequence
        //      Algorithm:
        //      Find end state with highest product of viterbiscore and end weight
        //      Backtrace by comparing entry at position t-1 with entry at position t
        //      and finding previous state that gives maximum product of viterbiscore and
        //      transition probability
        //      Initiate source state at position t-1 as highest from end weight trace
        //      to next position
        int nPos = s.getLength();
        int nStates = model.getStateCount();
        int nTrans = model.getTransitionCount();
        int[] path = new int[nPos];
        double[][] scoreMat = viterbiScores(s);
        // Because the search starts at 0.0 and compares strictly, ties keep the first candidate
        // found. If every product is 0, the entry keeps its default state 0.
        double maxProd = 0.0;
        for (int i = 0; i < nStates; i = i + 1) {
            HmmState state = model.getState(i);
            double weightProd = state.getWeight() * scoreMat[nPos - 1][i];
            if (weightProd > maxProd) {
                maxProd = weightProd;
                path[nPos - 1] = i;
            }
        }
        // Each step looks only at transitions entering the state already chosen at t. The emission
        // at t is shared by all candidates, so it is left out of the comparison.
        for (int t = nPos - 1; t >= 1; t = t - 1) {
            maxProd = 0.0;
            for (int i = 0; i < nTrans; i = i + 1) {
                HmmTransition transi = model.getTransition(i);
                if (transi.getTargetState() == path[t]) {
                    double transProd = scoreMat[t - 1][transi.getSourceState()] * transi.getProbability();
                    if (transProd > maxProd) {
                        maxProd = transProd;
                        path[t - 1] = transi.getSourceState();
                    }
                }
            }
        }
        return path;
    }

    public double[][] viterbiScores(Sequence s) throws PersistenceException {
        int nPos = s.getLength();
        int nStates = model.getStateCount();
        int nTrans = model.getTransitionCount();
        double[][] scoreMat = new double[nPos][nStates];
        for (int i = 0; i < nStates; i = i + 1) {
            HmmState state = model.getState(i);
            scoreMat[0][i] = model.getStartProbability(i) * state.getEmission(s.getSymbolIndexAt(0));
        }
        for (int t = 1; t < nPos; t = t + 1) {
            for (int i = 0; i < nStates; i = i + 1) {
                HmmState targetState = model.getState(i);
                // Only transitions into state i count; with none, or all scores zero, maxprob and
                // the entry stay 0.
                double maxprob = 0.0;
                for (int j = 0; j < nTrans; j = j + 1) {
                    HmmTransition transi = model.getTransition(j);
                    if (transi.getTargetState() == i) {
                        double prob = scoreMat[t - 1][transi.getSourceState()] * transi.getProbability();
                        if (prob > maxprob) {
                            maxprob = prob;
                        }
                    }
                }
                // Example: scores 0.1 and 0.3 at t-1 with transitions into i of 0.4 and 0.2 give
                // max(0.04, 0.06) = 0.06. Times an emission of 0.5, that is 0.03. Scores stay raw
                // products, not logarithms.
                scoreMat[t][i] = targetState.getEmission(s.getSymbolIndexAt(t)) * maxprob;
            }
        }
        return scoreMat;
    }
}
