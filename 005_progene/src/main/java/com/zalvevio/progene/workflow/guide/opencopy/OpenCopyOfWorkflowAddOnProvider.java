/*
 * Factory that builds one add-on for each open-copy request from its input.
 */
package com.zalvevio.progene.workflow.guide.opencopy;

public interface OpenCopyOfWorkflowAddOnProvider {

	OpenCopyOfWorkflowAddOn instantiateAddOn(OpenCopyOfWorkflowAddOnProviderInput input);
}
