/*
 * Last step of the simple wizard: it is always commitable, next() returns null so nothing follows
 * it, and loadModel ignores the given map.
 */
package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.framework.StepModel;

import java.util.HashMap;

class ModelStep
        extends StepModel {
    ModelStep(FormatDbWizard wizard) {
    }

    @Override
    public boolean isCommitable() {
        return true;
    }


    public ClcWizardStepModel next() {
        return null;
    }


    public void loadModel(HashMap model) {
    }
}
