// Stand-in for the absent workbench host.
package com.zalvevio.datatypes.bioinformatics.alignment;

// A diagonal stretch of a dot plot of a main and a match sequence.
public class DiagonalSegment {
    public int mainStart;
    public int mainEnd;
    public int matchStart;
    public int matchEnd;

    public DiagonalSegment(int mainStart, int mainEnd, int matchStart, int matchEnd) {
        this.mainStart = mainStart;
        this.mainEnd = mainEnd;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }
}
