// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of actions and action groups by class key. Groups the host defines (its menus, editor
 * and context groups) are made on first request; a plug-in group registered later under the same
 * key takes over their actions and place.
 */
public class ActionManager {
    private final WorkbenchManager manager;
    private final Map<String, ClcAction> actions = new LinkedHashMap<>();
    private final Map<String, ActionGroup> groups = new LinkedHashMap<>();
    private final Map<String, ActionGroup> hostGroups = new LinkedHashMap<>();
    private final Map<String, List<AlgoExecutionEnvironment>> environments = new LinkedHashMap<>();

    public ActionManager(WorkbenchManager manager) {
        this.manager = manager;
    }

    public void registerAction(ClcAction action) {
        actions.put(action.getClassKey(), action);
        // an algo action runs the command named by its algo's class key (unless it named one itself)
        if (action instanceof com.zalvevio.api.free.algorithm.AlgoAction
                && com.zalvevio.api.free.actions.publickeys.ActionToCommandTranslationMap.getCommandIDForAction(action.getClassKey()) == null) {
            try {
                com.zalvevio.api.base.algorithm.Algo algo = ((com.zalvevio.api.free.algorithm.AlgoAction) action).createAlgo();
                if (algo != null && algo.getClassKey() != null) {
                    com.zalvevio.api.free.actions.publickeys.ActionToCommandTranslationMap.registerCommandIDforAction(action.getClassKey(), algo.getClassKey());
                }
            } catch (RuntimeException | LinkageError e) {
                // an action whose algo cannot be made here runs no command
            }
        }
    }

    public void deRegisterAction(String classKey) {
        ClcAction action = actions.remove(classKey);
        if (action != null) {
            for (ActionGroup g : getAllActionGroups()) {
                g.removeAction(action);
            }
        }
    }

    public ClcAction getAction(String classKey) {
        return actions.get(classKey);
    }

    public Collection<ClcAction> getActions() {
        return new ArrayList<>(actions.values());
    }

    public void registerActionGroup(ActionGroup group) {
        ActionGroup old = groups.put(group.getClassKey(), group);
        if (old == null) {
            old = hostGroups.remove(group.getClassKey());
        }
        if (old != null && old != group && old.getParentGroup() == null) {
            // Placeholder made on request before the plug-in group existed: hand its contents over.
            for (ClcAction a : old.getContainedActions()) {
                group.addAction(a);
            }
            for (ActionGroup child : old.getChildGroups()) {
                old.removeActionGroup(child);
                group.addActionGroup(child);
            }
        }
    }

    public void removeGroupById(String classKey) {
        ActionGroup g = groups.remove(classKey);
        if (g != null && g.getParentGroup() != null) {
            g.getParentGroup().removeActionGroup(g);
        }
    }

    /** The registered group, a host menu group of that key, or a new (host editor/context) group. */
    public ActionGroup findActionGroup(String classKey) {
        if (classKey == null) {
            return null;
        }
        ActionGroup g = groups.get(classKey);
        if (g == null) {
            for (ActionGroup top : StaticActionGroupDefinitions.getTopActionGroups()) {
                g = find(top, classKey);
                if (g != null) {
                    break;
                }
            }
        }
        // a registered group's key + "_name" names a subgroup its plug-in makes itself: none until it is made
        if (g == null && groups.keySet().stream().noneMatch(k -> classKey.startsWith(k + "_"))) {
            g = hostGroups.computeIfAbsent(classKey,
                    k -> new ActionGroup(manager, k, k, ActionGroup.AREATYPE, null));
        }
        return g;
    }

    private static ActionGroup find(ActionGroup g, String classKey) {
        if (classKey.equals(g.getClassKey())) {
            return g;
        }
        for (ActionGroup child : g.getChildGroups()) {
            ActionGroup r = find(child, classKey);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Every group known: the host's menus and all registered and requested groups. */
    public List<ActionGroup> getAllActionGroups() {
        List<ActionGroup> result = new ArrayList<>(StaticActionGroupDefinitions.getTopActionGroups());
        result.addAll(groups.values());
        result.addAll(hostGroups.values());
        return result;
    }

    public ClcAction getCopyAction() {
        if (getAction("copy_action") == null) {
            ClcAction copy = new CopyAction();
            copy.init(manager);
            registerAction(copy);
        }
        return getAction("copy_action");
    }

    /** The host's Copy: the clip component a context menu was opened on (else the focused one) copies through its transfer handler. */
    private static class CopyAction extends DefaultClcAction {
        private static final long serialVersionUID = 1L;

        @Override
        public String getClassKey() {
            return "copy_action";
        }

        @Override
        public String getName() {
            return "Copy";
        }

        @Override
        protected void execute(java.awt.event.ActionEvent e) {
            java.awt.Component c = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (e != null && e.getSource() instanceof java.awt.Component
                    && ((java.awt.Component) e.getSource()).getParent() instanceof javax.swing.JPopupMenu) {
                c = ((javax.swing.JPopupMenu) ((java.awt.Component) e.getSource()).getParent()).getInvoker();
            }
            if (c instanceof javax.swing.JComponent && c instanceof com.zalvevio.api.free.actions.framework.toolbar.ClipComponent
                    && ((com.zalvevio.api.free.actions.framework.toolbar.ClipComponent) c).canDoClipOperation(
                            com.zalvevio.api.free.actions.framework.toolbar.ClipBoardAction.KEYID_COPY)) {
                javax.swing.TransferHandler.getCopyAction().actionPerformed(new java.awt.event.ActionEvent(c, e == null ? 0 : e.getID(), "copy"));
            }
        }
    }

    public ClcAction getExportAction() {
        return getAction("export_action");
    }

    /** Shows the action: the stand-in has no toolbox view, so it only reports whether it exists. */
    public boolean navigateToAction(String classKey) {
        return actions.containsKey(classKey);
    }

    public void attachExecutionEnvironmentForAction(String classKey, AlgoExecutionEnvironment environment) {
        List<AlgoExecutionEnvironment> list = environments.computeIfAbsent(classKey, k -> new ArrayList<>());
        if (!list.contains(environment)) {
            list.add(environment);
        }
    }

    public void unattachExecutionEnvironmentForAction(String classKey, AlgoExecutionEnvironment environment) {
        List<AlgoExecutionEnvironment> list = environments.get(classKey);
        if (list != null) {
            list.remove(environment);
        }
    }

    public List<AlgoExecutionEnvironment> getExecutionEnvironmentsForAction(String classKey) {
        return new ArrayList<>(environments.getOrDefault(classKey, new ArrayList<>()));
    }
}
