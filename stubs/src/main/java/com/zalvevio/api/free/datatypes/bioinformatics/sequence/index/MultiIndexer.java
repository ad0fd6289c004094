// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.index;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The indexers of several sequences shown in one view; the first is the main one.
public class MultiIndexer {
    private final List<BasicIndexer> indexers;
    private final int length;

    public MultiIndexer(List<? extends BasicIndexer> indexers, int length) {
        this.indexers = new ArrayList<>(indexers);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public BasicIndexer getMainIndexer() {
        return indexers.isEmpty() ? null : indexers.get(0);
    }

    public List<BasicIndexer> getIndexers() {
        return Collections.unmodifiableList(indexers);
    }

    public SequenceLocator getSequenceLocator(Sequence sequence) {
        for (int i = 0; i < indexers.size(); i++) {
            if (indexers.get(i).getSequence() == sequence) {
                return new SequenceLocator(sequence, i);
            }
        }
        return null;
    }
}
