// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions;

import com.zalvevio.api.clc.datatypes.tabular.feature.SequencesAndFeatures;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;

/** An action on features selected in a table of several sequences. */
public abstract class MultipleSequenceFeaturesAction extends ClcAction {
    protected BasicSequenceAccessible sequenceAccessible;
    protected SequencesAndFeatures sequencesAndFeatures;

    public void setContext(BasicSequenceAccessible sequenceAccessible, SequencesAndFeatures sequencesAndFeatures) {
        this.sequenceAccessible = sequenceAccessible;
        this.sequencesAndFeatures = sequencesAndFeatures;
    }

    /** The action group the action is placed in. */
    protected abstract String getActionGroupId();

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return false;
    }
}
