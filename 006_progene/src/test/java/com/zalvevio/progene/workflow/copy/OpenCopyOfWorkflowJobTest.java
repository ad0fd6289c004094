/*
 * Installs a motif-search workflow from a .cpw file exported into a temporary folder, then opens a
 * copy of it in two ways and checks the copy that the editor window shows. One test points the
 * toolbox's Open Copy of Workflow action at the installed workflow's action and fires it. The
 * other registers a guide entry for the installed workflow, opens the guide dialog, and clicks
 * More and then the menu item. Both tests use install, which sets the manager, workflows and
 * source fields, and openedCopy, which waits for the editor and checks its contents; each test
 * uninstalls the workflow in finally.
 */
package com.zalvevio.progene.workflow.copy;

import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.base.workflow.export.WorkflowExporterFactoryManager;
import com.zalvevio.api.clc.base.workflow.export.WorkflowInstallationData;
import com.zalvevio.api.clc.framework.action.tree.AbstractActionTreeContextAction;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideExecutable;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideGroup;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideRegistrant;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideRegistry;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.workbench.MainFrame;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.actions.ShowWorkflowActionTreeAction;
import com.zalvevio.progene.workflow.editor.EditorTestSupport;
import com.zalvevio.progene.workflow.editor.WorkflowEditor;
import com.zalvevio.progene.workflow.guide.WorkflowGuideAction;
import com.zalvevio.progene.workflow.guide.WorkflowGuideDialog;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.swing.mxGraphComponent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * "Open Copy of Workflow" on an installed workflow, from the toolbox and from the workflow guide's dialog: the copy
 * opens in the workflow editor window, which adds the workflow's elements and lays them out.
 */
class OpenCopyOfWorkflowJobTest {
    static {
        // Called in the static initialiser, so it runs once, before any test of this class creates
        // a launcher or a window.
        OnDisplay.use();
    }

    /**
     * JUnit gives each test a fresh temporary folder, so the .cpw exported by one test never meets
     * the other's.
     */
    @TempDir
    Path dir;

    /**
     * These three fields are set by install and read by openedCopy and the tests, so install must
     * run first in every test.
     */
    private WorkbenchManager manager;
    private WorkbenchWorkflowManager workflows;
    private EditableWorkflow source;

