/*
 * Wizard step model that always returns the step given at construction as its next step, and has a
 * fixed step ID. It overrides cleanupNext with an empty body, so nothing is done there for this
 * step.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

public class NoClearOfNextStepModel extends BranchingClcWizardStepModel {
    private ClcWizardStepModel next;

    public NoClearOfNextStepModel(ClcWizardStepModel next) {
        this.next = next;
    }

    @Override
    public ClcWizardStepModel next() {
        return next;
    }

    protected void cleanupNext() {
        // deliberately blank
    }

    @Override
    public String getUniqueStepID() {
        return "NoClearOfNextStepModel";
    }
}
