// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAveragingSequenceWindowInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/** The GC content graph under a nucleotide sequence. */
public class GcContentSequenceInfoProvider extends AbstractAveragingSequenceWindowInfoProvider<GcContentSequenceInfoProviderModel> {
    public GcContentSequenceInfoProvider(WorkbenchManager manager, GcContentSequenceInfoProviderModel model) {
        super(manager, model);
    }

    @Override
    public InfoProvider createClone(SequenceTypeCanvasRendererContext context) {
        return new GcContentSequenceInfoProvider(getManager(), infoProviderModel.createClone(context.getEditorModel()));
    }

    @Override
    public String getName() {
        return infoProviderModel.getName();
    }

    @Override
    public String getId() {
        return infoProviderModel.getId();
    }

    @Override
    public String getToolTipText() {
        return "Shows the fraction of G and C in a sliding window";
    }
}
