// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.position;

// A boundary known only to lie between min and max (GenBank "<" / ">" ends).
public class OpenPosition extends Position {
    private final int min;
    private final int max;

    public OpenPosition(int min, int max) {
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public Position getPositionWithNewEnds(int newMin, int newMax) {
        return new OpenPosition(newMin, newMax);
    }

    @Override
    public Position getShifted(int offset) {
        return new OpenPosition(min + offset, max + offset);
    }

    @Override
    public String toString() {
        return min + ".." + max;
    }
}
