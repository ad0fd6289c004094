// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JComponent;
import javax.swing.JLabel;

// The step where the user picks the objects an algo runs on (one run, or one run per batch).
public class AlgoMultiSelectStep extends ClcWizardStepModel {
    private final WorkbenchManager manager;
    private final MultiSelectRestrictor restrictor;
    private final NextStepProvider nextStepProvider;
    private ClcObject[] selectedObjects = new ClcObject[0];
    private boolean inBatchMode;

    public AlgoMultiSelectStep(WorkbenchManager manager, MultiSelectRestrictor restrictor, NextStepProvider nextStepProvider) {
        this.manager = manager;
        this.restrictor = restrictor;
        this.nextStepProvider = nextStepProvider;
    }

    public WorkbenchManager getManager() {
        return manager;
    }

    public MultiSelectRestrictor getRestrictor() {
        return restrictor;
    }

    @Override
    public String getUniqueStepID() {
        return "algo_multi_select";
    }

    @Override
    public ClcWizardStepModel next() {
        return nextStepProvider == null ? null : nextStepProvider.getNextStep();
    }

    public ClcObject[] getSelectedObjects() {
        return selectedObjects.clone();
    }

    public void setSelectedObjects(ClcObject[] objects) {
        this.selectedObjects = objects == null ? new ClcObject[0] : objects.clone();
    }

    // The selection with metadata rows replaced by the data they point at (none here: the selection itself).
    public ClcObject[] getSelectedObjectsResolveMetadata() {
        return getSelectedObjects();
    }

    public boolean isInBatchMode() {
        return inBatchMode;
    }

    public void setInBatchMode(boolean inBatchMode) {
        this.inBatchMode = inBatchMode;
    }

    @Override
    public ClcWizardStepView getView() {
        return new ClcWizardStepView(this) {
            @Override
            public JComponent getUI() {
                return new JLabel(selectedObjects.length + " objects selected");
            }
        };
    }
}
