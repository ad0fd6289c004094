/*
 * Holds the process-wide add-on provider used when a workflow copy is opened. The default provider
 * ignores its input and returns one shared add-on that lets every opening continue and does
 * nothing afterwards. setAddOnProvider replaces the provider for all later callers.
 */
package com.zalvevio.progene.workflow.guide.opencopy;

import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;

public class OpenCopyOfWorkflowAddOns {

	private static OpenCopyOfWorkflowAddOnProvider addOnProvider = new BasicOpenCopyOfWorkflowAddOnProvider();

	public static OpenCopyOfWorkflowAddOnProvider getAddOnProvider() {
		return addOnProvider;
	}

	/**
	 * Replaces the provider for the whole process, and the value is stored exactly as given.
	 */
	public static void setAddOnProvider(OpenCopyOfWorkflowAddOnProvider addOnProvider) {
		OpenCopyOfWorkflowAddOns.addOnProvider = addOnProvider;
	}

	private static class BasicOpenCopyOfWorkflowAddOnProvider implements OpenCopyOfWorkflowAddOnProvider {

		@Override
		public OpenCopyOfWorkflowAddOn instantiateAddOn(OpenCopyOfWorkflowAddOnProviderInput input) {
			return BasicOpenCopyOfWorkflowAddOn.BASIC_INSTANCE;
		}
	}

	private static class BasicOpenCopyOfWorkflowAddOn implements OpenCopyOfWorkflowAddOn {

		public static final OpenCopyOfWorkflowAddOn BASIC_INSTANCE = new BasicOpenCopyOfWorkflowAddOn();

		@Override
		public boolean beforeOpen() {
			return true;
		}

		@Override
		public void afterOpen(EditableWorkflow editableWorkflow) {
		}
	}
}
