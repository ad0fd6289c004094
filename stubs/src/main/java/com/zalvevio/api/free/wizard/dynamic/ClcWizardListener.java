// Stand-in for the absent workbench host.
package com.zalvevio.api.free.wizard.dynamic;

/** Told when a wizard moves between steps, finishes or is cancelled. */
public interface ClcWizardListener {
    void currentStep(ClcWizardStepModel oldStep, ClcWizardStepModel newStep);

    void userFinishes();

    void userCancels();

    /** A step's settings changed (e.g. so the wizard rechecks its buttons). */
    void update();
}
