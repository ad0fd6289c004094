// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.wizard;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetConfiguration;
import com.zalvevio.api.clc.gui.wizard.key.DefaultKeyWizardWidgetToolTipStrategy;

/** A wizard widget for one key: T is the key's value type, U the key's class. */
public abstract class AbstractKeyWizardWidget<T, U> implements WizardWidget {
    protected final WizardState state;
    protected final U key;

    @SuppressWarnings("unchecked")
    protected AbstractKeyWizardWidget(WizardState state, Key<?> key) {
        this.state = state;
        this.key = (U) key;
    }

    /** The tooltip the wizard's configuration gives for the key. */
    protected String getTextForTooltip(Key<?> key) {
        WizardWidgetConfiguration configuration = state.getWizardWidgetConfiguration();
        if (configuration == null || configuration.getToolTipStrategy() == null) {
            return new DefaultKeyWizardWidgetToolTipStrategy().getTextForTooltip(key);
        }
        return configuration.getToolTipStrategy().getTextForTooltip(key);
    }
}
