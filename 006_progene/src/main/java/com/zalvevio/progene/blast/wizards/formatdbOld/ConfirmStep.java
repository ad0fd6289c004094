package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

class ConfirmStep
        extends ConfirmStepBase {
    private final FormatDbAdvancedWizard wizard;

    ConfirmStep(FormatDbAdvancedWizard paramFormatDbAdvancedWizard) {
        this.wizard = paramFormatDbAdvancedWizard;
    }

    public ClcWizardStepModel next() {
        return this.wizard.getSummaryStep();
    }
}
