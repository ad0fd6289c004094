// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard.key;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;

/** The key's long description, or its short one. */
public class DefaultKeyWizardWidgetToolTipStrategy implements KeyWizardWidgetToolTipStrategy {
    @Override
    public String getTextForTooltip(Key<?> key) {
        return key.getLongDescription() != null ? key.getLongDescription() : key.getShortDescription();
    }
}
