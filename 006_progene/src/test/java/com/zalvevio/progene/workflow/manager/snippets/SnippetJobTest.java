/*
 * Covers snippets end to end: installing them into the snippet folder, inserting them into a
 * workflow, exporting them, and working with the Snippets tree. Some tests use a manager on a temp
 * directory, while the editor test uses the launcher's own manager and removes its snippet in
 * finally. The private helpers find tree rows by their text and open a row's popup with a
 * synthetic right-click. They also answer the Remove question, and they poll through
 * ManageWorkflowsDialogTest.eventually.
 */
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
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.free.workbench.MainFrame;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.workflow.editor.WorkflowEditor;
import com.zalvevio.progene.workflow.editor.WorkflowEditorWindowTest;
import com.zalvevio.progene.workflow.manager.ManageWorkflowsDialogTest;
import com.mxgraph.swing.mxGraphComponent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Snippets: install part of a workflow as a snippet, add it back into a workflow, export it (.wml). */
class SnippetJobTest {
    static {
        // Runs once when the class loads, before any test here touches Swing.
        OnDisplay.use();
    }


    @Test
    void snippetIsInstalledAddedBackAndExported(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        // A manager on the temp directory, so snippet files land under dir/snippet. It is set on
        // the workbench so lookups through manager reach it.
        WorkbenchWorkflowManager workflows = new WorkbenchWorkflowManager(manager, new WorkflowSerializer(), dir, WorkflowActionFacade.getInstance());
        manager.setWorkflowManager(workflows);

        // "Install as snippet..." stores what the editor built from the selection, under the name typed.
        EditableWorkflow selection = EditorTestSupport.motifSearchWorkflow(manager);
        selection.setName("Find motifs");
        // The snippet is built by serialising the edited workflow and wrapping it, with an empty
        // list as the second argument.
        BaseInstalledWorkflow snippet = new BaseInstalledWorkflow(new BaseWorkflow(new WorkflowSerializer().serialize(selection)), List.of());
        WorkflowInstallation installed = workflows.installSnippet(snippet);
        assertTrue(installed.isSuccess());
        // An installed snippet is stored as its unique id plus ".wml" in the "snippet" subfolder.
        assertTrue(Files.exists(dir.resolve("snippet").resolve(snippet.getUniqueId() + ".wml")));
        // Installing the same snippet a second time is reported as a duplicate rather than a
        // success.
        assertTrue(workflows.installSnippet(snippet).isDuplicate());

        // "Add" puts the snippet's elements and connections into the workflow being edited.
        EditableWorkflow target = EditorTestSupport.newWorkflow(manager);
        // addActions inserts the snippet into the empty target workflow, giving one element, one
        // input, one output and two connections.
        EditorTestSupport.editorManager(target, manager).addActions(List.of(snippet));
        assertEquals("Motif Search", target.getWorkflowElements().get(0).getName());
        assertEquals(1, target.getWorkflowInputs().size());
        assertEquals(1, target.getWorkflowOutputs().size());
        assertEquals(2, target.getWorkflowConnections().size());

        // "Export..." writes the snippet as a workflow file (to the file chosen in the file dialog).
        File exported = dir.resolve("exported.wml").toFile();
        // Wraps the snippet with a lambda that yields null for every element before it is
        // exported.
        new SnippetFacade.SnippetExporter(manager).exportToFile(new DefaultParameterisedWorkflow(snippet, element -> null), NullActivity.INSTANCE, exported);
        // The exported file is read back, and its name, id and counts must match the snippet it
        // came from.
        WorkflowBean bean = new WorkflowSerializer().deserialize(exported);
        assertEquals("Find motifs", bean.getName());
        assertEquals(snippet.getUniqueId(), bean.getUniqueId());
        assertEquals(1, bean.getWorkflowElements().size());
        assertEquals(2, bean.getWorkflowConnections().size());
    }

