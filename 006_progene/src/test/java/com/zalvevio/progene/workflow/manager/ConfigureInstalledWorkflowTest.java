/*
 * Checks on the display that a parameter left to the administrator can be set through Manage
 * Workflows and is kept by the installed workflow. The test exports a Motif Search workflow whose
 * motif has the administrator role, installs it, opens Manage Workflows, selects the entry and
 * walks the Configure... wizard, typing a motif. It then checks the value on the installed
 * workflow, and again on a fresh workflow manager that reads installed workflows at start. The
 * finally block puts the original manager back and uninstalls, whether or not the checks pass.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchParameters;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.EditorTestSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import static com.zalvevio.progene.workflow.manager.ManageWorkflowsDialogTest.eventually;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** "Configure..." of an installed workflow in Manage Workflows, on the display: the administrator sets an unlocked parameter. */
class ConfigureInstalledWorkflowTest {
    static {
        // Runs in the static initialiser, so it takes effect when the class loads, before the
        // test.
        OnDisplay.use();
    }

    @Test
    void configuredValueIsKeptByTheInstalledWorkflow(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        EditableWorkflow workflow = EditorTestSupport.motifSearchWorkflow(manager);
        workflow.setName("Configured motifs");
        // The creator leaves the motif to the administrator.
        EditableWorkflowElement motifs = workflow.getWorkflowElements().get(0);
        // The role map is copied into a LinkedHashMap, so the motif entry can be added while the
        // existing entries keep their order, and the map is then set back on the element.
        Map<String, WorkflowRole> roles = new LinkedHashMap<>(motifs.getParametersByRole());
        roles.put("motif_search.motif", WorkflowRole.ADMINISTRATOR);
        motifs.setParametersByRole(roles);
        File cpw = dir.resolve("configured.cpw").toFile();
        // The returned id is the one used below to look up the installed workflow and to find its
        // list entry.
        String id = EditorTestSupport.exportInstaller(workflow, cpw, manager);

        // This manager is kept to look up the installed workflow, and it is restored in finally.
        WorkbenchWorkflowManager before = (WorkbenchWorkflowManager) manager.getWorkflowManager();
        assertTrue(before.installWorkflow(cpw, NullActivity.INSTANCE, null).isSuccess());
        Workflow installed = before.getWorkflow(id);
        try {
            ClcAction manage = manager.getActionManager().getAction("com.zalvevio.progene.workflow.WorkflowManagerAction");
            OnDisplay.later(() -> manage.actionPerformed(new ActionEvent(manage, ActionEvent.ACTION_PERFORMED, "Manage Workflows")));
            // Only the modal dialog is accepted. Its entries can appear later, so the entry with
            // this id is searched for repeatedly.
            WorkflowManagerDialog dialog = OnDisplay.await(WorkflowManagerDialog.class, JDialog::isModal);
            ManageWorkflowsListEntry entry = eventually(() -> OnDisplay.find(dialog, ManageWorkflowsListEntry.class, e -> id.equals(e.getId())));
            assertNotNull(entry);
            OnDisplay.edt(() -> {
                // A single left click at (5, 5) inside the entry, sent on the event thread, before
                // its buttons are checked.
                entry.dispatchEvent(new MouseEvent(entry, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                return null;
            });
            // The entry offers "Configure..." since a parameter is left to the administrator.
            assertTrue(OnDisplay.edt(() -> OnDisplay.find(entry, AbstractButton.class, b -> "Configure...".equals(b.getText())).isEnabled()));
            OnDisplay.click(entry, "Configure...");

            // The wizard: one step per element; the Motif Search step offers the motif, typed in.
            ClcWizardDialog wizard = OnDisplay.await(ClcWizardDialog.class, d -> true);
            // Each page is recognised by a showing label that carries the step's title.
            assertNotNull(step(wizard, "Input"));
            OnDisplay.click(wizard, "Next");
            assertNotNull(step(wizard, "Motif Search"));
            OnDisplay.edt(() -> {
                // The motif field is found by its component name, not by its label.
                OnDisplay.find(wizard, JTextField.class, f -> "motif_search.motif.cmp".equals(f.getName())).setText("GAATTC");
                return null;
            });
            OnDisplay.click(wizard, "Next");
            assertNotNull(step(wizard, "Workflow Output"));
            // Each step's commit applies its values to the element; Finish saves the installed workflow.
            assertEquals("GAATTC", new MotifSearchParameters(WorkflowBaseTool.toAlgoParameters(installed.getWorkflowElements().iterator().next())).motifKey.get());
            OnDisplay.click(wizard, "Finish");
            // eventually gets null while the wizard is showing and true once it has closed.
            assertTrue(eventually(() -> wizard.isShowing() ? null : true));
            OnDisplay.click(dialog, "Close");

            // The installed workflow keeps the value: a new start reads it from disk.
            WorkbenchWorkflowManager atStart = new WorkbenchWorkflowManager(manager);
            manager.setWorkflowManager(atStart);
            atStart.initAtStart();
            WorkflowElement loaded = atStart.getWorkflow(id).getWorkflowElements().iterator().next();
            assertEquals("GAATTC", new MotifSearchParameters(WorkflowBaseTool.toAlgoParameters(loaded)).motifKey.get());
            // The administrator role also survives the reload, not just the value.
            assertEquals(WorkflowRole.ADMINISTRATOR, loaded.getParametersByRole().get("motif_search.motif"));
        } finally {
            // The original manager is restored before uninstalling, so the uninstall goes through
            // the manager that installed the workflow.
            manager.setWorkflowManager(before);
            before.uninstallWorkflow(installed);
        }
    }

    /** The wizard's title once it names this step (null after ten seconds). */
    private static JLabel step(ClcWizardDialog wizard, String title) throws Exception {
        return eventually(() -> OnDisplay.find(wizard, JLabel.class, l -> l.isShowing() && title.equals(l.getText())));
    }
}
