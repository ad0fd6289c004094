// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JPanel;
import java.awt.Frame;

/** Lets the user pick where objects are saved. The stand-in takes the current navigator selection as the location. */
public class SaveAsPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final ClcObject[] selectedObjects;

    protected SaveAsPanel(ClcObject[] selectedObjects) {
        this.selectedObjects = selectedObjects;
    }

    /** Returns the panel with the chosen location, or null when the user cancels. */
    public static SaveAsPanel getWizardLikeSavePanel(Frame owner, ClcObject[] objects, WorkbenchManager manager,
            String title, boolean allowNew, String helpKey) {
        ClcObject[] selected = null;
        Workspace workspace = manager == null ? null : manager.getWorkspaceManager().getCurrentWorkspace();
        Navigator navigator = workspace == null ? null : workspace.getCurrentNavigator();
        if (navigator != null) {
            selected = navigator.getCurrentObjects();
        }
        return new SaveAsPanel(selected);
    }

    public ClcObject[] getSelectedObjects() {
        return selectedObjects;
    }

    public void deRegister() {
    }

    public void cleanNavigators() {
    }

    public void cleanup() {
    }
}