    /** Install as snippet... in the editor's element menu makes a snippet that the Snippets panel offers and Add inserts; a new start still opens editors with it. */
    @Test
    void snippetMadeInTheEditorIsOfferedAndInserted() throws Exception {
        // Uses the launcher's own manager, so the snippet goes to the real snippet folder, and the
        // finally block uninstalls it.
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        WorkbenchWorkflowManager workflows = (WorkbenchWorkflowManager) manager.getWorkflowManager();
        EditableWorkflow workflow = OnDisplay.edt(() -> EditorTestSupport.motifSearchWorkflow(manager));
        // The editor window is picked by identity: the MainFrame whose WorkflowEditor shows this
        // exact workflow object.
        MainFrame window = OnDisplay.await(MainFrame.class, w -> OnDisplay.find(w, WorkflowEditor.class, e -> e.getObject() == workflow) != null);
        mxGraphComponent graph = OnDisplay.edt(() -> OnDisplay.find(window, mxGraphComponent.class, c -> true));
        // Opens the popup of the graph cell whose id is "motif_search_action-1" and picks Install
        // as snippet...
        WorkflowEditorWindowTest.popup(graph, "motif_search_action-1", "Install as snippet...");
        JDialog create = OnDisplay.await(JDialog.class, d -> "Creating a new snippet".equals(d.getTitle()));
        OnDisplay.edt(() -> {
            OnDisplay.find(create, JTextField.class, f -> true).setText("Motifs snippet");
            return null;
        });
        OnDisplay.click(create, "OK");
        // The test waits for the naming dialog to close before looking in the tree, where the new
        // snippet will appear.
        OnDisplay.until(() -> !create.isShowing());
        Workflow snippet = null;
        try {
            SnippetTree tree = OnDisplay.edt(() -> OnDisplay.find(window, SnippetTree.class, t -> true));
            // eventually returns an Integer. If no row shows the name within ten seconds, unboxing
            // it to int throws NullPointerException.
            int row = ManageWorkflowsDialogTest.eventually(() -> rowOf(tree, "Motifs snippet"));
            // Assigned here so the finally block can remove the snippet even if a later step
            // fails.
            snippet = ((SnippetTreeNode) OnDisplay.edt(() -> tree.getPathForRow(row).getLastPathComponent())).getSnippet();
            assertEquals("Motifs snippet", snippet.getName());

            // Add inserts the snippet's element beside the one it was made from.
            JMenuItem add = popupItem(tree, row, "Add");
            // doClick is queued with OnDisplay.later so the test thread stays free to wait for the
            // insert.
            OnDisplay.later(add::doClick);
            // The editor began with one element, so two means the snippet's element was added.
            OnDisplay.until(() -> workflow.getWorkflowElements().size() == 2);
            assertEquals("Motif Search", workflow.getWorkflowElements().get(1).getName());

            // A new start loads the snippet from disk; File > New > Workflow opens an editor that offers it.
            Launcher again = new Launcher();
            // A second launcher starts and reads the installed snippets again.
            again.start(System.err);
            EditableWorkflow next = OnDisplay.edt(() -> EditorTestSupport.newWorkflow(again.getManager()));
            MainFrame nextWindow = OnDisplay.await(MainFrame.class, w -> OnDisplay.find(w, WorkflowEditor.class, e -> e.getObject() == next) != null);
            SnippetTree nextTree = OnDisplay.edt(() -> OnDisplay.find(nextWindow, SnippetTree.class, t -> true));
            assertNotNull(ManageWorkflowsDialogTest.eventually(() -> rowOf(nextTree, "Motifs snippet")));
        } finally {
            if (snippet != null) {
                // Uninstalls using the file the snippet was stored as: the snippet path plus its
                // unique id and ".wml".
                workflows.uninstallSnippet(snippet, workflows.getSnippetPath().resolve(snippet.getUniqueId() + ".wml"));
            }
        }
    }

