// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import com.zalvevio.api.clc.gui.wizard.key.KeyWizardWidgetToolTipStrategy;

/** How a wizard's widgets are set up. */
public interface WizardWidgetConfiguration {
    KeyWizardWidgetToolTipStrategy getToolTipStrategy();
}