    /**
     * Starts a launcher, builds the motif workflow through EditorTestSupport, renames it, exports
     * it as an installer with the workflow toolbox group, installs it, and returns the installed
     * workflow.
     */
    private Workflow install() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        source = EditorTestSupport.motifSearchWorkflow(manager);
        // The toolbox copy is expected to carry this name after the "Copy of " prefix, and the
        // guide's history entry lists it as the template workflow.
        source.setName("Motif pipeline");
        File cpw = dir.resolve("motif.cpw").toFile();
        WorkflowInstallationData data = new WorkflowInstallationData();
        data.setActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY);
        // The export must finish before installWorkflow, which reads this file.
        WorkflowExporterFactoryManager.getInstance().createExporter(source, data, cpw, manager, true).export();
        workflows = (WorkbenchWorkflowManager) manager.getWorkflowManager();
        // Nothing reports progress; if installation does not succeed, the assertion stops the test
        // before any action is tried.
        assertTrue(workflows.installWorkflow(cpw, NullActivity.INSTANCE, null).isSuccess());
        // The installed workflow is looked up under the plugin id built from the source's simple
        // unique id, not under that unique id itself.
        return workflows.getWorkflow(WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(source.getUniqueId()));
    }

    /** The copy shown in the editor window, once the editor has added and laid out the workflow's elements. */
    private EditableWorkflow openedCopy(Workflow installed, String name) throws Exception {
        // Waits for a MainFrame holding a WorkflowEditor whose object has the expected name and is
        // not the source, which was itself opened through New Workflow when it was built.
        MainFrame window = OnDisplay.await(MainFrame.class, w -> OnDisplay.find(w, WorkflowEditor.class,
                e -> e.getObject() != source && name.equals(e.getObject().getName())) != null);
        // The same search is repeated on the event thread to get the editor itself, since await
        // returns the window.
        WorkflowEditor editor = OnDisplay.edt(() -> OnDisplay.find(window, WorkflowEditor.class, e -> e.getObject() != source && name.equals(e.getObject().getName())));
        EditableWorkflow copy = (EditableWorkflow) editor.getObject();
        // A copy must have a fresh id, different from both the source's and the installed
        // workflow's.
        assertNotEquals(source.getUniqueId(), copy.getUniqueId());
        assertNotEquals(installed.getUniqueId(), copy.getUniqueId());
        // The same elements and connections as the installed workflow, drawn in the editor's graph.
        assertEquals(1, copy.getWorkflowInputs().size());
        assertEquals(1, copy.getWorkflowElements().size());
        assertEquals(1, copy.getWorkflowOutputs().size());
        EditableWorkflowElement input = copy.getWorkflowInputs().get(0);
        EditableWorkflowElement motifs = copy.getWorkflowElements().get(0);
        EditableWorkflowElement output = copy.getWorkflowOutputs().get(0);
        assertEquals(source.getWorkflowElements().get(0).getName(), motifs.getName());
        // Two connections are expected: input to Motif Search, and Motif Search to output.
        assertEquals(2, copy.getWorkflowConnections().size());
        // The graph model is read on the event thread, from the first mxGraphComponent found
        // inside the editor.
        mxGraphModel graph = OnDisplay.edt(() -> (mxGraphModel) OnDisplay.find(editor, mxGraphComponent.class, c -> true).getGraph().getModel());
        // The unique id of each element must name a cell in the model, which shows every element
        // was added to the graph.
        for (EditableWorkflowElement each : copy.getAllElements()) {
            assertNotNull(OnDisplay.edt(() -> graph.getCell(each.getUniqueId())), each.getName());
        }
        // Both connections must be edges under the first child of the model's root, which is the
        // default parent that mxGraph uses for cells.
        assertEquals(2, (int) OnDisplay.edt(() -> mxGraphModel.getChildEdges(graph, graph.getChildAt(graph.getRoot(), 0)).length));
        // Laid out top-down along the connections.
        assertTrue(input.getLocation().d2 < motifs.getLocation().d2 && motifs.getLocation().d2 < output.getLocation().d2);
        return copy;
    }

    /**
     * Fires the toolbox action for the installed workflow and expects a copy named "Copy of " plus
     * the source's name.
     */
    @Test
    void toolboxOpensCopyOfInstalledWorkflow() throws Exception {
        Workflow installed = install();
        try {
            ClcAction workflowAction = WorkflowActionFacade.getInstance().getWorkbenchWorkflowAction(manager, installed);
            // The action is fetched under ShowWorkflowActionTreeAction's class key and cast, so
            // its context can be set.
            AbstractActionTreeContextAction openCopy = (AbstractActionTreeContextAction)
                    manager.getActionManager().getAction(ShowWorkflowActionTreeAction.CLASS_KEY);
            assertEquals("Open Copy of Workflow", openCopy.getName());
            // The enabled check below is made only after the context points at the installed
            // workflow's toolbox action key.
            openCopy.setContext(workflowAction.getClassKey(), null);
            assertTrue(openCopy.isEnabled());
            // Fired later on the event thread, which leaves the test thread free to wait for the
            // editor in openedCopy.
            OnDisplay.later(() -> openCopy.actionPerformed(new ActionEvent(openCopy, ActionEvent.ACTION_PERFORMED, "Open Copy of Workflow")));
            openedCopy(installed, "Copy of Motif pipeline");
        } finally {
            // Uninstalled in finally, so a failing assertion does not leave the workflow
            // installed.
            workflows.uninstallWorkflow(installed);
        }
    }

    /**
     * Registers a guide entry for the installed workflow, opens the guide, and expects a copy
     * named after the entry's caption with a history entry that names the template and the
     * analysis.
     */
    @Test
    void guideOpensCopyNamedForTheAnalysis() throws Exception {
        Workflow installed = install();
        try {
            // This guide workflow points at the installed workflow's id, and its caption is the
            // name the copy is expected to get.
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
            // The registrant groups the guide workflow under a caption that the dialog's list
            // shows; the list is found later by that caption.
            WorkflowGuideRegistry.register(new WorkflowGuideRegistrant() {
                @Override
                public String getCaption() {
                    return "Find motifs";
                }

                @Override
                public WorkflowGuideGroup getGroup() {
                    return new WorkflowGuideGroup("Basics", 1, null);
                }

                @Override
                public List<? extends WorkflowGuideExecutable> getExecutables() {
                    return List.of(guideWorkflow);
                }

                @Override
                public int getOrder() {
                    return 1;
                }
            });
            // The guide action is fired on the event thread, and the test then waits for its
            // dialog to appear.
            ClcAction guide = manager.getActionManager().getAction(WorkflowGuideAction.CLASS_KEY);
            OnDisplay.later(() -> guide.actionPerformed(new ActionEvent(guide, ActionEvent.ACTION_PERFORMED, guide.getName())));
            WorkflowGuideDialog dialog = OnDisplay.await(WorkflowGuideDialog.class, d -> true);
            // The analysis is selected; More > Open Copy of Workflow opens the copy.
            OnDisplay.edt(() -> {
                // The list is found by the text of its first item, which is then selected so that
                // More acts on this entry.
                OnDisplay.find(dialog, JList.class, l -> l.getModel().getSize() > 0 && "Find motifs".equals(String.valueOf(l.getModel().getElementAt(0))))
                        .setSelectedIndex(0);
                return null;
            });
            OnDisplay.click(dialog, "More");
            // The popup menu may appear in any window and not at once, so all windows are searched
            // repeatedly until a showing item with this text turns up.
            JMenuItem open = eventually(() -> {
                for (Window w : Window.getWindows()) {
                    JMenuItem found = OnDisplay.find(w, JMenuItem.class, m -> m.isShowing() && "Open Copy of Workflow".equals(m.getText()));
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            });
            assertTrue(open.isEnabled());
            // Clearing the selected path closes the open popup menu before the item is clicked;
            // both steps run on the event thread.
            OnDisplay.later(() -> {
                MenuSelectionManager.defaultManager().clearSelectedPath();
                open.doClick();
            });
            // After the editor has the copy, the guide names it for the analysis.
            EditableWorkflow copy = openedCopy(installed, "Motif analysis");
            // The first history entry records how the copy was made; its parameter entries are
            // name/value pairs, the template workflow first and the analysis caption second.
            HistoryEntry created = copy.getHistory().getEntries().get(0);
            assertEquals("Created from QIAseq Panel Analysis Assistant", created.getDescription());
            assertArrayEquals(new String[]{"Template workflow", "Motif pipeline"}, created.getParameterEntries().get(0));
            assertArrayEquals(new String[]{"Analysis", "Motif analysis"}, created.getParameterEntries().get(1));
        } finally {
            workflows.uninstallWorkflow(installed);
        }
    }

    /** The value read on the event thread once it is not null (ten seconds at most). */
    private static <T> T eventually(Callable<T> read) throws Exception {
        // The deadline is ten seconds from now, and the value is read once before the loop, so a
        // value that is already there costs no sleep.
        long end = System.currentTimeMillis() + 10_000;
        T value = OnDisplay.edt(read);
        while (value == null && System.currentTimeMillis() < end) {
            // Polls every 50 ms, and each read runs on the event thread.
            Thread.sleep(50);
            value = OnDisplay.edt(read);
        }
        // A value still null at the deadline fails the test here rather than being returned.
        assertNotNull(value);
        return value;
    }
}
