// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.wizard;

import com.zalvevio.api.base.algorithm.parameter.keys.GuidedStringKey;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.free.framework.searching.SearchGuide;

import java.util.List;

/** A text field for a guided text key; the source gives the guides offered for it. */
public class GuidedTextFieldWizardWidget extends WizardContentsFactory.KeyWizardWidget {
    private final GuidedStringKey key;
    private final SearchGuidesSource source;

    public GuidedTextFieldWizardWidget(WizardState state, GuidedStringKey key, SearchGuidesSource source) {
        super(state, key);
        this.key = key;
        this.source = source;
    }

    public List<SearchGuide> getSearchGuides() {
        return source.getSearchGuides(key);
    }

    public interface SearchGuidesSource {
        List<SearchGuide> getSearchGuides(GuidedStringKey key);
    }
}
