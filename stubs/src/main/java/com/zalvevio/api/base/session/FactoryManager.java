// Stand-in for the absent workbench host.
package com.zalvevio.api.base.session;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureContainerFactory;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceListFactory;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterFactory;

// Hands out the factories of the host's data types.
public class FactoryManager {
    private static final FactoryManager INSTANCE = new FactoryManager();

    // Makes sequences from residue letters.
    public static class SequenceFactory {
        public Sequence createSequence(String name, String residues, String alphabetType) {
            return Sequence.create(name, residues, alphabetType);
        }
    }

    // Makes alignments from sequences, start offsets and residue/gap masks.
    public static class AlignmentFactory {
        public Alignment createAlignment(Sequence[] sequences, int[] offsets, boolean[][] residues) {
            return new Alignment(sequences, offsets, residues);
        }
    }

    private final SequenceFactory sequenceFactory = new SequenceFactory();
    private final AlignmentFactory alignmentFactory = new AlignmentFactory();
    private final SequenceListFactory sequenceListFactory = new SequenceListFactory();
    private final SequenceClusterFactory sequenceClusterFactory = new SequenceClusterFactory();
    private final FeatureContainerFactory featureContainerFactory = new FeatureContainerFactory();

    public static FactoryManager getInstance() {
        return INSTANCE;
    }

    public SequenceFactory getSequenceFactory() {
        return sequenceFactory;
    }

    public AlignmentFactory getAlignmentFactory() {
        return alignmentFactory;
    }

    public SequenceListFactory getSequenceListFactory() {
        return sequenceListFactory;
    }

    public SequenceClusterFactory getSequenceClusterFactory() {
        return sequenceClusterFactory;
    }

    public FeatureContainerFactory getFeatureContainerFactory() {
        return featureContainerFactory;
    }
}
