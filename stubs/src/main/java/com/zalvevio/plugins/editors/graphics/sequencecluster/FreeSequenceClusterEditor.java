// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencecluster;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AbstractSequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.MultiIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.LocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;

import java.util.ArrayList;
import java.util.List;

/** The workbench's editor of contigs and other sequence clusters (not rebuilt): the part the plug-in uses. */
public abstract class FreeSequenceClusterEditor extends AbstractSequenceTypeEditor<Object> {
    private static final long serialVersionUID = 1L;
    private SequenceTypeEditorModel editorModel;

    public SequenceCluster getCluster() {
        return (SequenceCluster) getObject();
    }

    @Override
    public SequenceTypeEditorModel getEditorModel() {
        if (editorModel == null || editorModel.getObject() != getObject()) {
            Sequence main = getCluster().getMainSequence();
            editorModel = new SequenceTypeEditorModel(getCluster(), main == null ? null : main.getAlphabet());
        }
        return editorModel;
    }

    /** The drawing of the whole cluster. */
    public ClusterRootNode getRootNode() {
        return new ClusterRootNode(getCluster());
    }

    /** The top drawing node: the indexers of the main sequence and of the matches (view positions are main-sequence positions). */
    public static class ClusterRootNode {
        private final MultiIndexer multiIndexer;

        public ClusterRootNode(SequenceCluster cluster) {
            Sequence main = cluster.getMainSequence();
            List<BasicIndexer> others = new ArrayList<>();
            int length = main == null ? 0 : main.getLength();
            for (LocalAlignment match : cluster.getMatches()) {
                others.add(new OffsetIndexer(match.getSequence(), match.getMainStartPosition() - match.getMatchStartPosition(), length));
                length = Math.max(length, match.getMainEndPosition());
            }
            BasicIndexer mainIndexer = main == null ? null : new OffsetIndexer(main, 0, main.getLength());
            multiIndexer = new MultiIndexer(cluster, mainIndexer, others, length);
        }

        public MultiIndexer getMultiIndexer() {
            return multiIndexer;
        }
    }

    /** View position = sequence position + offset (gaps are not modelled). */
    private static final class OffsetIndexer extends BasicIndexer {
        private final Sequence sequence;
        private final int offset;
        private final int viewLength;

        OffsetIndexer(Sequence sequence, int offset, int viewLength) {
            this.sequence = sequence;
            this.offset = offset;
            this.viewLength = Math.max(viewLength, offset + sequence.getLength());
        }

        @Override
        public Sequence getSequence() {
            return sequence;
        }

        @Override
        public int getViewPosition(int sequencePosition) {
            return sequencePosition + offset;
        }

        @Override
        public int getSequencePosition(int viewPosition) {
            int p = viewPosition - offset;
            return p >= 0 && p < sequence.getLength() ? p : -1;
        }

        @Override
        public int getViewLength() {
            return viewLength;
        }
    }
}
