/*
 * Installs an editable workflow by exporting it to a .cpw file through the workbench's process
 * manager. Two paths share createExporterProcess and the installation data given at construction.
 * getInstallationFile exports to a temporary file and blocks until the export is done.
 * installRemote asks the user for a destination, may add external applications to the installation
 * data, and starts the export without waiting. After a remote installation
 * installationWasSuccessful records a history entry with author settings and the version, then
 * saves the workflow.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.FileUtil;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.export.WorkflowExporterFactoryManager;
import com.zalvevio.api.clc.base.workflow.export.WorkflowExporterProcess;
import com.zalvevio.api.clc.base.workflow.export.WorkflowInstallationData;
import com.zalvevio.api.clientserver.transformation.ExternalAppDefinitions;
import com.zalvevio.api.clientserver.transformation.ExternalApplicationProvider;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.framework.usersettings.UserSettingsManager;
import com.zalvevio.api.free.gui.components.ClcFileExportChooser;
import com.zalvevio.api.free.gui.components.FileChooserFactory;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowInstallation;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.TemplateCommandManagerConfiguration;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.export.WorkflowExporter;
import com.zalvevio.progene.workflow.manager.WorkflowInstaller;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;

class WorkflowDirectInstaller extends WorkflowInstaller<EditableWorkflow> {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, "WorkflowDirectInstaller");

    /**
     * Shared by both export paths and used for the file name. installRemote may set its external
     * applications before exporting, so later exports see that change.
     */
    private final WorkflowInstallationData installationData;
    /**
     * Name, major version and minor version. For example, name "Align" with version 2.3 gives
     * "Align-2.3"; the ".cpw" suffix is added by the callers.
     */
    private final static String FILE_NAME_TEMPLATE = "%s-%d.%d";

    WorkflowDirectInstaller(EditableWorkflow workflow, WorkbenchManager manager,
                                   WorkflowInstallationData installationData, Dialog owner) {
        super(manager, workflow, owner);
        this.installationData = installationData;
    }

    /**
     * Creates and returns ClcProcess for copy/exporting a workflow to a
     * destination file.
     *
     * @param applicationContext the application context handed to the exporter
     * @param workflow            the workflow to export
     * @param workflowInstallationData the installation data handed to the exporter
     * @param exportFile          the file the workflow should be exported to
     * @return an exporter process
     */
    private ClcProcess createExporterProcess(ApplicationContext applicationContext, Workflow workflow,
                                             WorkflowInstallationData workflowInstallationData, File exportFile) {
        // The process is labelled with workflow.getName(), while file names come from
        // installationData.getWorkflowName(), so the two can differ.
        ClcProcess exportProcess = new WorkflowExporterProcess(applicationContext, WorkflowExporterFactoryManager
                        .getInstance()
                        .createExporter(workflow, workflowInstallationData, exportFile, applicationContext, true),
                workflow.getName());
        exportProcess.setIcon(new DefaultClcIcon("actions/next_folder"));
        return exportProcess;
    }

    @Override
    protected File getInstallationFile(EditableWorkflow workflow) {
        try {
            // A fresh temporary file in the temp directory, prefixed with the versioned workflow
            // name and ending in ".cpw".
            File tmp = FileUtil.getTempFile(FileUtil.getTempDir(), getWorkflowFileName(workflow), ".cpw");
            ClcProcess exportProcess = createExporterProcess(manager, workflow, installationData, tmp);
            // The process is registered with the process manager before it is started, as
            // installRemote also does.
            manager.getProcessManager().addProcess(exportProcess);
            exportProcess.start();
            // Polls once per second, so even a quick export holds the caller for about a second.
            // isDone is the only condition checked before the temp path is returned.
            while (!exportProcess.isDone()){
                Thread.sleep(1000);
            }
            return tmp;
        } catch (IOException | InterruptedException e) {
            // On an I/O failure or an interrupt the error is logged, the interrupt status is kept,
            // and the caller receives null instead of a file.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LOGGER.error("", e);
        }
        return null;
    }

    @Override
    protected void installationWasSuccessful(WorkflowInstallation.Location location) {
        super.installationWasSuccessful(location);
        // The description combines "Installation " with the location, for example the REMOTE
        // location passed by installRemote.
        HistoryEntry ent = new HistoryEntry("Installation "+location.getDescription(),manager);
        UserSettingsManager man = manager.getUserSettingsManager();
        // The three author settings are cast to String, so any other stored type throws
        // ClassCastException here.
        ent.addParameterEntry("Author name", (String)man.getObject("workflow_export_name_key"));
        ent.addParameterEntry("Author email", (String)man.getObject("workflow_export_email_key"));
        ent.addParameterEntry("Organisation", (String)man.getObject("workflow_export_orga_key"));
        ent.addParameterEntry("Version", String.valueOf(workflow.getVersion()));
        // The entry is added inside a no-undo block and then saved. A PersistenceException is only
        // logged, and the installation still counts as done.
        workflow.startNoUndoBlock();
        workflow.addHistory(ent);
        workflow.endNoUndoBlock();
        try {
            workflow.save();
        } catch (PersistenceException e) {
            LOGGER.error("",e);
        }
    }

    /**
     * Returns true only when the user approves the dialog and the selected file passes both
     * checks. The export is then started but not awaited, so true means the export was launched,
     * not that it finished.
     */
    boolean installRemote() {
        boolean suc = false;
        String text = getWorkflowFileName(workflow);
        final ClcFileExportChooser chooser;
        final String PREF_KEY_LAST_SAVE_DIRECTORY = "workflowexportlastdir";
        File selectedFile;
        // The last export directory from the user settings opens the chooser. It is updated after
        // each export that starts.
        String pathToShow = (String) manager.getUserSettingsManager().getObject(PREF_KEY_LAST_SAVE_DIRECTORY);
        chooser = FileChooserFactory.getClcFileExportChooser("Export", pathToShow, text);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new WorkflowExporter.CPWFileFilter());
        chooser.showSaveDialog(manager.getCurrentMainFrame());
        if (chooser.userApproved()) {
            selectedFile = chooser.getSelectedFile();
            // Both checks take the main frame as parent. The export continues only when the first
            // returns true and the second returns false.
            if (ClcFileExportChooser.checkForFileExistance(manager.getCurrentMainFrame(), selectedFile)
                    && !ClcFileExportChooser.checkIllegalChars(manager.getCurrentMainFrame(), selectedFile)) {
                // The suffix check is case-sensitive. "out" becomes "out.cpw", and "out.CPW"
                // becomes "out.CPW.cpw".
                if (!selectedFile.getName().endsWith(".cpw")) {
                    selectedFile = new File(selectedFile.getParent(), selectedFile.getName() + ".cpw");
                }
                // This must run before the exporter is created so the exporter receives the
                // external applications. Only this path does it.
                extendInstallationDataWithExternalApplications(manager, workflow, installationData);
                ClcProcess exportProcess = createExporterProcess(manager, workflow, installationData, selectedFile);
                manager.getProcessManager().addProcess(exportProcess);
                exportProcess.start();
                manager.getUserSettingsManager().putObject(PREF_KEY_LAST_SAVE_DIRECTORY, selectedFile.getParent());
                suc = true;
            }
        }

        if (suc) {
            installationWasSuccessful(WorkflowInstallation.Location.REMOTE);
            return true;
        } else {
            return false;
        }
    }

    private String getWorkflowFileName(EditableWorkflow wf){
        return String.format(FILE_NAME_TEMPLATE, (Object) installationData.getWorkflowName(), wf.getMajorVersion(), wf.getMinorVersion());
    }

    private void extendInstallationDataWithExternalApplications(WorkbenchManager workbenchManager, Workflow workflow,
                                                                WorkflowInstallationData workflowInstallationData) {
        // Collects the external application of each element whose action is an
        // ExternalApplicationProvider for which requiresContainerization returns a present value.
        // Other elements, and class keys with no action, are skipped.
        TemplateCommandManagerConfiguration externalApplications = new TemplateCommandManagerConfiguration();
        ActionManager actionManager = manager.getActionManager();
        for (WorkflowElement workflowElement: workflow.getWorkflowElements()) {
            String classKey = workflowElement.getClassKey();
            ClcAction action = actionManager.getAction(classKey);
            if (action instanceof ExternalApplicationProvider){
                ExternalApplicationProvider eaProvider = (ExternalApplicationProvider) action;
                if (ExternalAppDefinitions.requiresContainerization(eaProvider).isPresent()) {
                    externalApplications.getInstalledTemplateCommands().add(eaProvider.getExternalApplication());
                }
            }
        }
        // The installation data is changed only when something was collected. Otherwise any
        // earlier external-application setting is left as it was.
        if (!externalApplications.getInstalledTemplateCommands().isEmpty()) {
            workflowInstallationData.setExternalApplications(externalApplications);
        }
    }
}
