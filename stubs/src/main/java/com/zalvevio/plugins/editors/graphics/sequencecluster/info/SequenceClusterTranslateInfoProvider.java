// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.editors.graphics.sequence.info.SequenceTranslateInfoProvider;

/** The translation track under the sequences of a contig or BLAST result. */
public class SequenceClusterTranslateInfoProvider extends SequenceTranslateInfoProvider {
    public SequenceClusterTranslateInfoProvider(WorkbenchManager manager, SequenceClusterTranslateInfoProviderModel model) {
        super(manager, model);
    }

    @Override
    public InfoProvider createClone(SequenceTypeCanvasRendererContext context) {
        return new SequenceClusterTranslateInfoProvider(getManager(),
                ((SequenceClusterTranslateInfoProviderModel) getInfoProviderModel()).createClone(context.getEditorModel()));
    }

    @Override
    public String getId() {
        return "SequenceClusterTranslateInfoProvider";
    }
}
