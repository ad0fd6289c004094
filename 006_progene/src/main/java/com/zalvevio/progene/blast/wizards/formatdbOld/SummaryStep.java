/*
 * Summary step of the advanced wizard; moving on fetches the final step, and that fetch copies
 * this step's value into the final step.
 */
package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

class SummaryStep
        extends SummaryStepBase {
    private final FormatDbAdvancedWizard wizard;

    SummaryStep(FormatDbAdvancedWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public ClcWizardStepModel next() {
        return this.wizard.getFinalStep();
    }
}