    /** The Snippets panel lists a file it cannot read by its name; Remove group asks first: Cancel keeps the group and its snippets, OK removes them. */
    @Test
    void snippetGroupIsRemovedOnlyOnOk(@TempDir Path dir) throws Exception {
        // The manager here is not set on the workbench. It is handed to SnippetFacade.initSnippets
        // directly, and the tree is built from it.
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        WorkbenchWorkflowManager workflows = new WorkbenchWorkflowManager(manager, new WorkflowSerializer(), dir, WorkflowActionFacade.getInstance());
        EditableWorkflow selection = EditorTestSupport.motifSearchWorkflow(manager);
        BaseInstalledWorkflow snippet = new BaseInstalledWorkflow(new BaseWorkflow(new WorkflowSerializer().serialize(selection)), List.of());
        // Creates a "Group" subfolder and installs the snippet into it, so the tree shows a group
        // that can be removed.
        Path group = Files.createDirectory(workflows.getSnippetPath().resolve("Group"));
        assertTrue(workflows.installSnippet(snippet, group).isSuccess());
        // Two files the panel cannot read as snippets are added, one with an extension and one
        // without. Both must still be listed by name.
        Files.createFile(workflows.getSnippetPath().resolve("notes"));
        Files.createFile(workflows.getSnippetPath().resolve("notes.txt"));
        SnippetFacade.getInstance().initSnippets(manager, workflows);
        JFrame frame = OnDisplay.edt(() -> {
            JFrame f = new JFrame("Snippets");
            // The tree component is taken from SnippetFacade, after initSnippets has run, and
            // shown in its own frame.
            f.add(SnippetFacade.getInstance().getSnippetTreeComponent(null));
            f.setSize(300, 300);
            f.setVisible(true);
            return f;
        });
        try {
            SnippetTree tree = OnDisplay.edt(() -> OnDisplay.find(frame, SnippetTree.class, t -> true));
            assertNotNull(ManageWorkflowsDialogTest.eventually(() -> rowOf(tree, "notes")));
            assertNotNull(rowOf(tree, "notes.txt"));
            removeGroup(tree, "Cancel");
            // After Cancel, the snippet file inside the group must still exist.
            assertTrue(Files.exists(group.resolve(snippet.getUniqueId() + ".wml")));
            removeGroup(tree, "OK");
            // After OK, the test waits until both the folder and its tree row are gone.
            OnDisplay.until(() -> !Files.exists(group) && rowOf(tree, "Group") == null);
        } finally {
            OnDisplay.edt(() -> {
                // The frame is disposed on the event thread even if a check failed.
                frame.dispose();
                return null;
            });
        }
    }

    /** Remove group on the row "Group", answering the question with this button. */
    private static void removeGroup(JTree tree, String answer) throws Exception {
        // Unboxing to int throws NullPointerException if no "Group" row appears within ten
        // seconds.
        int row = ManageWorkflowsDialogTest.eventually(() -> rowOf(tree, "Group"));
        JMenuItem remove = popupItem(tree, row, "Remove group");
        OnDisplay.later(remove::doClick);
        // The question is found by its title "Remove", then answered, and the test waits until it
        // closes.
        JDialog question = OnDisplay.await(JDialog.class, d -> "Remove".equals(d.getTitle()));
        OnDisplay.click(question, answer);
        OnDisplay.until(() -> !question.isShowing());
    }

    /** Right-clicks the row of the tree and gives the item of the popup menu that shows this text. */
    private static JMenuItem popupItem(JTree tree, int row, String text) throws Exception {
        // Sends a right-button press flagged as a popup trigger, 5 px in from the row's left edge
        // and at its vertical middle. For a row at y 40 that is 20 high, the press lands at y 50.
        OnDisplay.edt(() -> {
            Rectangle r = tree.getRowBounds(row);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                    r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        return ManageWorkflowsDialogTest.eventually(() -> {
            // Every window is searched for a showing item with the text. This finds the popup
            // whether it is drawn inside the frame or in a window of its own.
            for (Window w : Window.getWindows()) {
                JMenuItem found = OnDisplay.find(w, JMenuItem.class, m -> m.isShowing() && text.equals(m.getText()));
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
    }

    /** The row of the tree that shows this text, or null. */
    private static Integer rowOf(JTree tree, String text) {
        // getRowCount counts only visible rows, so items under a collapsed node are not found. The
        // first row whose last path component's toString equals the text wins.
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (text.equals(tree.getPathForRow(i).getLastPathComponent().toString())) {
                return i;
            }
        }
        return null;
    }
}
