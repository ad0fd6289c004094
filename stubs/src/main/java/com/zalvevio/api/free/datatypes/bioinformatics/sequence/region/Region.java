// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.region;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.position.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// One or more intervals of a sequence. new Region(0, 10) covers residues 1..10.
public class Region implements Iterable<Interval>, java.io.Serializable {
    public enum Strand {
        PLUS, MINUS
    }

    private final List<Interval> intervals;

    public Region(int start, int end) {
        this(start, end, Strand.PLUS);
    }

    public Region(int start, int end, Strand strand) {
        this(Collections.singletonList(new Interval(start, end, strand)));
    }

    public Region(List<Interval> intervals) {
        if (intervals == null || intervals.isEmpty()) {
            throw new IllegalArgumentException("A region needs at least one interval");
        }
        this.intervals = new ArrayList<>(intervals);
    }

    public Region(Interval... intervals) {
        this(java.util.Arrays.asList(intervals));
    }

    public int numIntervals() {
        return intervals.size();
    }

    public Interval getIntervalAt(int index) {
        return intervals.get(index);
    }

    public Iterator<Interval> getIntervalIterator() {
        return Collections.unmodifiableList(intervals).iterator();
    }

    @Override
    public Iterator<Interval> iterator() {
        return getIntervalIterator();
    }

    public boolean isSingleInterval() {
        return intervals.size() == 1;
    }

    // Smallest start boundary of all intervals.
    public Position getFirstPos() {
        Position p = intervals.get(0).getFirstPos();
        for (Interval i : intervals) {
            if (i.getFirstPos().getMin() < p.getMin()) {
                p = i.getFirstPos();
            }
        }
        return p;
    }

    // Largest end boundary of all intervals.
    public Position getLastPos() {
        Position p = intervals.get(0).getLastPos();
        for (Interval i : intervals) {
            if (i.getLastPos().getMax() > p.getMax()) {
                p = i.getLastPos();
            }
        }
        return p;
    }

    // Number of residues covered (sum of the interval lengths).
    public int getSize() {
        int n = 0;
        for (Interval i : intervals) {
            n += i.getMaxLength();
        }
        return n;
    }

    public Strand getStrand() {
        return intervals.get(0).getStrand();
    }

    public Region getShifted(int offset) {
        List<Interval> shifted = new ArrayList<>();
        for (Interval i : intervals) {
            shifted.add(i.getShifted(offset));
        }
        return new Region(shifted);
    }

    // Equal when the same intervals are held in the same order.
    @Override
    public boolean equals(Object o) {
        return o instanceof Region && ((Region) o).intervals.equals(intervals);
    }

    @Override
    public int hashCode() {
        return intervals.hashCode();
    }

    // GenBank-style text, 1-based.
    public String toUserString() {
        if (intervals.size() == 1) {
            return intervals.get(0).toUserString();
        }
        StringBuilder sb = new StringBuilder("join(");
        for (int i = 0; i < intervals.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(intervals.get(i).toUserString());
        }
        return sb.append(')').toString();
    }

    @Override
    public String toString() {
        return toUserString();
    }
}
