// Stand-in for the absent workbench host.
package com.zalvevio.api.free.wizard.dynamic;

public abstract class ClcWizardListenerAdapter implements ClcWizardListener {
    @Override
    public void currentStep(ClcWizardStepModel oldStep, ClcWizardStepModel newStep) {
    }

    @Override
    public void userFinishes() {
    }

    @Override
    public void userCancels() {
    }

    @Override
    public void update() {
    }
}
