/*
 * Provides one static, no-argument assertion method for the workflow wizard.
 */
package com.zalvevio.progene.workflow.execution;

public class WorkflowWizardAsserts
{

	public static void assertInputFolderForIterateOnlySupportIfNotConnectedToSomethingElse() {
	}

}
