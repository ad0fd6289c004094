// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.free.workbench.WorkbenchManager;

/** Base of graphs over the columns of an alignment. */
public abstract class AbstractAlignmentPlotInfoProvider<M> extends AbstractInfoProvider<M> {
    protected AbstractAlignmentPlotInfoProvider(WorkbenchManager manager, M infoProviderModel) {
        super(manager, infoProviderModel);
    }
}
