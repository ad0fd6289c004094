// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;

/** Makes the widget for a parameter key. */
public interface WizardWidgetFactory {
    WizardWidget widget(WizardState state, Key<?> key);
}
