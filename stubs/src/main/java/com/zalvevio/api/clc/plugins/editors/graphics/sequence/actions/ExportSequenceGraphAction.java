// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.SequencePlotInfoProviderModel;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;

/** Exports a sequence graph; keeps the sequence and graph it is set to. */
public abstract class ExportSequenceGraphAction extends ClcAction {
    protected BasicIndexer basicIndexer;
    protected SequencePlotInfoProviderModel graphInfo;

    public void setInfo(BasicIndexer basicIndexer, SequencePlotInfoProviderModel graphInfoModel) {
        this.basicIndexer = basicIndexer;
        this.graphInfo = graphInfoModel;
    }

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return false;
    }
}
