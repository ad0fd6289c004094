// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** Base of feature actions: keeps the editor, sequence and feature they were invoked on. */
public abstract class AbstractSequenceTypeFeatureAction extends ClcAction implements SequenceTypeFeatureAction {
    protected SequenceTypeEditor editor;
    protected Sequence sequence;
    protected FeatureInfo featureInfo;

    @Override
    public void setContext(SequenceTypeEditor editor, Sequence sequence, FeatureInfo featureInfo) {
        this.editor = editor;
        this.sequence = sequence;
        this.featureInfo = featureInfo;
    }

    /** Context actions are not offered in the toolbox. */
    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return false;
    }
}
