// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupTypes;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

// A view of data objects (a Swing panel).
public abstract class Editor extends JPanel {
    private static final long serialVersionUID = 1L;

    protected transient WorkbenchManager manager;
    private transient ClcObject[] models = new ClcObject[0];
    private transient Workspace workspace;
    private final transient List<Runnable> cleanupHooks = new ArrayList<>();

    protected Editor() {
        super(new BorderLayout());
    }

    public void init(WorkbenchManager manager, ClcObject[] models, Workspace workspace) {
        if (validateInit(manager, models)) {
            initEditorInstance(manager, models, workspace);
        }
    }

    // Checks (and takes in) the objects before the editor is built; false stops the init.
    protected boolean validateInit(WorkbenchManager manager, ClcObject[] models) {
        return true;
    }

    private transient Class<?>[] currentObjectTypes = new Class<?>[0];

    // Tells the workbench the types of the editor's current selection.
    public void setCurrentObjectTypes(Class<?>[] types) {
        currentObjectTypes = types == null ? new Class<?>[0] : types.clone();
    }

    public Class<?>[] getCurrentObjectTypes() {
        return currentObjectTypes.clone();
    }

    // Releases this editor's use of its objects.
    public void decreaseObjectUsage() {
        for (ClcObject o : models) {
            o.decreaseUsage();
        }
    }

    protected void initEditorInstance(WorkbenchManager manager, ClcObject[] models, Workspace workspace) {
        this.manager = manager;
        this.models = models == null ? new ClcObject[0] : models.clone();
        this.workspace = workspace;
    }

    // Whether this editor can show objects of these types.
    public boolean canEdit(Class<?>[] types) {
        return false;
    }

    public WorkbenchManager getManager() {
        return manager;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public ClcObject getObject() {
        return models.length == 0 ? null : models[0];
    }

    public ClcObject[] getObjects() {
        return models.clone();
    }

    public JComponent getComponent() {
        return this;
    }

    public String getClassKey() {
        return getClass().getName();
    }

    public double getVersion() {
        return 1.0;
    }

    public boolean isDefaultEditor() {
        return false;
    }

    public String getClcHelpId() {
        return null;
    }

    public ClcIcon getMenuIcon() {
        return null;
    }

    public int getPreferredLocation() {
        return 0;
    }

    public void addCleanupHook(Runnable hook) {
        cleanupHooks.add(hook);
    }

    public void cleanup() {
        for (Runnable r : cleanupHooks) {
            r.run();
        }
        cleanupHooks.clear();
        cleanupInner();
    }

    protected void cleanupInner() {
    }

    // The actions of the editor's context menu (an empty group by default).
    public ActionGroup getContextGroup() {
        return new ActionGroup(manager, getClassKey() + ".context", "Context", ActionGroupTypes.AREATYPE, null);
    }

    // Lets the workbench refresh cut/copy/paste after the selection changed (nothing to refresh here).
    protected void updateClipBoardActions() {
    }

    // A problem found while loading the objects, for the user to see.
    public void addLoadingError(String error) {
    }
}
