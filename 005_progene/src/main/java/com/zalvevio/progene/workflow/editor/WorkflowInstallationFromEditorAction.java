/*
 * Swing action that opens the workflow installer wizard for the workflow being edited. When
 * triggered, it first gathers reference data for every element of the workflow, inside a busy
 * dialog with progress. It then builds a WorkflowInstallerModel from that data and shows it in a
 * ClcWizardDialog with help attached. The Runnable from collectReferenceData fills the list that
 * retrieveReferenceData returns once the busy dialog call has returned.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.export.WorkflowReferenceDataExport;
import com.zalvevio.progene.base.workflow.reference.WorkflowReferenceDataHandler;
import com.zalvevio.progene.workflow.WorkflowReferencePersistenceFacadeWorkbench;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;

import org.slf4j.Logger;

final class WorkflowInstallationFromEditorAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, WorkflowInstallationFromEditorAction.class);

    private final WorkbenchManager manager;
    private final EditableWorkflow workflow;
    private final BooleanSupplier enabled;

    WorkflowInstallationFromEditorAction(WorkbenchManager manager, EditableWorkflow workflow, BooleanSupplier enabled) {
        this.manager = manager;
        this.workflow = workflow;
        this.enabled = enabled;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Collection<WorkflowReferenceDataExport> retrieveReferenceData = retrieveReferenceData();
        // Null means gathering was stopped. The enabled condition is checked only after gathering,
        // so the gathering work runs even when the action then does nothing.
        if (retrieveReferenceData == null || !enabled.getAsBoolean()) {
            return;
        }
        WorkflowInstallerModel model = new WorkflowInstallerModel(manager, workflow, retrieveReferenceData);
        ClcWizardDialog dialog = new ClcWizardDialog(manager.getCurrentMainFrame(), model);
        dialog.enableHelp(HelpFetcher.fetchHelpBrooker("ZalveVioHelp"), HelpFetcher.fetchHelpReference("Workflow_create_installer"));
        dialog.setVisible(true);
    }

    /**
     * Returns the collected exports, or null when the activity reports a stop, so a cancelled
     * gathering never opens the wizard with partial data.
     */
    private Collection<WorkflowReferenceDataExport> retrieveReferenceData() {
        Collection<WorkflowReferenceDataExport> result = CreateList.of();

        Activity activity = new ProgressMeasurer();

        BusyDialog.showBusyMessageWithProgress("Gathering reference data information", manager.getCurrentMainFrame(), activity,
            collectReferenceData(result, activity));

        try {
            activity.checkStop();
            return result;
        } catch (InterruptedException e) {
            return null;
        }
    }

    private Runnable collectReferenceData(final Collection<WorkflowReferenceDataExport> result, final Activity activity) {

        return new Runnable() {

            @Override
            public void run() {
                // The first 10% of progress is set before any work, and the child activity covers
                // the remaining 0.9 share.
                activity.setProgress(0.1);

                Activity childActivity = activity.getChildActivity(0.9);

                try {
                    Collection<EditableWorkflowElement> allElements = workflow.getAllElements();
                    int index = 0;
                    // For 4 elements the child progress steps through 1/4, 2/4, 3/4 and 4/4, one
                    // step after each element is handled.
                    for (EditableWorkflowElement each : allElements) {
                        // Checking for a stop between elements lets a cancel end the loop early;
                        // the exception is swallowed below, and retrieveReferenceData's own check
                        // then turns the result into null.
                        activity.checkStop();
                        activity.setCurrentActivity("Collecting data for " + each.getName());

                        Collection<Key<?>> keys = WorkflowWorkbenchTool.getFilteredKeys(each, manager);
                        // A fresh handler backed by the workbench reference persistence facade is
                        // created for each element.
                        WorkflowReferenceDataHandler wfReferenceDataHandler = new WorkflowReferenceDataHandler(
                            WorkflowReferencePersistenceFacadeWorkbench.getInstance());
                        Collection<WorkflowReferenceDataExport> wfReferenceDataExports = wfReferenceDataHandler
                            .createReferenceDataForKeys(keys, each, manager);
                        // Elements that yield no reference data are neither logged nor added.
                        if (wfReferenceDataExports.size() > 0) {
                            LOGGER.debug("Got " + wfReferenceDataExports.size() + " reference data elements for " + each.getName());
                            result.addAll(wfReferenceDataExports);
                        }
                        index++;
                        childActivity.setProgress(index, allElements.size());
                    }
                } catch (InterruptedException e) {
                    // ignore
                } finally {
                    // Progress is forced to complete whether the loop finished or was stopped.
                    activity.setProgress(1.0);
                }
            }

        };

    }

}
