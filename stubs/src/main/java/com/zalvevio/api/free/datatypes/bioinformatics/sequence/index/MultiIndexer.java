// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.index;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The indexers of the sequences an object shows in one view: an optional main sequence (reference,
// consensus) and the others.
public class MultiIndexer {
    private final ClcObject object;
    private final BasicIndexer mainIndexer;
    private final List<BasicIndexer> others;
    private final int length;

    public MultiIndexer(ClcObject object, BasicIndexer mainIndexer, List<? extends BasicIndexer> others, int length) {
        this.object = object;
        this.mainIndexer = mainIndexer;
        this.others = new ArrayList<>(others);
        this.length = length;
    }

    public ClcObject getObject() {
        return object;
    }

    public int getLength() {
        return length;
    }

    public BasicIndexer getMainIndexer() {
        return mainIndexer;
    }

    public List<BasicIndexer> getOtherIndexers() {
        return Collections.unmodifiableList(others);
    }

    // Number of sequences shown: the main one and/or the others.
    public int getSequenceCount(boolean includeMain, boolean includeOthers) {
        return (includeMain && mainIndexer != null ? 1 : 0) + (includeOthers ? others.size() : 0);
    }

    public SequenceLocator getSequenceLocator(Sequence sequence) {
        if (mainIndexer != null && mainIndexer.getSequence() == sequence) {
            return new SequenceLocator(sequence, -1);
        }
        for (int i = 0; i < others.size(); i++) {
            if (others.get(i).getSequence() == sequence) {
                return new SequenceLocator(sequence, i);
            }
        }
        return null;
    }
}
