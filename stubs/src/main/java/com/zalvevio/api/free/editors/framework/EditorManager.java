// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework;

import com.zalvevio.api.clc.plugins.editors.table.GeneralClcTabularEditor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Keeps the registered editors (besides the workbench's own table view) and finds those that can show given types.
public class EditorManager {
    private final List<Editor> editors = new ArrayList<>(List.of(new GeneralClcTabularEditor()));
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
