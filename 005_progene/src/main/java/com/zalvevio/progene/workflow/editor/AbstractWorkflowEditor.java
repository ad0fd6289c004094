/*
 * Base editor for a single editable workflow that switches its one panel between the subclass's
 * main editing view and a migration view. initEditorInstance takes the first model as the
 * workflow, prepares its elements and registers a workflow listener and a persistence mount
 * listener, which cleanupInner later removes. createModelView builds the panel on its first call.
 * For a non-empty workflow it runs migration between the beforeMigration and afterMigration hooks,
 * then shows either the migration view or the main panel with a dialog of load errors. After that,
 * MigrationListener swaps the panel's content whenever the workflow reports a migration or its
 * undo.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.math.misc.ListTarget;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceModelMountListener;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.api.free.editors.framework.AbstractEditor;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AbstractWorkflowEditor extends AbstractEditor {

    /**
     * Created once by createModelView and kept; MigrationListener later replaces its center
     * content in place.
     */
    private JPanel editorPanel;
    /**
     * Null until initEditorInstance assigns it from the first model.
     */
    protected EditableWorkflow workflow;
    private PersistenceModelMountListener persistenceModelMountListener;
    private MigrationListener migrationListener;

    /**
     * True only for exactly one type that is EditableWorkflow or a subtype; null, empty or
     * multi-type arrays give false.
     */
    public final boolean canEdit(Class<?>[] types) {

        return types != null && types.length == 1
                && EditableWorkflow.class.isAssignableFrom(types[0]);
    }

    /**
     * Removes the listeners registered in initEditorInstance. The null checks cover cleanup
     * when init never ran.
     */
    protected void cleanupInner() {
        if (migrationListener != null) {
            // workflow is set before migrationListener in initEditorInstance, so it is non-null
            // whenever this branch runs.
            workflow.removeListener(migrationListener);
        }
        if (persistenceModelMountListener != null) {
            PersistenceModelManager.getInstance().removeListener(persistenceModelMountListener);
        }
    }

    protected void initEditorInstance(WorkbenchManager manager, ClcObject[] models,
                                      Workspace workspace) {
        super.initEditorInstance(manager, models, workspace);
        // Relies on models holding at least one element whose first entry is an EditableWorkflow,
        // the single type canEdit accepts.
        workflow = (EditableWorkflow) models[0];
        WorkflowWorkbenchTool.initWorkflowElements(workflow, manager);
        migrationListener = new MigrationListener(manager);
        workflow.addListener(migrationListener);
        // Obtained through an overridable factory so subclasses can react to mount changes; the
        // default listener ignores them.
        persistenceModelMountListener = createPersistenceModelMountListener();
        PersistenceModelManager.getInstance().addListener(persistenceModelMountListener);
    }

    protected PersistenceModelMountListener createPersistenceModelMountListener() {
        return new PersistenceModelMountListener() {
            public void mountChanged() {

            }
        };
    }

    protected final JComponent createModelView() {
        // Later calls skip construction and return the same panel.
        if (editorPanel == null) {
            editorPanel = new JPanel(new BorderLayout());
            WorkflowMigration workflowMigration = null;
            // An empty workflow skips migration and both hooks, leaves workflowMigration null and
            // so falls through to the main panel.
            if (workflow.size() > 0) {
                beforeMigration();
                workflowMigration = WorkflowActionFacade.getInstance().runWorkflowMigration(workflow, manager);
                afterMigration();
            }
            // When migrations exist, the migration view replaces the main panel, and load errors
            // are not reported on this path.
            if (workflowMigration != null && workflowMigration.hasMigrations()) {
                JComponent view = new WorkflowMigrationView().getView(workflow, workflowMigration, manager, getWorkspace());
                editorPanel.add(view, BorderLayout.CENTER);
            } else {
                JComponent comp = createMainPanel();
                editorPanel.add(comp, BorderLayout.CENTER);
                handleErrorsDuringLoading();
            }
            // Width is forced to 500 pixels while the height the layout computed is kept.
            editorPanel.setPreferredSize(new Dimension(500, (int) editorPanel.getPreferredSize().getHeight()));
            afterModelViewCreation();
        }
        return editorPanel;
    }

    private void handleErrorsDuringLoading() {

        final ListTarget<String> loadErrors = getErrorsDuringLoading();
        // With the default getErrorsDuringLoading, which returns an empty list, no dialog is ever
        // shown.
        if (loadErrors.isEmpty()) {
            return;
        }
        // Dialog construction and display are handed to Edt so the Swing components are built on
        // the event dispatch thread.
        Edt.execute(new Runnable() {
            public void run() {
                ClcDialog dialog = new ClcDialog(manager.getCurrentMainFrame(), "Ok", null, null);
                dialog.setTitle("Information");
                JPanel component = new JPanel(new BorderLayout());
                JLabel comp = new JLabel(ClcMessages.getInfoIcon());
                comp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                component.add(comp, BorderLayout.WEST);
                // Each error becomes one line of the HTML label by joining them with line breaks.
                JLabel errorLabel = new JLabel("<html>" + IterableTools.toString(loadErrors.getList(), "<br>"));
                component.add(errorLabel, BorderLayout.CENTER);
                dialog.setComponent(component);
                dialog.pack();
                dialog.setLocationRelativeTo(manager.getCurrentMainFrame());
                dialog.setVisible(true);
            }
        });
    }


    /**
     * Hook for subclasses to report load problems; the default has none.
     */
    protected ListTarget<String> getErrorsDuringLoading() {
        return new ListTarget<String>();
    }

    protected abstract JComponent createMainPanel();

    protected void afterModelViewCreation() {
    }

    protected void afterMigration() {
    }

    protected void beforeMigration() {
    }

    /**
     * Rebuilds the editor panel in response to workflow change events: MIGRATION shows the main
     * panel and UNDO_MIGRATION shows the migration view again.
     */
    private final class MigrationListener implements ObjectListener {
        private final WorkbenchManager manager;

        private MigrationListener(WorkbenchManager manager) {
            this.manager = manager;
        }

        public void eventOccurred(ObjectEvent event) {
            if (event instanceof WorkflowChangeEvent) {
                WorkflowChangeEvent ev = (WorkflowChangeEvent) event;
                // Change types other than the two migration cases are ignored.
                switch (ev.getChangeType()) {
                    case MIGRATION: showEditor(); break;
                    // The event parameters of an undo are expected to be the WorkflowMigration to
                    // show again.
                    case UNDO_MIGRATION: showMigration((WorkflowMigration) ev.getParameters()); break;
                }
            }
        }

        private void showMigration(WorkflowMigration migration) {
            cleanUp();
            show(new WorkflowMigrationView().getView(workflow, migration, manager, getWorkspace()));
        }

        /**
         * Reinitializes the workflow elements and empties the panel so exactly one view sits in
         * the center afterwards.
         */
        private void cleanUp() {
            WorkflowWorkbenchTool.initWorkflowElements(workflow, manager);
            editorPanel.removeAll();
        }

        private void showEditor() {
            cleanUp();
            show(createMainPanel());
        }

        private void show(JComponent mainPanel) {
            editorPanel.add(mainPanel, BorderLayout.CENTER);
            // Revalidates after adding so the new content is laid out in the already visible
            // panel.
            editorPanel.validate();
            mainPanel.requestFocusInWindow();
        }
    }
}
