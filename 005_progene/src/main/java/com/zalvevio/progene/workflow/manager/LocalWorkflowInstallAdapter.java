/*
 * Process listener that reports failed workflow installations to the user. When a
 * WorkflowInstaller.InstallationProcess changes state and its termination reason is
 * ERROR_OCCURRED, it shows an error dialog over the current main frame, listing the installation's
 * errors one per line. Other processes and other termination reasons are ignored.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.base.process.ProcessListenerAdapter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public final class LocalWorkflowInstallAdapter extends ProcessListenerAdapter {
    private final WorkbenchManager manager;

    public LocalWorkflowInstallAdapter(WorkbenchManager manager) {
        this.manager = manager;
    }

    @Override
    public void currentProcessStateChanged(final ClcProcess process) {
        if (process instanceof WorkflowInstaller.InstallationProcess) {
            if (process.getTerminatedReason() == ClcProcess.TerminationReason.ERROR_OCCURRED) {
                // The main frame and the error list are read inside the Runnable, when Edt runs
                // it, and not when the state change arrives.
                Edt.execute(new Runnable() {
                    @Override
                    public void run() {
                        WorkflowInstaller.InstallationProcess installationProcess = (WorkflowInstaller.InstallationProcess) process;
                        ClcMessages.showError(manager.getCurrentMainFrame(),
                                "Failed to install workflow",
                                IterableTools.toString(installationProcess.getErrors(), "\n"),
                                ClcMessages.getDimensionForLongMessage());
                    }
                });
            }
        }

    }
}
