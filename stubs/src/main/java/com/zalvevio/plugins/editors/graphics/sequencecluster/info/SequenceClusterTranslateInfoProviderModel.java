// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.plugins.editors.graphics.sequence.info.SequenceTranslateInfoProviderModel;

/** Translation settings for the sequences of a contig or BLAST result. */
public class SequenceClusterTranslateInfoProviderModel extends SequenceTranslateInfoProviderModel {
    @Override
    public SequenceClusterTranslateInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        return copySettingsTo(new SequenceClusterTranslateInfoProviderModel());
    }
}
