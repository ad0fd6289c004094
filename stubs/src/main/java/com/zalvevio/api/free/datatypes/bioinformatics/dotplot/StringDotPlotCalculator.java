// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.dotplot;

// Window score = number of identical residues in the window.
public class StringDotPlotCalculator extends DotPlotCalculator {
    public StringDotPlotCalculator(String first, String second, int windowSize, String firstName, String secondName) {
        super(first, second, windowSize, firstName, secondName);
    }

    @Override
    protected int score(char a, char b) {
        return a == b ? 1 : 0;
    }
}
