/*
 * Builds a one-page wizard around a single, lazily created enzyme region step, which every step
 * accessor returns. The step counts as committable only once it yields a non-empty cutter array,
 * and the wizard can finish only while that step is current and committable.
 */
package com.zalvevio.progene.actions.enzymeregion;

import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class EnzymeRegionWizard extends ClcWizardModel {
    /**
     * Created on the first getStep call and reused afterwards, so isFinishable's equality check
     * compares against the same instance.
     */
    private EnzymeRegionStep step = null;

    private static final String description = "";

    public ClcWizardStepModel getStep() {
        if (step == null) {
            step = new EnzymeRegionStep() {
                public boolean isCommitable() {
                    /*
                     * Make sure that valid parameters has been fetched from step.
                     */
                    return ((getCutters() != null) && (getCutters().length != 0));
                }

                // Returning null means no page follows this one.
                public ClcWizardStepModel next() {
                    return null;
                }
            };
            // Links the step back to this wizard, once, when it is created.
            step.setWizard(this);
        } return step;
    }

    public EnzymeRegionWizard(WorkbenchManager manager, String name) {
        super(manager, name);
    }

    public String getDescription() {
        return description;
    }

    protected ClcWizardStepModel getFirstStep() {
        return getStep();
    }

    public ClcWizardStepModel getStepModel() {
        return getStep();
    }

    public boolean isFinishable(ClcStack conditions) {
        /*
         * This wizard only has a single page. Forward to it.
         */
        return getCurrentStep().equals(getStep()) && getStep().isCommitable();
    }
}
