package com.zalvevio.progene.workflow.copy;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.base.workflow.export.WorkflowExporterFactoryManager;
import com.zalvevio.api.clc.base.workflow.export.WorkflowInstallationData;
import com.zalvevio.api.clc.framework.action.tree.AbstractActionTreeContextAction;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.actions.ShowWorkflowActionTreeAction;
import com.zalvevio.progene.workflow.editor.AddNewElementsSettings;
import com.zalvevio.progene.workflow.editor.EditorTestSupport;
import com.zalvevio.progene.workflow.guide.opencopy.WorkflowGuideCopyOfWorkflowOpener;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * "Open Copy of Workflow" on an installed workflow, from the toolbox and from the workflow guide. The copy is
 * named and opened before the editor takes it; headless the workflow editor (JGraphX) cannot be made, so the
 * openers stop where they hand the copy to it, and the tests then add the workflow's action to the copy the
 * way the editor does (WorkflowEditor.addToEditorAndLayout).
 */
class OpenCopyOfWorkflowJobTest {

    @TempDir
    Path dir;

    private WorkbenchManager manager;
    private WorkbenchWorkflowManager workflows;
    private EditableWorkflow source;

    private Workflow install() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        source = EditorTestSupport.motifSearchWorkflow(manager);
        source.setName("Motif pipeline");
        File cpw = dir.resolve("motif.cpw").toFile();
        WorkflowInstallationData data = new WorkflowInstallationData();
        data.setActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY);
        WorkflowExporterFactoryManager.getInstance().createExporter(source, data, cpw, manager, true).export();
        workflows = (WorkbenchWorkflowManager) manager.getWorkflowManager();
        assertTrue(workflows.installWorkflow(cpw, NullActivity.INSTANCE, null).isSuccess());
        return workflows.getWorkflow(WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(source.getUniqueId()));
    }

    private EditableWorkflow openedCopy(Workflow installed, ClcAction workflowAction) {
        List<?> opened = manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
        EditableWorkflow copy = (EditableWorkflow) opened.get(opened.size() - 1);
        assertEquals("Copy of Motif pipeline", copy.getName());
        assertNotEquals(source.getUniqueId(), copy.getUniqueId());
        assertNotEquals(installed.getUniqueId(), copy.getUniqueId());
        EditorTestSupport.editorManager(copy, manager).addNewElements(AddNewElementsSettings.create().supportMigrating(),
                new ClcPlugin[]{workflowAction});
        // The same elements and connections as the installed workflow.
        assertEquals(1, copy.getWorkflowInputs().size());
        assertEquals(source.getWorkflowElements().get(0).getName(), copy.getWorkflowElements().get(0).getName());
        assertEquals(1, copy.getWorkflowElements().size());
        assertEquals(1, copy.getWorkflowOutputs().size());
        assertEquals(2, copy.getWorkflowConnections().size());
        return copy;
    }

    @Test
    void toolboxOpensCopyOfInstalledWorkflow() throws Exception {
        Workflow installed = install();
        try {
            ClcAction workflowAction = WorkflowActionFacade.getInstance().getWorkbenchWorkflowAction(manager, installed);
            AbstractActionTreeContextAction openCopy = (AbstractActionTreeContextAction)
                    manager.getActionManager().getAction(ShowWorkflowActionTreeAction.CLASS_KEY);
            assertEquals("Open Copy of Workflow", openCopy.getName());
            openCopy.setContext(workflowAction.getClassKey(), null);
            assertTrue(openCopy.isEnabled());
            assertThrows(NullPointerException.class,
                    () -> openCopy.actionPerformed(new ActionEvent(openCopy, ActionEvent.ACTION_PERFORMED, "Open Copy of Workflow")));
            openedCopy(installed, workflowAction);
        } finally {
            workflows.uninstallWorkflow(installed);
        }
    }

    @Test
    void guideOpensCopyNamedForTheAnalysis() throws Exception {
        Workflow installed = install();
        try {
            WorkflowGuideWorkflow guideWorkflow = new WorkflowGuideWorkflow() {
                @Override
                public String getWorkflowId() {
                    return installed.getUniqueId();
                }

                @Override
                public String getCaption() {
                    return "Motif analysis";
                }
            };
            GuideOpener opener = new GuideOpener(manager, guideWorkflow, installed, "Motif analysis");
            assertThrows(NullPointerException.class, opener::run);
            EditableWorkflow copy = openedCopy(installed, manager.getActionManager().getAction(installed.getUniqueId() + "-workbench"));
            HistoryEntry created = copy.getHistory().getEntries().get(0);
            assertEquals("Created from QIAseq Panel Analysis Assistant", created.getDescription());
            assertArrayEquals(new String[]{"Template workflow", "Motif pipeline"}, created.getParameterEntries().get(0));
            assertArrayEquals(new String[]{"Analysis", "Motif analysis"}, created.getParameterEntries().get(1));
            // After the editor has the copy, the guide names it for the analysis.
            opener.afterEditor(installed, copy);
            assertEquals("Motif analysis", copy.getName());
        } finally {
            workflows.uninstallWorkflow(installed);
        }
    }

    /** The guide's opener; afterEditor runs its step that follows the editor. */
    private static class GuideOpener extends WorkflowGuideCopyOfWorkflowOpener {
        GuideOpener(WorkbenchManager manager, WorkflowGuideWorkflow guideWorkflow, Workflow workflow, String title) {
            super(manager, guideWorkflow, workflow, title, null);
        }

        void afterEditor(Workflow sourceWorkflow, EditableWorkflow copy) {
            additionalAfterAddingToEditor(sourceWorkflow, copy);
        }
    }
}
