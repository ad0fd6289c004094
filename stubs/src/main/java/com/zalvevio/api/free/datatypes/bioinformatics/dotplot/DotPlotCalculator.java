// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.dotplot;

import com.zalvevio.api.base.math.matrix.SimpleMatrix;

// Scores a window of two sequences placed side by side: score(i, j) compares the window starting
// at position i of the first with the window starting at position j of the second.
public abstract class DotPlotCalculator {
    // Row/column order of the amino acid score matrices.
    public static final String RESIDUE_ORDER = "ACDEFGHIKLMNPQRSTVWY";

    private final String first;
    private final String second;
    private final int windowSize;
    private final String firstName;
    private final String secondName;

    protected DotPlotCalculator(String first, String second, int windowSize, String firstName, String secondName) {
        this.first = first;
        this.second = second;
        this.windowSize = windowSize;
        this.firstName = firstName;
        this.secondName = secondName;
    }

    static SimpleMatrix toMatrix(int[][] scores) {
        double[][] d = new double[scores.length][];
        for (int i = 0; i < scores.length; i++) {
            d[i] = new double[scores[i].length];
            for (int j = 0; j < scores[i].length; j++) {
                d[i][j] = scores[i][j];
            }
        }
        return new SimpleMatrix(d);
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public int getWindowSize() {
        return windowSize;
    }

    // Number of window start positions along the first / second sequence.
    public int getFirstCount() {
        return Math.max(0, first.length() - windowSize + 1);
    }

    public int getSecondCount() {
        return Math.max(0, second.length() - windowSize + 1);
    }

    // Score of one residue pair.
    protected abstract int score(char a, char b);

    public int getWindowScore(int i, int j) {
        int s = 0;
        for (int k = 0; k < windowSize; k++) {
            s += score(first.charAt(i + k), second.charAt(j + k));
        }
        return s;
    }
}
