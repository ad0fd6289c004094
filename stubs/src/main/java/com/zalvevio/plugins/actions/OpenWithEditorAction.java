// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions;

import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.Editor;

import java.awt.event.ActionEvent;

/** Opens objects with one given editor ("Open With" menus). */
public class OpenWithEditorAction extends ClcAction {
    private static final long serialVersionUID = 1L;
    private final Editor editor;
    private final ClcObject[] objects;
    private final boolean newView;

    /** With newView, the objects open in a new view even if they are open already. */
    public OpenWithEditorAction(Editor editor, ClcObject[] objects, boolean newView) {
        this.editor = editor;
        this.objects = objects.clone();
        this.newView = newView;
    }

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return editor.canEdit(typeList);
    }

    @Override
    protected void execute(ActionEvent e) {
        editor.init(getManager(), objects, getManager().getWorkspaceManager().getCurrentWorkspace());
        getManager().getWorkspaceManager().getCurrentWorkspace().edit(objects);
    }

    public boolean isNewView() {
        return newView;
    }

    @Override
    public String getName() {
        return editor.getClass().getSimpleName();
    }

    @Override
    public String getClassKey() {
        return "open_with_" + editor.getClassKey();
    }
}
