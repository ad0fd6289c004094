// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.position;

// An exact boundary.
public class SimplePosition extends Position {
    private final int pos;

    public SimplePosition(int pos) {
        this.pos = pos;
    }

    public static SimplePosition valueOf(int pos) {
        return new SimplePosition(pos);
    }

    @Override
    public int getMin() {
        return pos;
    }

    @Override
    public int getMax() {
        return pos;
    }

    @Override
    public Position getPositionWithNewEnds(int min, int max) {
        return min == max ? new SimplePosition(min) : new OpenPosition(min, max);
    }

    @Override
    public Position getShifted(int offset) {
        return new SimplePosition(pos + offset);
    }

    // GenBank (1-based) number of the residue after a start boundary, or before an end boundary.
    public String getGBString(boolean isStart) {
        return String.valueOf(isStart ? pos + 1 : pos);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimplePosition && ((SimplePosition) o).pos == pos;
    }

    @Override
    public int hashCode() {
        return pos;
    }

    @Override
    public String toString() {
        return String.valueOf(pos);
    }
}
