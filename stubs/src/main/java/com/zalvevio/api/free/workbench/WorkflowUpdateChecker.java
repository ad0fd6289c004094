// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.workflow.InstallableWorkflow;

import java.util.Collection;

/** Finds installed workflows that need updating to this version of the workbench. */
public interface WorkflowUpdateChecker {
    /** Checks the installed workflows; true when some need updating. */
    boolean checkWorkflowUpdates();

    Collection<InstallableWorkflow> getWorkflowsNeedingUpdate();

    void clearSkippedWorkflowUpdates();

    void skipUpdates();
}
