// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.workspace;

import com.zalvevio.api.free.actions.framework.FavoriteActions;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.AreaSplitType;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.editors.framework.EditorArea;
import com.zalvevio.api.free.framework.navigation.Navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A workspace: navigators, editor areas and the objects opened in it. */
public class Workspace {
    private final List<ClcObject> openedObjects = new ArrayList<>();
    private final FavoriteActions favoriteActions = new FavoriteActions();
    private final WorkspaceView workspaceView = new WorkspaceView();
    private final List<Navigator> navigators = new ArrayList<>();
    private Navigator currentNavigator;
    private EditorArea currentEditorArea;

    /**
     * Opens the objects (see getOpenedObjects) in a new editor of the kind registered for their types,
     * the default one first; null when no editor fits or it cannot be made.
     */
    public Editor edit(ClcObject[] objects) {
        if (objects == null) {
            return null;
        }
        openedObjects.addAll(Arrays.asList(objects));
        com.zalvevio.api.free.workbench.WorkbenchManager manager = com.zalvevio.api.free.workbench.WorkbenchManager.getSharedInstance();
        if (manager == null || objects.length == 0) {
            return null;
        }
        Class<?>[] types = new Class<?>[objects.length];
        for (int i = 0; i < objects.length; i++) {
            types[i] = objects[i].getClass();
        }
        Editor kind = null;
        for (Editor each : manager.getEditorManager().getSuitableEditors(types)) {
            if (kind == null || each.isDefaultEditor() && !kind.isDefaultEditor()) {
                kind = each;
            }
        }
        if (kind == null) {
            return null;
        }
        try {
            Editor editor = kind.getClass().getConstructor().newInstance();
            editor.init(manager, objects, this);
            manager.getEditorManager().setCurrentEditor(editor);
            if (manager.getMainFrame() != null) {
                manager.getMainFrame().showEditor(editor); // on a display the editor opens in the main window
            }
            return editor;
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.err.println("progene: could not open " + kind.getClass().getName() + ": " + e);
            return null;
        }
    }

    /** Opens objects of different types, each in its own editor; the stand-in keeps them like edit does. */
    public void editMixedObjects(ClcObject[] objects) {
        edit(objects);
    }

    public List<ClcObject> getOpenedObjects() {
        return new ArrayList<>(openedObjects);
    }

    public void splitCurrentArea(Editor editor, AreaSplitType splitType) {
    }

    /** Shows the navigator in the workspace's navigation area (the main window shows them all). */
    public void addNavigator(Navigator navigator) {
        navigators.add(navigator);
    }

    public List<Navigator> getNavigators() {
        return new ArrayList<>(navigators);
    }

    public Navigator getCurrentNavigator() {
        return currentNavigator;
    }

    public void setCurrentNavigator(Navigator navigator) {
        this.currentNavigator = navigator;
    }

    public EditorArea getCurrentEditorArea() {
        return currentEditorArea;
    }

    public void setCurrentEditorArea(EditorArea editorArea) {
        this.currentEditorArea = editorArea;
        workspaceView.setEditorArea(editorArea);
    }

    public WorkspaceView getWorkspaceView() {
        return workspaceView;
    }

    public FavoriteActions getFavoriteActions() {
        return favoriteActions;
    }
}
