// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.wizard;

import com.zalvevio.api.free.algorithms.framework.Algorithm;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

// The wizard step of an old-style algorithm: holds the algorithm, the step after it and the view.
public class AlgorithmWizardStepModel extends ClcWizardStepModel {
    private final Algorithm algorithm;
    private final WorkbenchManager manager;
    private final ClcWizardStepModel nextStep;
    private ClcWizardStepView view;

    public AlgorithmWizardStepModel(Algorithm algorithm, WorkbenchManager manager, ClcWizardStepModel nextStep) {
        this.algorithm = algorithm;
        this.manager = manager;
        this.nextStep = nextStep;
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public WorkbenchManager getManager() {
        return manager;
    }

    @Override
    public ClcWizardStepModel next() {
        return nextStep;
    }

    @Override
    public String getUniqueStepID() {
        return algorithm.getClass().getName();
    }

    @Override
    public ClcWizardStepView getView() {
        return view;
    }

    public void setView(ClcWizardStepView view) {
        this.view = view;
    }
}
