/*
 * Static check hooks with empty bodies; calling either has no effect.
 */
package com.zalvevio.progene.workflow.guide;

public class WorkflowGuideAsserts {

	public static void assertNoBatchConfigurationStep() {
	}

	public static void assertIterateMustBeFirstInput() {
	}
	
}
