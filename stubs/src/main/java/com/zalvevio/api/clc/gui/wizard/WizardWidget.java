// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

/** A widget in a parameter wizard step, bound to parameters. */
public interface WizardWidget {
    void addTo(WizardWidgetContainer container);

    /** Shows the current parameter values. */
    void updateWidget();

    /** Writes the shown values into the parameters, reporting bad input. */
    void updateParameters(WizardErrorHandler errorHandler);
}
