// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import java.util.LinkedList;

/** Builds a chain of parameter steps in front of a given next step. */
public class WizardBuilder {
    private final AlgoParameters parameters;
    private final ClcWizardStepModel nextStep;
    private final LinkedList<WizardStepBuilder> steps = new LinkedList<>();

    public WizardBuilder(AlgoParameters parameters, ClcWizardStepModel nextStep) {
        this.parameters = parameters;
        this.nextStep = nextStep;
    }

    public WizardStepBuilder prependStep(String id, String title) {
        WizardStepBuilder b = new WizardStepBuilder(id, title, parameters);
        steps.addFirst(b);
        return b;
    }

    public WizardStepBuilder appendStep(String id, String title) {
        WizardStepBuilder b = new WizardStepBuilder(id, title, parameters);
        steps.addLast(b);
        return b;
    }

    /** The first step; the steps follow each other and end in the next step given. */
    public ClcWizardStepModel getFirstStep() {
        ClcWizardStepModel next = nextStep;
        for (int i = steps.size() - 1; i >= 0; i--) {
            steps.get(i).setNext(next);
            next = steps.get(i).build();
        }
        return next;
    }
}
