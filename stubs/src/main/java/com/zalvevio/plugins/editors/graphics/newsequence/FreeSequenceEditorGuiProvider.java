// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.newsequence;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.RestrictionSiteInfoProviderModel;

// The sequence editor's GUI parts the plug-in reaches: its restriction-site track model.
public class FreeSequenceEditorGuiProvider {
    private RestrictionSiteInfoProviderModel restrictionSiteInfoProvider;

    public RestrictionSiteInfoProviderModel getRestrictionSiteInfoProvider() {
        return restrictionSiteInfoProvider;
    }

    public void setRestrictionSiteInfoProvider(RestrictionSiteInfoProviderModel model) {
        this.restrictionSiteInfoProvider = model;
    }
}
