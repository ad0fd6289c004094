// Stand-in for the absent workbench host.
package com.zalvevio.api.free.wizard.dynamic;

import com.zalvevio.api.base.util.State;

/** One step of a wizard: its settings, its view and the step after it. */
public abstract class ClcWizardStepModel {
    /** Hands out the step that follows. */
    public interface NextStepProvider {
        ClcWizardStepModel getNextStep();
    }

    private final java.util.List<ClcWizardListener> listeners = new java.util.ArrayList<>();
    private ClcWizardModel model;
    private String description;

    public ClcWizardStepModel() {
    }

    public abstract String getUniqueStepID();

    public abstract ClcWizardStepView getView();

    /** The step after this one; null when this is the last. */
    public ClcWizardStepModel next() {
        return null;
    }

    /** A branching step only chooses the step after it and has no view: the wizard passes over it. */
    public boolean isBranchingStep() {
        return false;
    }

    public ClcWizardModel getModel() {
        return model;
    }

    public void setModel(ClcWizardModel model) {
        this.model = model;
    }

    public void addListener(ClcWizardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ClcWizardListener listener) {
        listeners.remove(listener);
    }

    /** Tells this step's listeners and its wizard that the step's settings changed. */
    public void fireModelChanged() {
        for (ClcWizardListener l : new java.util.ArrayList<>(listeners)) {
            l.update();
        }
        if (model != null) {
            model.fireModelChanged();
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return description;
    }

    public boolean isCommitable() {
        return true;
    }

    public boolean isSkippable() {
        return false;
    }

    public boolean isBlocking() {
        return false;
    }

    public boolean showTipsLink() {
        return false;
    }

    public boolean canRestore() {
        return true;
    }

    public void loadState(State state) {
    }

    public State saveState() {
        return new State();
    }

    public void restoreToFactory() {
    }

    protected void stepEntered() {
    }

    protected void stepExited() {
    }

    public void cleanup() {
    }

    @Override
    public String toString() {
        return description != null ? description : getUniqueStepID();
    }
}
