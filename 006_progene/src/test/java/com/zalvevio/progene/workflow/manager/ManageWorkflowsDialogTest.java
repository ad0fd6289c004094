/*
 * Drives the Manage Workflows dialog as a user would, through the OnDisplay helpers that find,
 * click and await Swing components. The action is fired through OnDisplay.later because it does
 * not return while its modal dialog is open. The test thread then waits for the dialog and works
 * it step by step. The eventually helper polls a read on the event thread until it yields a
 * non-null value, and other test classes use it too. Results are checked both in the dialog and in
 * a fresh manager that reads the installed files.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.editor.EditorTestSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Manage Workflows, started from the program: installs a .cpw, lists, renames and uninstalls the workflow through its own dialog. */
public class ManageWorkflowsDialogTest {
    static {
        // Runs once when the class loads, before any test here touches Swing.
        OnDisplay.use();
    }

    /**
     * Installs through the dialog's file chooser, checks the entry's label and buttons, renames
     * it, then uninstalls it. Each change is also checked against a fresh manager's view of disk.
     */
    @Test
    void manageWorkflowsInstallsRenamesAndUninstalls(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        EditableWorkflow workflow = EditorTestSupport.motifSearchWorkflow(manager);
        workflow.setName("Managed motifs");
        File cpw = dir.resolve("managed.cpw").toFile();
        String id = EditorTestSupport.exportInstaller(workflow, cpw, manager);
        WorkbenchWorkflowManager workflows = (WorkbenchWorkflowManager) manager.getWorkflowManager();
        try {
            // The Manage Workflows action is looked up by its action id string.
            ClcAction manage = manager.getActionManager().getAction("com.zalvevio.progene.workflow.WorkflowManagerAction");
            // Set only after actionPerformed returns, which the Close step uses to prove the
            // action has ended.
            AtomicBoolean returned = new AtomicBoolean();
            OnDisplay.later(() -> {
                manage.actionPerformed(new ActionEvent(manage, ActionEvent.ACTION_PERFORMED, "Manage Workflows"));
                returned.set(true);
            });
            // The test waits for the modal manager dialog before clicking anything in it.
            WorkflowManagerDialog dialog = OnDisplay.await(WorkflowManagerDialog.class, JDialog::isModal);

            // Install from File: the chosen .cpw is installed and listed by name, selected, with its actions.
            OnDisplay.click(dialog, "Install from File");
            // The open dialog is recognised as the JDialog that holds a JFileChooser.
            JDialog open = OnDisplay.await(JDialog.class, d -> OnDisplay.find(d, JFileChooser.class, c -> true) != null);
            OnDisplay.edt(() -> {
                JFileChooser chooser = OnDisplay.find(open, JFileChooser.class, c -> true);
                chooser.setSelectedFile(cpw);
                // approveSelection acts as if the approve button were pressed, with the .cpw
                // already chosen.
                chooser.approveSelection();
                return null;
            });
            // The install finishes after the chooser closes, so this polls until an entry with the
            // id appears. It yields null after ten seconds, which fails the next assert.
            ManageWorkflowsListEntry entry = eventually(() -> OnDisplay.find(dialog, ManageWorkflowsListEntry.class, e -> id.equals(e.getId())));
            assertNotNull(entry);
            assertNotNull(workflows.getWorkflow(id));
            assertNotNull(OnDisplay.edt(() -> OnDisplay.find(entry, JLabel.class, l -> "Managed motifs".equals(l.getText()))));
            OnDisplay.edt(() -> {
                // A left click inside the entry, 5 px from its corner, selects it so its action
                // buttons appear.
                entry.dispatchEvent(new MouseEvent(entry, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                return null;
            });
            assertEquals(List.of("Rename...", "Uninstall...", "Open Copy of Workflow"), OnDisplay.edt(() -> {
                List<String> buttons = new ArrayList<>();
                // The predicate records each button's text and always yields false. find therefore
                // never stops on a match, and every button it visits is collected in visiting
                // order.
                OnDisplay.find(entry, AbstractButton.class, b -> buttons.add(b.getText()) && false);
                return buttons;
            }));

            // Rename... asks for the new name; the list and the installed files follow.
            OnDisplay.click(entry, "Rename...");
            // The rename prompt is told apart from other dialogs by its title "Enter name".
            JDialog rename = OnDisplay.await(JDialog.class, d -> "Enter name".equals(d.getTitle()));
            OnDisplay.edt(() -> {
                OnDisplay.find(rename, JTextField.class, f -> true).setText("Renamed motifs");
                return null;
            });
            OnDisplay.click(rename, "OK");
            // Requires both the id and the new label, so polling does not stop on an entry that
            // still shows the old name.
            ManageWorkflowsListEntry renamed = eventually(() -> OnDisplay.find(dialog, ManageWorkflowsListEntry.class,
                    e -> id.equals(e.getId()) && OnDisplay.find(e, JLabel.class, l -> "Renamed motifs".equals(l.getText())) != null));
            assertNotNull(renamed);
            assertEquals("Renamed motifs", workflows.getWorkflow(id).getName());
            // A fresh manager reads the installed files, so this shows the rename was written to
            // disk and not only kept in memory.
            WorkbenchWorkflowManager afterRename = new WorkbenchWorkflowManager(manager);
            afterRename.initAtStart();
            assertEquals("Renamed motifs", afterRename.getWorkflow(id).getName());
            OnDisplay.edt(() -> {
                // Selects the renamed entry so that its Uninstall... button is shown.
                renamed.dispatchEvent(new MouseEvent(renamed, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                return null;
            });

            // Uninstall... asks first; Yes removes the workflow, its action and its installation, and the entry.
            OnDisplay.click(renamed, "Uninstall...");
            JDialog question = OnDisplay.await(JDialog.class, d -> "Question".equals(d.getTitle()));
            assertNotNull(OnDisplay.edt(() -> OnDisplay.find(question, JLabel.class,
                    l -> "Are you sure you want to uninstall the workflow Renamed motifs?".equals(l.getText()))));
            OnDisplay.click(question, "Yes");
            // The read yields true or null rather than a boolean, because eventually stops on any
            // non-null value, including false.
            assertTrue(eventually(() -> workflows.getWorkflow(id) == null && OnDisplay.find(dialog, ManageWorkflowsListEntry.class, e -> id.equals(e.getId())) == null ? true : null));
            // The workbench action's id is the workflow id with "-workbench" appended.
            assertNull(manager.getActionManager().getAction(id + "-workbench"));
            WorkbenchWorkflowManager atStart = new WorkbenchWorkflowManager(manager);
            atStart.initAtStart();
            assertNull(atStart.getWorkflow(id));

            // Close ends the action.
            OnDisplay.click(dialog, "Close");
            // returned only becomes true once actionPerformed has returned after the dialog
            // closed.
            assertTrue(eventually(() -> returned.get() ? true : null));
            assertFalse(OnDisplay.edt(dialog::isShowing));
        } finally {
            // Cleans up only when a failure came before the Uninstall step removed the workflow.
            if (workflows.getWorkflow(id) != null) {
                workflows.uninstallWorkflow(workflows.getWorkflow(id));
            }
        }
    }

    /** A workflow installed under an older workflow API is flagged at the next start; No to Update All Workflows leaves it, Yes brings it to the current one. */
    @Test
    void olderApiWorkflowIsOfferedTheUpdate(@TempDir Path dir) throws Exception {
        // The workflow is marked with workflow API 1.4 and loaded by a fresh manager as at a new
        // start. The dialog must flag it and enable Update All Workflows; No keeps 1.4, and Yes
        // moves it to 1.5 on disk.
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        EditableWorkflow workflow = EditorTestSupport.motifSearchWorkflow(manager);
        workflow.setName("Older motifs");
        workflow.setWorkflowApiVersion(1.4);
        File cpw = dir.resolve("older.cpw").toFile();
        String id = EditorTestSupport.exportInstaller(workflow, cpw, manager);
        WorkbenchWorkflowManager before = (WorkbenchWorkflowManager) manager.getWorkflowManager();
        assertTrue(before.installWorkflow(cpw, NullActivity.INSTANCE, null).isSuccess());
        // Installed through the current manager, then read by a new one, as the next start would
        // do.
        WorkbenchWorkflowManager atStart = new WorkbenchWorkflowManager(manager);
        manager.setWorkflowManager(atStart);
        try {
            atStart.initAtStart();
            ClcAction manage = manager.getActionManager().getAction("com.zalvevio.progene.workflow.WorkflowManagerAction");
            OnDisplay.later(() -> manage.actionPerformed(new ActionEvent(manage, ActionEvent.ACTION_PERFORMED, "Manage Workflows")));
            WorkflowManagerDialog dialog = OnDisplay.await(WorkflowManagerDialog.class, JDialog::isModal);
            ManageWorkflowsListEntry entry = eventually(() -> OnDisplay.find(dialog, ManageWorkflowsListEntry.class, e -> id.equals(e.getId())));
            assertNotNull(OnDisplay.edt(() -> OnDisplay.find(entry, JLabel.class,
                    l -> l.getText() != null && l.getText().contains("Updates are needed for this workflow to run on this version of the software."))));
            AbstractButton updateAll = OnDisplay.edt(() -> OnDisplay.find(dialog, AbstractButton.class, b -> "Update All Workflows".equals(b.getText())));
            assertTrue(OnDisplay.edt(updateAll::isEnabled));

            // No leaves the workflow as it was, and Update All Workflows can be used again
            OnDisplay.click(dialog, "Update All Workflows");
            JDialog refuse = OnDisplay.await(JDialog.class, d -> "Confirmation".equals(d.getTitle()));
            OnDisplay.click(refuse, "No");
            // The test waits for the confirmation to close before checking the button, so the
            // check does not run while the question is still open.
            OnDisplay.until(() -> !refuse.isShowing());
            assertTrue(eventually(() -> updateAll.isEnabled() ? true : null));
            assertEquals(1.4, atStart.getWorkflow(id).getWorkflowApiVersion());

            OnDisplay.click(dialog, "Update All Workflows");
            JDialog confirm = OnDisplay.await(JDialog.class, d -> "Confirmation".equals(d.getTitle()));
            OnDisplay.click(confirm, "Yes");
            // the update has run (and saved the workflow) once the button has none left to update
            assertTrue(eventually(() -> "Update all workflows that need updating".equals(updateAll.getToolTipText()) ? true : null));
            assertEquals(1.5, atStart.getWorkflow(id).getWorkflowApiVersion());
            OnDisplay.click(dialog, "Close");
            // Read again from disk, so 1.5 here shows the update was saved. An empty validate
            // result means the updated workflow reports no problems.
            WorkbenchWorkflowManager again = new WorkbenchWorkflowManager(manager);
            again.initAtStart();
            assertEquals(1.5, again.getWorkflow(id).getWorkflowApiVersion());
            assertTrue(again.validate(again.getWorkflow(id)).isEmpty());
        } finally {
            // Restores the original manager, then uninstalls through atStart, which holds the
            // loaded copy of the workflow.
            manager.setWorkflowManager(before);
            atStart.uninstallWorkflow(atStart.getWorkflow(id));
        }
    }

    /** The value read on the event thread once it is not null, or null after ten seconds. */
    public static <T> T eventually(Callable<T> read) throws Exception {
        // The deadline is fixed at the first call. Each read runs on the event thread, with a 50
        // ms sleep between reads, so there are at most about 200 reads before null is returned.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            T value = OnDisplay.edt(read);
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
