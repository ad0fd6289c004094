/*
 * Context handed to an add-on provider when a workflow copy is opened: the workbench manager, the
 * source workflow, the owner window, the title, the workflow role filter and the reference data
 * set.
 */
package com.zalvevio.progene.workflow.guide.opencopy;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Window;
import java.util.function.Predicate;

public interface OpenCopyOfWorkflowAddOnProviderInput {

	WorkbenchManager getManager();

	Workflow getWorkflow();

	Window getOwner();

	String getFullTitle();

	Predicate<String> getWorkflowRolePredicate();

	ReferenceDataSet getReferenceDataSet();
}
