package com.zalvevio.progene.workflow.branching;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.workbench.DefaultWorkflowActionGroup;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;

import java.util.List;

/**
 * Workflow action group for the branching actions.
 */
public class BranchingWorkflowActionGroup extends DefaultWorkflowActionGroup {

    public static final String ID = "branching_workflow_action_group";

    public BranchingWorkflowActionGroup() {
        // Uses the display name of BranchingActionGroup but its own ID, so the two groups are kept
        // apart.
        super(ID, BranchingActionGroup.NAME);
    }

    /**
     * Adds a branching workflow action group to the given action group if there are branching actions.
     *
     * @param manager  workbench manager
     * @param actionGroup  The action group to be added to
     */
    public static void populateAndAdd(WorkbenchManager manager, WorkflowActionGroup actionGroup) {
        // Nothing is added if the branching group is not registered or holds no actions. This
        // keeps an empty submenu out of the workflow menu.
        ActionGroup branchingActionGroup = manager.getActionManager().findActionGroup(BranchingActionGroup.ID);
        if (branchingActionGroup == null) {
            return;
        }
        List<ClcAction> list = branchingActionGroup.getContainedActions();
        if (list.isEmpty()) {
            return;
        }
        BranchingWorkflowActionGroup branchingWorkflowActionGroup = new BranchingWorkflowActionGroup();
        // The contained actions are copied in the order the source group lists them.
        branchingWorkflowActionGroup.addPreserveOrderFromActionGroup(branchingActionGroup, list);
        actionGroup.add(branchingWorkflowActionGroup);
    }

}
