// Stand-in for the absent workbench host.
package com.zalvevio;

/** Scores residue pairs with a substitution matrix (A, C, G, T, other). */
public class SubstitutionScorer {
    private final ScoringMatrix matrix;

    public SubstitutionScorer(int[][] matrix) {
        this.matrix = new ScoringMatrix(matrix);
    }

    public ScoringMatrix getScoringMatrix() {
        return matrix;
    }

    public int score(char a, char b) {
        return matrix.score(a, b);
    }
}
