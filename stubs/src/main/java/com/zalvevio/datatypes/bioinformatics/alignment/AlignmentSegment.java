// Stand-in for the absent workbench host.
package com.zalvevio.datatypes.bioinformatics.alignment;

// An ungapped stretch of a match against a main sequence.
public class AlignmentSegment {
    public int mainStart;
    public int mainEnd;
    public int matchStart;
    public int matchEnd;

    public AlignmentSegment(int mainStart, int mainEnd, int matchStart, int matchEnd) {
        this.mainStart = mainStart;
        this.mainEnd = mainEnd;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }
}
