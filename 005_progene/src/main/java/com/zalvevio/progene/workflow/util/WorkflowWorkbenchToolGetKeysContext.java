/*
 * Multiplicity source that also gives access to the workbench manager.
 */
package com.zalvevio.progene.workflow.util;

import com.zalvevio.api.free.workbench.WorkbenchManager;

public interface WorkflowWorkbenchToolGetKeysContext extends WorkflowInputMultiplicitySource {
	
	WorkbenchManager getManager();
	
}
