package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.MainFrame;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** "Installation..." in the workflow editor window: its wizard writes a .cpw installer, or installs on this workbench. */
class WorkflowInstallationJobTest {
    static {
        OnDisplay.use();
    }

    private static Workflow waitForInstalled(WorkbenchManager manager, String id) throws InterruptedException {
        for (int i = 0; i < 200 && manager.getWorkflowManager().getWorkflow(id) == null; i++) {
            Thread.sleep(50);
        }
        return manager.getWorkflowManager().getWorkflow(id);
    }

    /** Installation... in the editor window: the wizard's first step filled in, then on to the location step, where this option is chosen. */
    private static ClcWizardDialog installer(MainFrame window, String location) throws Exception {
        OnDisplay.click(window, "Installation...");
        ClcWizardDialog wizard = OnDisplay.await(ClcWizardDialog.class, d -> true);
        OnDisplay.edt(() -> {
            // The field next to the "Author name" label, and the organization.
            JLabel author = OnDisplay.find(wizard, JLabel.class, l -> "Author name".equals(l.getText()));
            List<Component> row = List.of(author.getParent().getComponents());
            ((JTextField) row.get(row.indexOf(author) + 1)).setText("A. Author");
            OnDisplay.find(wizard, JTextField.class, f -> "organization".equals(f.getName())).setText("Test lab");
            return null;
        });
        OnDisplay.click(wizard, "Next");
        AbstractButton option = null;
        for (int i = 0; i < 200 && option == null; i++) {
            Thread.sleep(50);
            option = OnDisplay.edt(() -> OnDisplay.find(wizard, AbstractButton.class, b -> b.isShowing() && location.equals(b.getActionCommand())));
        }
        assertNotNull(option, location);
        AbstractButton chosen = option;
        OnDisplay.edt(() -> {
            chosen.doClick();
            return null;
        });
        return wizard;
    }

    /** The installer's entries and workflow.properties, once the file is written completely. */
    private static Properties readInstaller(File cpw, List<String> entries) throws Exception {
        for (int i = 0; i < 200; i++) {
            entries.clear();
            Properties properties = new Properties();
            try (ZipFile zip = new ZipFile(cpw)) {
                for (ZipEntry each : java.util.Collections.list(zip.entries())) {
                    entries.add(each.getName());
                }
                properties.load(zip.getInputStream(zip.getEntry("workflow.properties")));
                return properties;
            } catch (Exception notYetWritten) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("no installer written: " + cpw);
    }

    @Test
    void installationWritesAnInstallerAndInstallsOnThisWorkbench(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        WorkbenchWorkflowManager workflows = (WorkbenchWorkflowManager) manager.getWorkflowManager();
        EditableWorkflow workflow = EditorTestSupport.motifSearchWorkflow(manager);
        workflow.setName("Motif pipeline");
        MainFrame window = OnDisplay.await(MainFrame.class, w -> OnDisplay.find(w, WorkflowEditor.class, e -> e.getObject() == workflow) != null);
        // Installation... is offered once the workflow is valid and saved.
        OnDisplay.edt(workflow::save);
        AbstractButton installation = OnDisplay.edt(() -> OnDisplay.find(window, AbstractButton.class, b -> "Installation...".equals(b.getText())));
        for (int i = 0; i < 200 && !OnDisplay.edt(installation::isEnabled); i++) {
            Thread.sleep(50);
        }
        assertTrue(OnDisplay.edt(installation::isEnabled));
        String id = null;
        Workflow installed = null;
        try {
            // The installer file: workflow.properties and the workflow itself, saved where the chooser says.
            ClcWizardDialog wizard = installer(window, "remote-computer");
            OnDisplay.click(wizard, "Finish");
            JDialog save = OnDisplay.await(JDialog.class, d -> OnDisplay.find(d, JFileChooser.class, c -> true) != null);
            File cpw = dir.resolve("motif.cpw").toFile();
            OnDisplay.edt(() -> {
                JFileChooser chooser = OnDisplay.find(save, JFileChooser.class, c -> true);
                chooser.setSelectedFile(cpw);
                chooser.approveSelection();
                return null;
            });
            List<String> entries = new ArrayList<>();
            Properties properties = readInstaller(cpw, entries);
            assertEquals(List.of("workflow.properties", "workflow.clcwf"), entries);
            // Installed, the workflow is known by its plug-in id.
            id = WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(workflow.getUniqueId());
            assertEquals(id, properties.getProperty("id"));
            assertEquals("A. Author", properties.getProperty("vendor"));
            assertEquals("Test lab", properties.getProperty("vendor_id"));

            // "Install workflow on this Workbench": installed, with an action to run it.
            wizard = installer(window, "local-computer");
            OnDisplay.click(wizard, "Finish");
            installed = waitForInstalled(manager, id);
            assertNotNull(installed);
            assertEquals("Motif pipeline", installed.getName());
            assertEquals(1, installed.getWorkflowElements().size());
            // The installation finishes in the background: its action follows the workflow.
            AlgoAction action = WorkflowActionFacade.getInstance().getWorkbenchWorkflowAction(manager, installed);
            for (int i = 0; i < 200 && action == null; i++) {
                Thread.sleep(50);
                action = WorkflowActionFacade.getInstance().getWorkbenchWorkflowAction(manager, installed);
            }
            assertEquals("Motif pipeline", action.getName());
            assertTrue(manager.getActionManager().findActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY).getContainedActionsDeep().contains(action));
            assertTrue(workflows.getWorkflows().contains(installed));

            // The same installer again is a duplicate (Manage Workflows' install, rename and uninstall: ManageWorkflowsDialogTest).
            assertTrue(workflows.installWorkflow(cpw, NullActivity.INSTANCE, null).isDuplicate());
        } finally {
            if (installed != null && workflows.getWorkflow(id) != null) {
                workflows.uninstallWorkflow(installed);
            }
        }
    }
}
