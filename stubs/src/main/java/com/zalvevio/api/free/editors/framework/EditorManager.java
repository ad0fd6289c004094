// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Keeps the registered editors and finds those that can show given types.
public class EditorManager {
    private final List<Editor> editors = new ArrayList<>();
    private Editor currentEditor;

    public void registerEditor(Editor editor) {
        editors.add(editor);
    }

    public Editor getCurrentEditor() {
        return currentEditor;
    }

    public void setCurrentEditor(Editor editor) {
        this.currentEditor = editor;
    }

    public Collection<Editor> getSuitableEditors(Class<?>[] types) {
        List<Editor> out = new ArrayList<>();
        for (Editor e : editors) {
            if (e.canEdit(types)) {
                out.add(e);
            }
        }
        return out;
    }
}
