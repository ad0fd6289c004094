/*
 * Hides plugins that cannot be used in a workflow. Actions backed by a workflow, and plain
 * workflows, are run through workflow migration and kept only when no migration applies. Other
 * algo actions are kept when they are enabled and are either input/output actions or
 * workflow-enabled. Every other plugin is hidden.
 */
package com.zalvevio.progene.workflow.editor.actionFilter;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.clc.migration.executors.MigrationApplicable;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collection;

final class WorkflowActionUseableFilter implements WorkflowActionFilter {

    @Override
    public boolean filter(WorkflowActionFilterSubject filterSubject) {
        ClcPlugin plugin = filterSubject.getPlugin();
        if(plugin instanceof AlgoAction){
            AlgoAction action = (AlgoAction) plugin;
            // A non-null result means the action wraps a workflow, so the migration check decides
            // instead of the enabled check.
            Workflow workflow = WorkflowActionFacade.getInstance().getWorkflow(action);
            if(workflow != null){
                // Invalid workflow, hide it.
                WorkflowMigration migrations = WorkflowActionFacade.getInstance().runWorkflowMigration(workflow,WorkbenchManager.getSharedInstance());
                // The action is kept only when none of the migrations has content.
                Collection<MigrationApplicable> nonEmptyMigrations = migrations.getNonEmptyMigrations();
                return nonEmptyMigrations.isEmpty();

            } else if (action.isEnabled() && (WorkflowWorkbenchTool.isInputOrOutputAction(action) || WorkflowBaseTool.isWorkflowEnabled(action.createAlgo(), action.getClassKey()))){
                // Cannot be disregarded.
                return true;
            }
        }else if (plugin instanceof Workflow) {
            WorkflowMigration migration = WorkflowActionFacade.getInstance().runWorkflowMigration((Workflow) plugin, WorkbenchManager.getSharedInstance());
            return !(migration.hasMigrations());
        }

        // Disabled actions and plugins that are neither AlgoAction nor Workflow are hidden.
        return false;
    }

}
