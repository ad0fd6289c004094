// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/** The translation track under each sequence of an alignment. */
public class AlignmentSequenceTranslateInfoProvider extends SequenceTranslateInfoProvider {
    public AlignmentSequenceTranslateInfoProvider(WorkbenchManager manager, AlignmentSequenceTranslateInfoProviderModel model) {
        super(manager, model);
    }

    @Override
    public InfoProvider createClone(SequenceTypeCanvasRendererContext context) {
        return new AlignmentSequenceTranslateInfoProvider(getManager(),
                ((AlignmentSequenceTranslateInfoProviderModel) infoProviderModel).createClone(context.getEditorModel()));
    }

    @Override
    public String getId() {
        return "AlignmentSequenceTranslateInfoProvider";
    }
}
