// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A named group of actions and child groups (a menu, submenu or toolbox folder). */
public class ActionGroup implements Comparable<ActionGroup>, ActionGroupTypes, com.zalvevio.api.base.framework.Identifiable {

    private final WorkbenchManager manager;
    private final String classKey;
    private final String name;
    private final GroupType type;
    private ActionGroup parentGroup;
    private ClcIcon openIcon;
    private ClcIcon closeIcon;
    private String toolTip;
    private int preferredMenuLocation;
    private boolean enabled = true;
    private boolean inToolBar = true;
    private boolean shouldSortActions = true;
    private final List<ClcAction> actions = new ArrayList<>();
    private final List<ActionGroup> childGroups = new ArrayList<>();

    public ActionGroup(WorkbenchManager manager, String classKey, String name, GroupType type, ActionGroup parent) {
        this(manager, classKey, name, type, parent, null, null);
    }

    /** A group with a parent is added to that parent. */
    public ActionGroup(WorkbenchManager manager, String classKey, String name, GroupType type, ActionGroup parent,
            ClcIcon openIcon, ClcIcon closeIcon) {
        this.manager = manager;
        this.classKey = classKey;
        this.name = name;
        this.type = type;
        this.openIcon = openIcon;
        this.closeIcon = closeIcon;
        if (parent != null) {
            parent.addActionGroup(this);
        }
    }

    /** A copy of source (no parent); deep copies the child groups too. */
    public ActionGroup(ActionGroup source, boolean deep) {
        this(source.manager, source.classKey, source.name, source.type, null, source.openIcon, source.closeIcon);
        this.toolTip = source.toolTip;
        this.preferredMenuLocation = source.preferredMenuLocation;
        this.enabled = source.enabled;
        this.inToolBar = source.inToolBar;
        this.shouldSortActions = source.shouldSortActions;
        actions.addAll(source.actions);
        for (ActionGroup child : source.childGroups) {
            addActionGroup(deep ? new ActionGroup(child, true) : child);
        }
    }

    public WorkbenchManager getManager() {
        return manager;
    }

    public String getClassKey() {
        return classKey;
    }

    public String getName() {
        return name;
    }

    public GroupType getType() {
        return type;
    }

    public ActionGroup getParentGroup() {
        return parentGroup;
    }

    public ClcIcon getOpenIcon() {
        return openIcon;
    }

    public void setOpenIcon(ClcIcon openIcon) {
        this.openIcon = openIcon;
    }

    public ClcIcon getCloseIcon() {
        return closeIcon;
    }

    public void setCloseIcon(ClcIcon closeIcon) {
        this.closeIcon = closeIcon;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public int getPreferredMenuLocation() {
        return preferredMenuLocation;
    }

    public void setPreferredMenuLocation(int preferredMenuLocation) {
        this.preferredMenuLocation = preferredMenuLocation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isInToolBar() {
        return inToolBar;
    }

    public void setIsInToolBar(boolean inToolBar) {
        this.inToolBar = inToolBar;
    }

    public boolean isInMenuBar() {
        return true;
    }

    public boolean isInToolbox() {
        return true;
    }

    public void setShouldSortActions(boolean shouldSortActions) {
        this.shouldSortActions = shouldSortActions;
    }

    public void addAction(ClcAction action) {
        if (action != null && !actions.contains(action)) {
            actions.add(action);
        }
    }

    public void removeAction(ClcAction action) {
        actions.remove(action);
    }

    public void removeAction(String actionClassKey) {
        actions.removeIf(a -> actionClassKey != null && actionClassKey.equals(a.getClassKey()));
    }

    public void clearActions() {
        actions.clear();
    }

    /** The actions of this group, sorted by menu location unless sorting is switched off. */
    public List<ClcAction> getContainedActions() {
        List<ClcAction> result = new ArrayList<>(actions);
        if (shouldSortActions) {
            result.sort(Comparator.comparingInt(ClcAction::getPreferredMenuLocation));
        }
        return result;
    }

    /** The actions of this group and of all its child groups. */
    public List<ClcAction> getContainedActionsDeep() {
        List<ClcAction> result = getContainedActions();
        for (ActionGroup child : childGroups) {
            result.addAll(child.getContainedActionsDeep());
        }
        return result;
    }

    /** Replaces oldAction by newAction in this group and all its child groups. */
    public void deepReplaceAction(ClcAction oldAction, ClcAction newAction) {
        int i = actions.indexOf(oldAction);
        if (i >= 0) {
            actions.set(i, newAction);
        }
        for (ActionGroup child : childGroups) {
            child.deepReplaceAction(oldAction, newAction);
        }
    }

    public void addActionGroup(ActionGroup group) {
        if (group != null && group != this && !childGroups.contains(group)) {
            childGroups.add(group);
            if (group.parentGroup == null) {
                group.parentGroup = this;
            }
        }
    }

    public void removeActionGroup(ActionGroup group) {
        if (childGroups.remove(group) && group.parentGroup == this) {
            group.parentGroup = null;
        }
    }

    public void clearChildGroups() {
        for (ActionGroup child : new ArrayList<>(childGroups)) {
            removeActionGroup(child);
        }
    }

    public List<ActionGroup> getChildGroups() {
        return new ArrayList<>(childGroups);
    }

    public ActionGroup getChildGroup(String childClassKey) {
        for (ActionGroup child : childGroups) {
            if (childClassKey != null && childClassKey.equals(child.getClassKey())) {
                return child;
            }
        }
        return null;
    }

    /** The class keys of the child groups, in the order they were added. */
    public List<String> getChildOrder() {
        List<String> order = new ArrayList<>();
        for (ActionGroup child : childGroups) {
            order.add(child.getClassKey());
        }
        return order;
    }

    /** A popup menu of this group: areas between separators, submenus for submenu groups. */
    public JPopupMenu getPopup() {
        JPopupMenu popup = new JPopupMenu(name);
        for (ClcAction action : getContainedActions()) {
            if (action.isVisible()) {
                popup.add(new JMenuItem(action));
            }
        }
        List<ActionGroup> children = getChildGroups();
        Collections.sort(children);
        for (ActionGroup child : children) {
            if (child.getType() == SUBMENUTYPE) {
                popup.add(child.createMenu());
            } else {
                if (popup.getComponentCount() > 0) {
                    popup.addSeparator();
                }
                for (ClcAction action : child.getContainedActions()) {
                    popup.add(new JMenuItem(action));
                }
            }
        }
        popup.setEnabled(enabled);
        return popup;
    }

    private JMenu createMenu() {
        JMenu menu = new JMenu(name);
        for (ClcAction action : getContainedActions()) {
            menu.add(new JMenuItem(action));
        }
        for (ActionGroup child : getChildGroups()) {
            menu.add(child.createMenu());
        }
        menu.setEnabled(enabled);
        return menu;
    }

    @Override
    public int compareTo(ActionGroup o) {
        int c = Integer.compare(preferredMenuLocation, o.preferredMenuLocation);
        return c != 0 ? c : String.valueOf(name).compareTo(String.valueOf(o.name));
    }

    @Override
    public String toString() {
        return name;
    }
}
