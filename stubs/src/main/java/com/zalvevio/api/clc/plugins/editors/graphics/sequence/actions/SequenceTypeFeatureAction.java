// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** An action on a feature clicked in a sequence view. */
public interface SequenceTypeFeatureAction {
    void setContext(SequenceTypeEditor editor, Sequence sequence, FeatureInfo featureInfo);
}
