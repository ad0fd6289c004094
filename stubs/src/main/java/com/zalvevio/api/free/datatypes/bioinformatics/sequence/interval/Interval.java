// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.position.Position;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.position.SimplePosition;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

// A stretch between two boundaries on one strand: residues firstPos .. lastPos-1 (0-based).
public class Interval implements java.io.Serializable {
    private final Position firstPos;
    private final Position lastPos;
    private final Region.Strand strand;

    public Interval(Position firstPos, Position lastPos, Region.Strand strand) {
        if (firstPos.getMin() > lastPos.getMax()) {
            throw new IllegalArgumentException("Interval start " + firstPos.getMin() + " after end " + lastPos.getMax());
        }
        this.firstPos = firstPos;
        this.lastPos = lastPos;
        this.strand = strand == null ? Region.Strand.PLUS : strand;
    }

    public Interval(int start, int end, Region.Strand strand) {
        this(new SimplePosition(start), new SimplePosition(end), strand);
    }

    public Position getFirstPos() {
        return firstPos;
    }

    public Position getLastPos() {
        return lastPos;
    }

    public Region.Strand getStrand() {
        return strand;
    }

    // A new interval of this kind with other ends.
    public Interval getInterval(Position first, Position last, Region.Strand newStrand) {
        return new Interval(first, last, newStrand);
    }

    public int getMaxLength() {
        return lastPos.getMax() - firstPos.getMin();
    }

    public int getMinLength() {
        return Math.max(0, lastPos.getMin() - firstPos.getMax());
    }

    public Interval getShifted(int offset) {
        return new Interval(firstPos.getShifted(offset), lastPos.getShifted(offset), strand);
    }

    // Equal when both ends are of the same kind with the same bounds, on the same strand.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Interval)) {
            return false;
        }
        Interval i = (Interval) o;
        return i.strand == strand && same(i.firstPos, firstPos) && same(i.lastPos, lastPos);
    }

    private static boolean same(Position a, Position b) {
        return a.getClass() == b.getClass() && a.getMin() == b.getMin() && a.getMax() == b.getMax();
    }

    @Override
    public int hashCode() {
        return (firstPos.getMin() * 31 + lastPos.getMax()) * 31 + strand.hashCode();
    }

    // GenBank-style text, 1-based: "11..20" or "complement(11..20)".
    public String toUserString() {
        String s = (firstPos.getMin() + 1) + ".." + lastPos.getMax();
        return strand == Region.Strand.MINUS ? "complement(" + s + ")" : s;
    }

    @Override
    public String toString() {
        return toUserString();
    }
}
