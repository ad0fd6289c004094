// Stand-in for the absent workbench host.
package com.zalvevio.api.free.wizard.dynamic;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

/** A wizard: a chain of steps from getFirstStep() on, each naming the next with next(). */
public abstract class ClcWizardModel {
    private final WorkbenchManager manager;
    private final String helpSetName;
    private final String helpPropertyId;
    private final ClcStack<ClcWizardStepModel> stepHistory = new ClcStack<>();
    private final List<ClcWizardListener> listeners = new ArrayList<>();
    private boolean movingBackwards;
    private boolean remote;
    private State loadedStates; // from loadStepStates: each step gets its saved settings when first entered
    private final java.util.Set<String> statesApplied = new java.util.HashSet<>();

    public ClcWizardModel(WorkbenchManager manager) {
        this(manager, null, null);
    }

    public ClcWizardModel(WorkbenchManager manager, String helpPropertyId) {
        this(manager, null, helpPropertyId);
    }

    public ClcWizardModel(WorkbenchManager manager, String helpSetName, String helpPropertyId) {
        this.manager = manager;
        this.helpSetName = helpSetName;
        this.helpPropertyId = helpPropertyId;
    }

    protected abstract ClcWizardStepModel getFirstStep();

    public WorkbenchManager getManager() {
        return manager;
    }

    public String getHelpSetName() {
        return helpSetName;
    }

    public String getHelpPropertyId() {
        return helpPropertyId;
    }

    public String getDescription() {
        return null;
    }

    public void addListener(ClcWizardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ClcWizardListener listener) {
        listeners.remove(listener);
    }

    public ClcStack<ClcWizardStepModel> getStepHistory() {
        return stepHistory;
    }

    // The step after the current one, or null at the last step.
    protected ClcWizardStepModel next() {
        ClcWizardStepModel current = getCurrentStep();
        return current == null ? null : current.next();
    }

    public ClcWizardStepModel getCurrentStep() {
        return stepHistory.peek();
    }

    public boolean isMovingBackwards() {
        return movingBackwards;
    }

    public boolean isMovingForwards() {
        return !movingBackwards;
    }

    /** Tells the listeners that the current step's settings changed. */
    public void fireModelChanged() {
        for (ClcWizardListener l : new ArrayList<>(listeners)) {
            l.update();
        }
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    /** Enters the first step. */
    public ClcWizardStepModel start() {
        stepHistory.clear();
        ClcWizardStepModel first = getFirstStep();
        if (first != null) {
            enter(null, first);
        }
        return first;
    }

    /** Moves on to the step the current one names; returns it (null at the end). */
    public ClcWizardStepModel forward() {
        ClcWizardStepModel current = getCurrentStep();
        if (current == null) {
            return start();
        }
        ClcWizardStepModel next = current.next();
        if (next != null) {
            reach(next); // the next step's settings are in place before the current step's exit reads them
            current.stepExited();
            movingBackwards = false;
            enter(current, next);
        }
        return next;
    }

    /** Whether the current step's settings are acceptable and a step follows it. */
    public boolean canProgressNext() {
        ClcWizardStepModel current = getCurrentStep();
        return current != null && current.isCommitable() && current.next() != null;
    }

    /** Older name of canProgressNext. */
    public boolean isNextable() {
        return canProgressNext();
    }

    /** Commits the current step's view and moves on to the next step. */
    public void nextStep() throws ClcWizardException {
        ClcWizardStepModel current = getCurrentStep();
        if (current == null) {
            throw new ClcWizardException("The wizard has not started");
        }
        ClcWizardStepView view = current.getView();
        if (view != null && !view.commit()) {
            throw new ClcWizardException("The settings of step " + current.getUniqueStepID() + " are not valid");
        }
        if (forward() == null) {
            throw new ClcWizardException("No step follows " + current.getUniqueStepID());
        }
    }

    /** Moves back to the previous step; returns it (null at the first). */
    public ClcWizardStepModel back() {
        if (stepHistory.size() < 2) {
            return null;
        }
        ClcWizardStepModel old = stepHistory.pop();
        old.stepExited();
        movingBackwards = true;
        ClcWizardStepModel previous = stepHistory.peek();
        previous.stepEntered();
        fireCurrentStep(old, previous);
        return previous;
    }

    /** Joins a step to this wizard and, when it is first reached, gives it its saved settings. */
    protected void reach(ClcWizardStepModel step) {
        step.setModel(this);
        String id = step.getUniqueStepID();
        if (loadedStates != null && id != null && statesApplied.add(id) && loadedStates.containsKey(id)) {
            step.loadState(loadedStates.getChild(id));
        }
    }

    private void enter(ClcWizardStepModel old, ClcWizardStepModel step) {
        reach(step);
        stepHistory.push(step);
        step.stepEntered();
        fireCurrentStep(old, step);
    }

    private void fireCurrentStep(ClcWizardStepModel old, ClcWizardStepModel step) {
        for (ClcWizardListener l : new ArrayList<>(listeners)) {
            l.currentStep(old, step);
        }
    }

    public boolean isFinishable(ClcStack<ClcWizardStepModel> history) {
        ClcWizardStepModel current = history.peek();
        return current != null && current.isCommitable() && current.next() == null;
    }

    /** Finishes the wizard: tells the listeners (a ClcWizardAbortFinishException stops it). */
    public void finish() {
        for (ClcWizardListener l : new ArrayList<>(listeners)) {
            l.userFinishes();
        }
    }

    public void cancel() {
        for (ClcWizardListener l : new ArrayList<>(listeners)) {
            l.userCancels();
        }
    }

    /** The saved settings of every step entered so far, by step id. */
    public State saveStepStates() {
        State state = new State();
        List<ClcWizardStepModel> steps = new ArrayList<>();
        ClcStack<ClcWizardStepModel> copy = new ClcStack<>();
        while (!stepHistory.isEmpty()) {
            steps.add(0, copy.push(stepHistory.pop()));
        }
        for (ClcWizardStepModel s : steps) {
            stepHistory.push(s);
            state.putChild(s.getUniqueStepID(), s.saveState());
        }
        return state;
    }

    public void loadStepStates(State state) {
        if (state == null) {
            return;
        }
        loadedStates = state;
        statesApplied.clear();
        ClcStack<ClcWizardStepModel> copy = new ClcStack<>();
        List<ClcWizardStepModel> steps = new ArrayList<>();
        while (!stepHistory.isEmpty()) {
            steps.add(0, copy.push(stepHistory.pop()));
        }
        for (ClcWizardStepModel s : steps) {
            stepHistory.push(s);
            statesApplied.add(s.getUniqueStepID());
            if (state.containsKey(s.getUniqueStepID())) {
                s.loadState(state.getChild(s.getUniqueStepID()));
            }
        }
    }

    public void cleanup() {
        while (!stepHistory.isEmpty()) {
            stepHistory.pop().cleanup();
        }
    }
}
