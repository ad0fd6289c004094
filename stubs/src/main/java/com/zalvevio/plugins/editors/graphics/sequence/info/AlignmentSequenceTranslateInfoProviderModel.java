// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;

/** Translation settings for the sequences of an alignment. */
public class AlignmentSequenceTranslateInfoProviderModel extends SequenceTranslateInfoProviderModel {
    @Override
    public AlignmentSequenceTranslateInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        return copySettingsTo(new AlignmentSequenceTranslateInfoProviderModel());
    }
}
