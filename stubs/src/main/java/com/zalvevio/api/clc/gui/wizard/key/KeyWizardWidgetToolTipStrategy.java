// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard.key;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;

/** The tooltip of a key's widget. */
public interface KeyWizardWidgetToolTipStrategy {
    String getTextForTooltip(Key<?> key);
}
