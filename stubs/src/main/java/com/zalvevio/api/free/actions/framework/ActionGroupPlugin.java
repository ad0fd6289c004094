// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/** A plug-in that contributes one action group; the host calls init, which creates and registers the group. */
public abstract class ActionGroupPlugin implements ActionGroupTypes {
    private WorkbenchManager manager;
    private int mnemonic;
    private ActionGroup actionGroup;

    public void init(WorkbenchManager manager) {
        this.manager = manager;
        actionGroup = createActionGroup(manager);
    }

    public WorkbenchManager getManager() {
        return manager;
    }

    /** Creates the group under getParent() and registers it with the action manager. */
    public ActionGroup createActionGroup(WorkbenchManager manager) {
        ActionGroup group = new ActionGroup(manager, getClassKey(), getName(), getType(), getParent(),
                getOpenIcon(), getCloseIcon());
        group.setPreferredMenuLocation(getPreferredMenuLocation());
        manager.getActionManager().registerActionGroup(group);
        return group;
    }

    /** The group made by init. */
    public ActionGroup getActionGroup() {
        return actionGroup;
    }

    public abstract double getVersion();

    public abstract String getClassKey();

    public abstract String getName();

    public abstract ActionGroup getParent();

    public abstract ActionGroup.GroupType getType();

    public ClcIcon getOpenIcon() {
        return null;
    }

    public ClcIcon getCloseIcon() {
        return null;
    }

    public int getPreferredMenuLocation() {
        return 0;
    }

    public int getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(int mnemonic) {
        this.mnemonic = mnemonic;
    }
}
