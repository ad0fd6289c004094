// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.workflow.Workflow;

import java.util.Collection;

/** A WorkflowChangeListener that ignores every change; subclasses override what they follow. */
public abstract class WorkflowChangeAdapter implements WorkflowChangeListener {
    @Override
    public void workflowInstalled(Workflow workflow) {
    }

    @Override
    public void workflowsInstalled() {
    }

    @Override
    public void workflowUninstalled(Workflow workflow) {
    }

    @Override
    public void workflowRenamed(Workflow workflow, String oldName, String newName) {
    }

    @Override
    public void workflowConfigured(Workflow workflow) {
    }

    @Override
    public void workflowMigrated(Workflow workflow) {
    }

    @Override
    public void serverWorkflowRegistered(Workflow workflow) {
    }

    @Override
    public void snippetInstalled(Workflow snippet) {
    }

    @Override
    public void snippetsInstalled() {
    }

    @Override
    public void snippetMigrated(Workflow snippet) {
    }

    @Override
    public void snippetUninstalled(Workflow snippet) {
    }

    @Override
    public void workflowActionGroupsRegistered(Collection<? extends WorkflowActionGroup> actionGroups) {
    }
}
