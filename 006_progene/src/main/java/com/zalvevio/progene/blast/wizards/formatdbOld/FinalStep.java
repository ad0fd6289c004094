/*
 * Last step of the advanced wizard: next() returns null, so no step follows it, and loadModel
 * ignores the map it is given.
 */
package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.framework.StepModel;

import java.util.HashMap;

class FinalStep
        extends StepModel {
    FinalStep(FormatDbAdvancedWizard wizard) {
    }

    public ClcWizardStepModel next() {
        return null;
    }


    public void loadModel(HashMap model) {
    }
}
