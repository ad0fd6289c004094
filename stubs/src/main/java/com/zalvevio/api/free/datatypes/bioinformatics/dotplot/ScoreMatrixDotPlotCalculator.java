// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.dotplot;

import com.zalvevio.api.base.math.matrix.Matrix;

// Window score = sum of substitution scores (residues outside the matrix score 0).
public class ScoreMatrixDotPlotCalculator extends DotPlotCalculator {
    private final Matrix matrix;

    public ScoreMatrixDotPlotCalculator(String first, String second, int windowSize, Matrix matrix, String firstName, String secondName) {
        super(first, second, windowSize, firstName, secondName);
        this.matrix = matrix;
    }

    @Override
    protected int score(char a, char b) {
        int i = RESIDUE_ORDER.indexOf(Character.toUpperCase(a));
        int j = RESIDUE_ORDER.indexOf(Character.toUpperCase(b));
        return i < 0 || j < 0 ? 0 : (int) matrix.getEntry(i, j);
    }
}
