/*
 * Builds the "Web Info" submenu that holds the web lookup actions and attaches it to the sequence,
 * sequence list and alignment name menus. init calls createActionGroup, which gets a fresh list of
 * the four lookup actions from getInitialActionList. It initialises each action with the manager,
 * adds it to a new ActionGroup and registers the group with the action manager. The same group
 * instance is then added under all three parent groups. The group action itself is always visible
 * and enabled and does nothing when run; only its sub-actions do work.
 */
package com.zalvevio.progene.actions.lookup;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.NameEditor;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.editors.graphics.newsequence.actions.AbstractSequenceNameAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

/**
 * This class handles the LookupActions.
 */
public class LookupGroup extends AbstractSequenceNameAction {

    /** The serial version UID. */
    private static final long serialVersionUID = -9089026566930751251L;

    /** The plugin group. */
    public static final String PLUGIN_GROUP = "progene";    


    /** {@inheritDoc} */
    public void init(WorkbenchManager manager) {
        // Runs first, so the manager is in place before createActionGroup reads it through
        // getManager().
        super.init(manager);
        ActionGroup actionGroup = createActionGroup(manager);
        // One ActionGroup object is shared by all three parent groups, not copied for each.
        manager.getActionManager().findActionGroup("SequenceTypeNameActionGroup").addActionGroup(actionGroup);
        manager.getActionManager().findActionGroup("SequenceListNameActionGroup").addActionGroup(actionGroup);
        manager.getActionManager().findActionGroup("AlignmentNameActionGroup").addActionGroup(actionGroup);
    }

    /** {@inheritDoc} */
    public double getVersion() {
        return 1.0;
    }

    /** {@inheritDoc} */
    public String getClassKey() {
        return "actiongroup.lookup";
    }

    /** {@inheritDoc} */
    public String getName() {
        return "Web Info";
    }

    /** {@inheritDoc} */
    public ActionGroup getParent() {
        // A null parent is passed to the ActionGroup constructor; the group is attached to its
        // parents through addActionGroup in init.
        return null;
    }

    /** {@inheritDoc} */
    public ActionGroup.GroupType getType() {
        return ActionGroup.SUBMENUTYPE;
    }
    
    /** {@inheritDoc} */
    public Collection<ClcAction> getInitialActionList() {
        
        // A new list of new action instances is built on each call; the actions are added to the
        // group in this order.
        final List<ClcAction> actions = new ArrayList<ClcAction>();
        actions.add(new LookupPubmedAction());
        actions.add(new LookupGoogleAction());
        actions.add(new LookupSwissProtAction());
        actions.add(new LookupGenbankAction());
        
        return actions;
    }
    
    /** {@inheritDoc} */
    public ActionGroup createActionGroup(WorkbenchManager manager) {
        
        // The same icon resource is passed for both icon arguments.
        final ActionGroup actionGroup = new ActionGroup(manager,
                                                        getClassKey(),
                                                        getName(),
                                                        getType(),
                                                        getParent(),
                                                        new DefaultClcIcon("actions/world_wide_web"),
                                                        new DefaultClcIcon("actions/world_wide_web"));
        
        // Add initial actions
        final Collection<ClcAction> actions = getInitialActionList();
        final Iterator<ClcAction> iterator = actions.iterator();
        while (iterator.hasNext()) {
            ClcAction clcAction = iterator.next();
            // AbstractLookupAction.init disables each lookup action, which stays disabled until
            // its own setContext enables it.
            clcAction.init(getManager());
            actionGroup.addAction(clcAction);
        }
        
        // Registers the group before returning it, so the group is registered before init attaches
        // it to the three parent groups.
        getManager().getActionManager().registerActionGroup(actionGroup);
        
        return actionGroup;
    }

    /** {@inheritDoc} */
    public void setContext(NameEditor editor, Sequence sequence) {
        super.setContext(editor, sequence);
        // The submenu entry is always shown and enabled, whatever the sequence; whether each
        // lookup is available is decided by the sub-actions' own setContext.
        setVisible(true);
        setEnabled(true);
        putValue(Action.SHORT_DESCRIPTION, "");
    }

    /** {@inheritDoc} */
    protected void execute(ActionEvent e) throws Exception {
        // Do nothing here since this action just works like a placeholder for the sub actions
    }
    
}
