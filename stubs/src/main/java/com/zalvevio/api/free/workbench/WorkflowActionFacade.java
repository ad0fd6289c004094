// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.clc.workflow.HostImplementations;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;

import java.util.Collection;
import java.util.List;

/**
 * The tools the workflow editor offers, and the actions that run workflows. The plug-in provides the
 * implementation; the host loads it by name unless one has been set.
 */
public abstract class WorkflowActionFacade {
    static final String IMPLEMENTATION = "com.zalvevio.progene.workflow.execution.WorkflowActionFacadeImpl";
    private static WorkflowActionFacade instance;

    public static synchronized WorkflowActionFacade getInstance() {
        if (instance == null) {
            instance = HostImplementations.load(WorkflowActionFacade.class, IMPLEMENTATION);
        }
        return instance;
    }

    public static synchronized void setInstance(WorkflowActionFacade facade) {
        instance = facade;
    }

    public abstract WorkflowMigration runWorkflowMigration(Workflow workflow, WorkbenchManager manager);

    public abstract Collection<WorkflowActionGroup> getWorkflowActionGroups(Activity activity);

    public abstract List<WorkflowActionGroup> getFavoriteWorkflowActionGroups(Activity activity);

    public abstract void registerWorkflowAction(ClcPlugin plugin);

    public abstract void registerWorkflowSnippet(Workflow workflow);

    public abstract void unregisterWorkflowSnippet(Workflow workflow);

    public abstract Collection<ClcPlugin> getActions(Activity activity);

    public abstract void registerWorkflowActionGroup(WorkflowActionGroup actionGroup);

    public abstract void registerActionGroups(Iterable<? extends ActionGroup> actionGroups);

    public abstract AlgoAction newWorkbenchInstalledWorkflow(InstallableWorkflow workflow);

    public abstract AlgoAction newTestWorkflowAction(Workflow workflow);

    public abstract boolean isWorkflowAction(ClcAction action);

    public abstract Workflow getWorkflow(ClcAction action);

    public abstract AlgoAction getWorkbenchWorkflowAction(WorkbenchManager manager, Workflow workflow);

    public abstract void removeWorkbenchInstalledWorkflow(WorkbenchManager manager, Workflow workflow);
}
