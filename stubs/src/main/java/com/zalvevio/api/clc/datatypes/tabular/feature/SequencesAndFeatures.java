// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.tabular.feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Selected features of several sequences. */
public class SequencesAndFeatures implements Iterable<SequenceAndFeatures> {
    private final List<SequenceAndFeatures> entries = new ArrayList<>();
    private final boolean sequenceIndicesAbsolute;

    public SequencesAndFeatures(Collection<SequenceAndFeatures> entries, boolean sequenceIndicesAbsolute) {
        this.entries.addAll(entries);
        this.sequenceIndicesAbsolute = sequenceIndicesAbsolute;
    }

    /** Whether sequence indices count all sequences of the container (not only the shown ones). */
    public boolean isSequenceIndicesAbsolute() {
        return sequenceIndicesAbsolute;
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public Iterator<SequenceAndFeatures> iterator() {
        return entries.iterator();
    }
}
