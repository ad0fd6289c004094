/*
 * Confirmation step of the advanced wizard; it keeps its owning wizard and always moves on to that
 * wizard's summary step.
 */
package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

class ConfirmStep
        extends ConfirmStepBase {
    private final FormatDbAdvancedWizard wizard;

    ConfirmStep(FormatDbAdvancedWizard wizard) {
        this.wizard = wizard;
    }

    public ClcWizardStepModel next() {
        return this.wizard.getSummaryStep();
    }
}
