// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.execution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The run of one workflow element; its class key is the element's unique id. */
public class WorkflowJob {
    private final String classKey;
    private final List<Throwable> failures = new ArrayList<>();
    private boolean successful;

    public WorkflowJob(String classKey) {
        this.classKey = classKey;
    }

    public String getClassKey() {
        return classKey;
    }

    public boolean wasSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public List<Throwable> getFailures() {
        return Collections.unmodifiableList(failures);
    }

    public void addFailure(Throwable failure) {
        failures.add(failure);
    }
}
