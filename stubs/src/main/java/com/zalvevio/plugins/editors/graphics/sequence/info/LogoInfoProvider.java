// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAlignmentPlotInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/** The sequence logo track under an alignment. */
public class LogoInfoProvider extends AbstractAlignmentPlotInfoProvider<LogoInfoProviderModel> {
    public LogoInfoProvider(WorkbenchManager manager, LogoInfoProviderModel model) {
        super(manager, model);
    }

    @Override
    public InfoProvider createClone(SequenceTypeCanvasRendererContext context) {
        return new LogoInfoProvider(getManager(), infoProviderModel.createClone(context.getEditorModel()));
    }

    @Override
    public String getName() {
        return infoProviderModel.getName();
    }

    @Override
    public String getId() {
        return infoProviderModel.getId();
    }
}
