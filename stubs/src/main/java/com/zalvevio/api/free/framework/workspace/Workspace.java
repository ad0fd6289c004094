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
    private Navigator currentNavigator;
    private EditorArea currentEditorArea;

    /** Opens the objects. The stand-in has no editors: it keeps the objects (see getOpenedObjects) and returns null. */
    public Editor edit(ClcObject[] objects) {
        if (objects != null) {
            openedObjects.addAll(Arrays.asList(objects));
        }
        return null;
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
