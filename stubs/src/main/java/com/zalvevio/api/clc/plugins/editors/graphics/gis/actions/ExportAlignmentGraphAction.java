// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.gis.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AlignmentPlotInfoProviderModel;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.MultiIndexer;

/** Exports an alignment graph; keeps the alignment and graph it is set to. */
public abstract class ExportAlignmentGraphAction extends ClcAction {
    protected MultiIndexer multiIndexer;
    protected AlignmentPlotInfoProviderModel graphInfo;

    public void setInfo(MultiIndexer multiIndexer, AlignmentPlotInfoProviderModel graphInfoModel) {
        this.multiIndexer = multiIndexer;
        this.graphInfo = graphInfoModel;
    }

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return false;
    }
}
