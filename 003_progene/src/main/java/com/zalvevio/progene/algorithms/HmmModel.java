/*
 * Wraps an HmmState array, stored and returned without copying, plus a scale value; resetWeights
 * sets every state's weight to 0.0.
 */
package com.zalvevio.progene.algorithms;

public class HmmModel {
    private HmmState[] states;
    private double scale;

    public HmmModel(HmmState[] ss, double sc) {
        states = ss;
        scale = sc;
    }

    public void resetWeights() {
        for (int j = 0; j < states.length; j = j + 1) {
            states[j].setWeight(0.0);
        }
    }

    public HmmState[] getStates() {
        return states;
    }

    public double getScale() {
        return scale;
    }

    public int getStateCount() {
        return states.length;
    }

    public HmmState getState(int n) {
        return states[n];
    }
}
