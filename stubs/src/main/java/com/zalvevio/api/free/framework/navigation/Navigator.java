// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.navigation;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.currentobject.CurrentObjectsContainer;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.components.TypeRestrictor;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JComponent;
import java.io.Serializable;

/** A panel of the workbench that shows data and keeps a selection. */
public abstract class Navigator implements CurrentObjectsContainer, UserSettingsStateable {
    protected WorkbenchManager manager;
    private NavigatorToolbar navigatorToolbar;
    private TypeRestrictor typeRestrictor;
    private boolean selected;
    private Object selectedStructure;

    public void init(WorkbenchManager manager) {
        this.manager = manager;
        initToolbar();
    }

    public WorkbenchManager getManager() {
        return manager;
    }

    private Class<?>[] currentObjectTypes = new Class<?>[0];

    // Tells the workbench the types of the navigator's current selection.
    public void setCurrentObjectTypes(Class<?>[] types) {
        currentObjectTypes = types == null ? new Class<?>[0] : types.clone();
    }

    public Class<?>[] getCurrentObjectTypes() {
        return currentObjectTypes.clone();
    }

    // True when the navigator sits in a dialog (e.g. a wizard's browser) rather than the main window.
    public boolean isDialogContext() {
        return false;
    }

    // Opens the objects in the current workspace.
    public void launchObjects(ClcObject[] objects) {
        if (manager != null && objects != null && objects.length > 0) {
            manager.getWorkspaceManager().getCurrentWorkspace().edit(objects);
        }
    }

    public void launchCurrentObjects() {
        launchObjects(getCurrentObjects());
    }

    public abstract double getVersion();

    public abstract String getClassKey();

    public abstract String getName();

    public abstract JComponent getComponent();

    public void initToolbar() {
    }

    public NavigatorToolbar getNavigatorToolbar() {
        if (navigatorToolbar == null) {
            navigatorToolbar = new NavigatorToolbar();
        }
        return navigatorToolbar;
    }

    public void setTypeRestrictor(TypeRestrictor restrictor) {
        this.typeRestrictor = restrictor;
    }

    public TypeRestrictor getTypeRestrictor() {
        return typeRestrictor;
    }

    public void setNavigatorSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isNavigatorSelected() {
        return selected;
    }

    public boolean isUseInContext(NavigatorUsageContext usageContext) {
        return true;
    }

    public boolean canDeleteSelection() {
        return false;
    }

    public void deleteSelection() {
    }

    public PersistenceStructure[] getCurrentPersistenceStructures() {
        return new PersistenceStructure[0];
    }

    @Override
    public ClcObject[] getCurrentObjects() {
        return new ClcObject[0];
    }

    public void setSelectedStructure(Object structure) {
        this.selectedStructure = structure;
    }

    public Object getSelectedStructure() {
        return selectedStructure;
    }

    public void refresh() {
    }

    public void cleanup() {
    }

    @Override
    public Serializable getUserState() {
        return null;
    }

    @Override
    public void setUserState(Serializable state) {
    }
}
