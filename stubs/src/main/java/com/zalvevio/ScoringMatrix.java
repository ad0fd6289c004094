// Stand-in for the absent workbench host.
package com.zalvevio;

/** Scores of residue pairs; rows and columns are A, C, G, T (U), and last anything else. */
public class ScoringMatrix {
    private final int[][] matrix;

    public ScoringMatrix(int[][] matrix) {
        this.matrix = matrix;
    }

    public int[][] getMatrix() {
        return matrix;
    }

    public int score(char a, char b) {
        return matrix[index(a)][index(b)];
    }

    private int index(char c) {
        int i;
        switch (Character.toUpperCase(c)) {
            case 'A': i = 0; break;
            case 'C': i = 1; break;
            case 'G': i = 2; break;
            case 'T': case 'U': i = 3; break;
            default: i = matrix.length - 1;
        }
        return Math.min(i, matrix.length - 1);
    }
}
