/*
 * Opening step of the advanced wizard that chooses the route: when isSelected() is true it moves
 * to the option step, otherwise to the restrictor step, where objects are chosen.
 */
package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

class SelectionStep
        extends SelectionStepBase {
    private final FormatDbAdvancedWizard wizard;

    SelectionStep(FormatDbAdvancedWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public ClcWizardStepModel next() {
        ClcWizardStepModel nextStep = null;
        if (isSelected()) {
            nextStep = this.wizard.getOptionStep();
        } else {
            nextStep = this.wizard.getRestrictorStep();
        }
        return nextStep;
    }
}
