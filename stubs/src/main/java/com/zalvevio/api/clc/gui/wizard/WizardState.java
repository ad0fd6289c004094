// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;

/** What the widgets of a wizard step share: the parameters, and whether they are enabled. */
public interface WizardState {
    AlgoParameters getParameters();

    AlgoWizardStepModel getStepModel();

    void widgetChanged(WizardWidget widget);

    boolean isEnabled();

    /** A state for widgets that are enabled only while this one is and the condition holds. */
    WizardState enabledWhen(Source<Boolean> condition);

    WizardWidgetConfiguration getWizardWidgetConfiguration();
}
