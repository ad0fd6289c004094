// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;

/** The alignment editor (not rebuilt). */
public abstract class AlignmentEditor<T> extends AbstractSequenceTypeEditor<T> {
    @Override
    public abstract AlignmentEditorModel getEditorModel();

    /** An editor model over an alignment. */
    public static class AlignmentEditorModel extends SequenceTypeEditorModel {
        private final Alignment alignment;

        public AlignmentEditorModel(Alignment alignment, Alphabet alphabet) {
            super(alignment, alphabet);
            this.alignment = alignment;
        }

        public Alignment getAlignment() {
            return alignment;
        }
    }
}
