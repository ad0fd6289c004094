package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

class SelectionStep
        extends SelectionStepBase {
    private final FormatDbAdvancedWizard wizard;

    SelectionStep(FormatDbAdvancedWizard paramFormatDbAdvancedWizard) {
        this.wizard = paramFormatDbAdvancedWizard;
    }

    @Override
    public ClcWizardStepModel next() {
        ClcWizardStepModel localClcWizardStepModel = null;
        if (isSelected()) {
            localClcWizardStepModel = this.wizard.getOptionStep();
        } else {
            localClcWizardStepModel = this.wizard.getRestrictorStep();
        }
        return localClcWizardStepModel;
    }
}
