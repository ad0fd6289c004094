// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.validation;

import com.zalvevio.api.base.workflow.Workflow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Validates a workflow (in a background thread on request) and tells its listeners. */
public abstract class AbstractWorkflowValidation {
    protected final Workflow workflow;
    private final List<ValidationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean enabled = true;

    protected AbstractWorkflowValidation(Workflow workflow) {
        this.workflow = workflow;
    }

    protected abstract WorkflowValidationObject doValidate();

    protected abstract void reportError(RuntimeException exception);

    public void addValidationListener(ValidationListener listener) {
        listeners.add(listener);
    }

    public void removeValidationListener(ValidationListener listener) {
        listeners.remove(listener);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected void informValidationStarts() {
        for (ValidationListener each : listeners) {
            each.validationStarts();
        }
    }

    protected void informValidationChanged(WorkflowValidationObject validation) {
        for (ValidationListener each : listeners) {
            each.validationChanged(validation);
        }
    }

    /** Validates now, in the calling thread. */
    public WorkflowValidationObject validate() {
        informValidationStarts();
        try {
            WorkflowValidationObject result = doValidate();
            informValidationChanged(result);
            return result;
        } catch (RuntimeException e) {
            reportError(e);
            return null;
        }
    }

    public void validateInThread() {
        Thread t = new Thread(this::validate, "Workflow validation");
        t.setDaemon(true);
        t.start();
    }
}
