// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.newsequence;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AbstractSequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.RestrictionSiteInfoProviderModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** The workbench's linear sequence editor (not rebuilt). */
public abstract class FreeSequenceEditor extends AbstractSequenceTypeEditor<FreeSequenceEditorGuiProvider> implements SequenceEditor {
    private static final long serialVersionUID = 1L;

    {
        // Its side panel holds the restriction-site track.
        FreeSequenceEditorGuiProvider gui = new FreeSequenceEditorGuiProvider();
        gui.setRestrictionSiteInfoProvider(new RestrictionSiteInfoProviderModel());
        setGuiProvider(gui);
    }

    @Override
    public Sequence getSequence() {
        return (Sequence) getObject();
    }
}
