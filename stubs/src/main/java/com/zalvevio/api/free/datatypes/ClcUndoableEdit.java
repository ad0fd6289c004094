// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

// An undoable change of one object.
public abstract class ClcUndoableEdit extends AbstractUndoableEdit {
    private static final long serialVersionUID = 1L;

    private final transient ClcObject object;

    protected ClcUndoableEdit(ClcObject object) {
        this.object = object;
    }

    public ClcObject getObject() {
        return object;
    }

    protected abstract void performUndo() throws CannotUndoException;

    protected abstract void performRedo() throws CannotRedoException;

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        performUndo();
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        performRedo();
    }
}
