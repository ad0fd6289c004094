/*
 * Warns the user in a dialog on the current main window when the BLAST tools report a bad NCBI
 * configuration, naming that file's absolute path. The caller carries on either way.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.blast.Btools;

public class NCBIConfigurationCheck {

	public static void checkNCBIConfig(WorkbenchManager manager) {
		if (!Btools.checkNCBIConfiguration()) {
			ClcMessages.showWarning(manager.getCurrentMainFrame(), "A bad NCBI configuration detected. This typically happens when using BioEdit. If BLAST fails you should delete the following file: " + Btools.getNCBIConfigurationFile().getAbsolutePath(), "Warning");
		}

	}

}
