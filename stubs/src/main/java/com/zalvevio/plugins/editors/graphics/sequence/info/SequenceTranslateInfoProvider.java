// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/** The translation track under a nucleotide sequence. */
public class SequenceTranslateInfoProvider extends AbstractInfoProvider<SequenceTranslateInfoProviderModel> {
    public SequenceTranslateInfoProvider(WorkbenchManager manager, SequenceTranslateInfoProviderModel model) {
        super(manager, model);
    }

    @Override
    public InfoProvider createClone(SequenceTypeCanvasRendererContext context) {
        return new SequenceTranslateInfoProvider(getManager(), infoProviderModel.createClone(context.getEditorModel()));
    }

    @Override
    public String getName() {
        return "Translation";
    }

    @Override
    public String getId() {
        return "SequenceTranslateInfoProvider";
    }

    @Override
    public String getToolTipText() {
        return "Shows the translation of the sequence in the chosen reading frames";
    }
}
