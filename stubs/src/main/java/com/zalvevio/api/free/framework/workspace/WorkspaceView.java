// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.workspace;

import com.zalvevio.api.free.editors.framework.EditorArea;

/** The window of a workspace. */
public class WorkspaceView {
    private EditorArea editorArea;

    public EditorArea getEditorArea() {
        return editorArea;
    }

    void setEditorArea(EditorArea editorArea) {
        this.editorArea = editorArea;
    }
}
