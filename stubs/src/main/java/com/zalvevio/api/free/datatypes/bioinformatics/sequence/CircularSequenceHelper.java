// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ui.SequenceSelection;

import java.util.ArrayList;
import java.util.List;

// View of a sequence's selection in which intervals running past the end of a circular
// sequence are split at the origin.
public class CircularSequenceHelper {
    private final Sequence sequence;

    public CircularSequenceHelper(Sequence sequence) {
        this.sequence = sequence;
    }

    public SequenceSelection getSelection() {
        SequenceSelection s = new SequenceSelection();
        Region r = sequence.getSelection().getRegion();
        if (r == null) {
            return s;
        }
        int len = sequence.getLength();
        List<Interval> parts = new ArrayList<>();
        for (Interval iv : r) {
            int start = iv.getFirstPos().getMin();
            int end = iv.getLastPos().getMax();
            if (!sequence.isLinear() && len > 0 && end > len) {
                parts.add(new Interval(start, len, iv.getStrand()));
                parts.add(new Interval(0, end - len, iv.getStrand()));
            } else {
                parts.add(iv);
            }
        }
        s.setRegion(new Region(parts));
        return s;
    }
}
