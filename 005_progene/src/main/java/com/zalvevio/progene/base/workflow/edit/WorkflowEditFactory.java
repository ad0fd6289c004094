package com.zalvevio.progene.base.workflow.edit;

import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Undoable edits of editable workflows.
 */
public final class WorkflowEditFactory {

    private WorkflowEditFactory() {
    }

    /**
     * The edit for an applied migration. Undoing it tells the listeners (the editor shows the
     * migration view with the migration again); redoing it reports the migration as applied.
     */
    public static UndoableEdit migrationUndo(final EditableWorkflow workflow, final WorkflowMigration migration) {
        return new AbstractUndoableEdit() {
            private static final long serialVersionUID = 1L;

            @Override
            public void undo() {
                super.undo();
                workflow.fireEvent(WorkflowChangeEvent.parameterChange(workflow, WorkflowChangeEvent.ChangeType.UNDO_MIGRATION, migration));
            }

            @Override
            public void redo() {
                super.redo();
                workflow.fireEvent(WorkflowChangeEvent.parameterChange(workflow, WorkflowChangeEvent.ChangeType.MIGRATION, migration));
            }

            @Override
            public String getPresentationName() {
                return "Migration";
            }
        };
    }
}
