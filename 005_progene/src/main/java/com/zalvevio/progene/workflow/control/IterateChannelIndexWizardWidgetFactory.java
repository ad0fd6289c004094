/*
 * Wizard widget factory that IterateAlgoAction registers for IterateChannelIndexKey; each call
 * builds a fresh IterateChannelIndexWizardWidget after casting the key, so any other key type
 * makes the cast throw ClassCastException.
 */
package com.zalvevio.progene.workflow.control;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.base.workflow.control.parameter.IterateChannelIndexKey;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetFactory;

/**
 * Factory for {@link IterateChannelIndexWizardWidget}s.
 *
 */
class IterateChannelIndexWizardWidgetFactory implements WizardWidgetFactory {

    @Override
    public WizardWidget widget(WizardState state, Key<?> key) {
        return new IterateChannelIndexWizardWidget(state, (IterateChannelIndexKey) key);
    }
}
