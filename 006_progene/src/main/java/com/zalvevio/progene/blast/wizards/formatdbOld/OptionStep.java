/*
 * Option step of the advanced wizard, reached when the selection step reports a selection; it
 * always continues to the wizard's confirm step.
 */
package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

class OptionStep
        extends OptionStepBase {
    private final FormatDbAdvancedWizard wizard;

    OptionStep(FormatDbAdvancedWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public ClcWizardStepModel next() {
        return this.wizard.getConfirmStep();
    }
}
