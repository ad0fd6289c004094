// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.workflow.Workflow;

import java.util.Collection;

/** Told when installed workflows, snippets or workflow tool groups change. */
public interface WorkflowChangeListener {
    void workflowInstalled(Workflow workflow);

    void workflowsInstalled();

    void workflowUninstalled(Workflow workflow);

    void workflowRenamed(Workflow workflow, String oldName, String newName);

    void workflowConfigured(Workflow workflow);

    void workflowMigrated(Workflow workflow);

    void serverWorkflowRegistered(Workflow workflow);

    void snippetInstalled(Workflow snippet);

    void snippetsInstalled();

    void snippetMigrated(Workflow snippet);

    void snippetUninstalled(Workflow snippet);

    void workflowActionGroupsRegistered(Collection<? extends WorkflowActionGroup> actionGroups);
}
