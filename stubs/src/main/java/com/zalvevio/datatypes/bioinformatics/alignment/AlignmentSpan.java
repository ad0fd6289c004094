// Stand-in for the absent workbench host.
package com.zalvevio.datatypes.bioinformatics.alignment;

// A rectangle of two aligned ranges, x in the first and y in the second sequence.
public class AlignmentSpan {
    public int fromX;
    public int toX;
    public int fromY;
    public int toY;

    public AlignmentSpan(int fromX, int toX, int fromY, int toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }
}
