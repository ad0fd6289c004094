// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.region;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;

import java.util.ArrayList;
import java.util.List;

public final class RegionTools {
    private RegionTools() {
    }

    // View (alignment) position of a sequence start boundary.
    public static int convertFirstPosition(int sequencePosition, BasicIndexer indexer) {
        return indexer.getViewPosition(sequencePosition);
    }

    // A region in sequence coordinates as alignment columns.
    public static Region convertToAlignmentCoordinates(Region region, BasicIndexer indexer) {
        List<Interval> out = new ArrayList<>();
        for (Interval iv : region) {
            int start = indexer.getViewPosition(iv.getFirstPos().getMin());
            int lastResidue = iv.getLastPos().getMax() - 1;
            int end = lastResidue < iv.getFirstPos().getMin() ? start : indexer.getViewPosition(lastResidue) + 1;
            out.add(new Interval(start, end, iv.getStrand()));
        }
        return new Region(out);
    }

    // A region of alignment columns as positions of the indexer's sequence (gap columns at the ends are dropped).
    public static Region convertFromAlignmentCoordinates(Region region, BasicIndexer indexer) {
        List<Interval> out = new ArrayList<>();
        for (Interval iv : region) {
            int first = -1;
            int last = -1;
            for (int c = iv.getFirstPos().getMin(); c < iv.getLastPos().getMax(); c++) {
                int p = indexer.getSequencePosition(c);
                if (p >= 0) {
                    if (first < 0) {
                        first = p;
                    }
                    last = p;
                }
            }
            if (first >= 0) {
                out.add(new Interval(first, last + 1, iv.getStrand()));
            }
        }
        if (out.isEmpty()) {
            int p = Math.max(0, indexer.getSequencePosition(region.getFirstPos().getMin()));
            out.add(new Interval(p, p, region.getStrand()));
        }
        return new Region(out);
    }

    // A region on a circular sequence of the given length: intervals running past the end are
    // split at the origin.
    public static Region getCircularized(Region region, int length) {
        List<Interval> out = new ArrayList<>();
        for (Interval iv : region) {
            int start = iv.getFirstPos().getMin();
            int end = iv.getLastPos().getMax();
            if (length > 0 && end > length && start < length) {
                out.add(new Interval(start, length, iv.getStrand()));
                out.add(new Interval(0, end - length, iv.getStrand()));
            } else if (length > 0 && start >= length) {
                out.add(new Interval(start - length, end - length, iv.getStrand()));
            } else {
                out.add(iv);
            }
        }
        return new Region(out);
    }
}
