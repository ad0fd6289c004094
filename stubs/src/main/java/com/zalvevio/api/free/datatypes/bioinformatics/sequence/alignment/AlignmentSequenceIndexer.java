// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;

// Maps the residues of one alignment row to alignment columns.
public class AlignmentSequenceIndexer extends BasicIndexer {
    private final Alignment alignment;
    private final int row;

    public AlignmentSequenceIndexer(Alignment alignment, int row) {
        this.alignment = alignment;
        this.row = row;
    }

    @Override
    public Sequence getSequence() {
        return alignment.getSequence(row);
    }

    @Override
    public int getViewPosition(int sequencePosition) {
        return alignment.getColumnOfResidue(row, sequencePosition);
    }

    @Override
    public int getSequencePosition(int viewPosition) {
        return alignment.getResidueAtColumn(row, viewPosition);
    }

    @Override
    public int getViewLength() {
        return alignment.getLength();
    }
}
