// Stand-in for the absent workbench host.
package com.zalvevio.api.free.wizard.dynamic;

import javax.swing.JComponent;

/** The view of a wizard step: builds its component from the step model. */
public abstract class ClcWizardStepView {
    private final ClcWizardStepModel model;

    public ClcWizardStepView(ClcWizardStepModel model) {
        this.model = model;
    }

    public ClcWizardStepModel getModel() {
        return model;
    }

    public abstract JComponent getUI();

    /** Writes the view's values into the model; false when they are not valid. */
    public boolean commit() {
        return true;
    }

    // True while a view reports fireNextable: the wizard then updates its buttons, not the view that reported.
    static boolean firingNextable;

    /** Tells the wizard that whether it can move on may have changed. */
    protected void fireNextable() {
        firingNextable = true;
        try {
            model.fireModelChanged();
        } finally {
            firingNextable = false;
        }
    }

    public void updateUI() {
    }

    public void cleanup() {
    }
}
