/*
 * Action tree whose top level lists the special plugins given to the constructor, then the actions
 * from WorkflowActionFacade, with the facade's action groups as groups. Loading is lazy: rebuild
 * fetches groups and actions before the superclass rebuild runs. createUI and prepareForRendering
 * call rebuild only while the group list is empty.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

class WorkflowToolboxActionTree extends WorkflowActionTree {
    private List<WorkflowActionGroup> actionGroups;
    private Collection<ClcPlugin> actions;

    private final ClcPlugin[] specialActions;

    WorkflowToolboxActionTree(ClcPlugin ... plugins) {
        this.specialActions = plugins;
        // Starts empty, so the first createUI or prepareForRendering call triggers a load.
        actionGroups = CreateList.of();
    }

    @Override
    void rebuild(Activity activity) {
        // Both fields are filled before super.rebuild, so the superclass sees the new groups and
        // actions through the getters below.
        actionGroups = CreateList.from(WorkflowActionFacade.getInstance().getWorkflowActionGroups(activity.getChildActivity(0.95)));
        actions = WorkflowActionFacade.getInstance().getActions(activity.getChildActivity(0.05));
        super.rebuild(activity);
    }

    @Override
    JComponent createUI(boolean allowMultipleSelection, boolean expandAll, Collection<ClcPlugin> previousSelected) {
        if(Null.isEmpty(actionGroups)){
            // No caller activity is available here, so progress is reported to a no-op activity.
            rebuild(NullActivity.INSTANCE);
        }
        return super.createUI(allowMultipleSelection, expandAll, previousSelected);
    }

    @Override
    protected List<WorkflowActionGroup> getTopLevelActionGroups() {
       return actionGroups;
    }

    @Override
    protected List<ClcPlugin> getTopLevelActions() {
        // The special plugins come first, ahead of the facade's actions.
        return CreateList.asConcatenationOf(Arrays.asList(specialActions), actions);
    }

    @Override
    void prepareForRendering(Activity activity) {
        // If the facade returns no groups, the list stays empty and every later call fetches
        // again.
        if(Null.isEmpty(actionGroups)){
            rebuild(activity);
        }
    }
}
