// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;

import java.util.ArrayList;
import java.util.List;

// An algorithm on sequences, given as sequences or as objects holding sequences.
public abstract class AbstractSequenceInputAlgorithm extends AbstractAlgorithm {
    @Override
    public boolean acceptsObject(Class<?> type) {
        return Sequence.class.isAssignableFrom(type) || SequenceList.class.isAssignableFrom(type)
                || Alignment.class.isAssignableFrom(type) || SequenceCluster.class.isAssignableFrom(type);
    }

    // Every sequence of the input, lists and alignments opened up, in input order.
    public List<Sequence> getAllSequences() {
        List<Sequence> out = new ArrayList<>();
        for (ClcObject o : getInputObjects()) {
            if (o instanceof Sequence) {
                out.add((Sequence) o);
            } else if (o instanceof SequenceList) {
                out.addAll(((SequenceList) o).getContainedObjects());
            } else if (o instanceof Alignment) {
                out.addAll(((Alignment) o).getContainedObjects());
            } else if (o instanceof SequenceCluster) {
                out.addAll(((SequenceCluster) o).getContainedObjects());
            }
        }
        return out;
    }
}
