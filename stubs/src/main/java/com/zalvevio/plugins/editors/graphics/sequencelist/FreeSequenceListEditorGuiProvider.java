// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencelist;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.RestrictionSiteInfoProviderModel;

// The sequence list editor's GUI parts the plug-in reaches: its restriction-site track model.
public class FreeSequenceListEditorGuiProvider {
    private RestrictionSiteInfoProviderModel restrictionSiteInfoProviderModel;

    public RestrictionSiteInfoProviderModel getRestrictionSiteInfoProviderModel() {
        return restrictionSiteInfoProviderModel;
    }

    public void setRestrictionSiteInfoProviderModel(RestrictionSiteInfoProviderModel model) {
        this.restrictionSiteInfoProviderModel = model;
    }
}
