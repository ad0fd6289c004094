package com.zalvevio.progene.workflow.manager.snippets;

import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.DefaultParameterisedWorkflow;
import com.zalvevio.api.free.workbench.WorkflowInstallation;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.clc.workflows.BaseInstalledWorkflow;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.editor.EditorTestSupport;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Snippets: install part of a workflow as a snippet, add it back into a workflow, export it (.wml). */
class SnippetJobTest {

    @Test
    void snippetIsInstalledAddedBackAndExported(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        WorkbenchWorkflowManager workflows = new WorkbenchWorkflowManager(manager, new WorkflowSerializer(), dir, WorkflowActionFacade.getInstance());
        manager.setWorkflowManager(workflows);

        // "Install as snippet..." stores what the editor built from the selection, under the name typed.
        EditableWorkflow selection = EditorTestSupport.motifSearchWorkflow(manager);
        selection.setName("Find motifs");
        BaseInstalledWorkflow snippet = new BaseInstalledWorkflow(new BaseWorkflow(new WorkflowSerializer().serialize(selection)), List.of());
        WorkflowInstallation installed = workflows.installSnippet(snippet);
        assertTrue(installed.isSuccess());
        assertTrue(Files.exists(dir.resolve("snippet").resolve(snippet.getUniqueId() + ".wml")));
        assertTrue(workflows.installSnippet(snippet).isDuplicate());

        // "Add" puts the snippet's elements and connections into the workflow being edited.
        EditableWorkflow target = EditorTestSupport.newWorkflow(manager);
        EditorTestSupport.editorManager(target, manager).addActions(List.of(snippet));
        assertEquals("Motif Search", target.getWorkflowElements().get(0).getName());
        assertEquals(1, target.getWorkflowInputs().size());
        assertEquals(1, target.getWorkflowOutputs().size());
        assertEquals(2, target.getWorkflowConnections().size());

        // "Export..." writes the snippet as a workflow file (to the file chosen in the file dialog).
        File exported = dir.resolve("exported.wml").toFile();
        new SnippetFacade.SnippetExporter(manager).exportToFile(new DefaultParameterisedWorkflow(snippet, element -> null), NullActivity.INSTANCE, exported);
        WorkflowBean bean = new WorkflowSerializer().deserialize(exported);
        assertEquals("Find motifs", bean.getName());
        assertEquals(snippet.getUniqueId(), bean.getUniqueId());
        assertEquals(1, bean.getWorkflowElements().size());
        assertEquals(2, bean.getWorkflowConnections().size());
    }
}
