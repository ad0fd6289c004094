// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.free.workbench.WorkbenchManager;

/** Base of sliding-window graphs over a sequence. */
public abstract class AbstractAveragingSequenceWindowInfoProvider<M> extends AbstractInfoProvider<M> {
    protected AbstractAveragingSequenceWindowInfoProvider(WorkbenchManager manager, M infoProviderModel) {
        super(manager, infoProviderModel);
    }
}
