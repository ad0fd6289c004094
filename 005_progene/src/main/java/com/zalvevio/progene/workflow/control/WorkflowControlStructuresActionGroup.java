/*
 * Builds the Control Flow workflow menu group from the iterate and distribute actions and
 * registers it with the workflow action facade. initialize creates a group, looks each action key
 * up in the workbench's action manager, adds the ones found, sets folder icons and registers the
 * group before returning it. Each call to initialize creates and registers a new group.
 */
package com.zalvevio.progene.workflow.control;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.DefaultWorkflowActionGroup;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;

import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;

/**
 * Workflow action group for the workflow control structures
 */
public class WorkflowControlStructuresActionGroup extends DefaultWorkflowActionGroup {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, WorkflowControlStructuresActionGroup.class);

    public static final String ID = "workflow_control_structures_action_group";

    public WorkflowControlStructuresActionGroup() {
        super(ID, "Control Flow");
    }

    /**
     * Only delegates to the superclass, so the menu position is the inherited default.
     */
    @Override
    public int getPreferredMenuLocation() {
        return super.getPreferredMenuLocation();
    }


    /**
     * Creates and registers the control flow action group.
     *
     * @param manager workbench manager
     * @return the action group
     */
    public static WorkflowActionGroup initialize(WorkbenchManager manager) {
        WorkflowControlStructuresActionGroup actionGroup = new WorkflowControlStructuresActionGroup();
        // The list order sets the order in which actions are added: iterate first, then
        // distribute.
        final Collection<String> actionKeys = Arrays.asList(IterateAlgoAction.CLASS_KEY,
                DistributeAlgoAction.CLASS_KEY);
        ActionManager actionManager = manager.getActionManager();
        for (String actionKey : actionKeys) {
            final ClcAction action = actionManager.getAction(actionKey);
            if (action != null) {
                actionGroup.add(action);
            } else {
                // A missing action is logged at debug level and skipped, so the group can end up
                // with one or no actions and is still registered.
                LOGGER.debug("No such action " + actionKey);
            }
        }
        actionGroup.setOpenIcon(new DefaultClcIcon("workflows/wfc_folder_open"));
        actionGroup.setCloseIcon(new DefaultClcIcon("workflows/wfc_folder_closed"));
        WorkflowActionFacade.getInstance().registerWorkflowActionGroup(actionGroup);

        return actionGroup;
    }
}
