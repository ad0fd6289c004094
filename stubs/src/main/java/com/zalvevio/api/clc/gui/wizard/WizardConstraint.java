// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

/** A check over a whole wizard step. */
public interface WizardConstraint {
    void checkValidity(WizardErrorHandler errorHandler);
}
