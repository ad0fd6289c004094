// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

// An algorithm with wizard steps for its settings.
public interface GuiAlgorithm extends Algorithm {
    ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager manager, ClcWizardStepModel nextStep);

    // The view of the algorithm's wizard step with this index (null: the wizard's own).
    ClcWizardStepView getStepView(int index, ClcWizardStepModel model);

    boolean isCommitable();

    WorkbenchManager getManager();
}
