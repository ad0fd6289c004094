// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.clc.gui.wizard.WizardWidget;

/** Told when a parameter widget changes. */
public interface WorkflowWidgetChangeListener {
    void widgetChanged(WizardWidget widget);
}
