// Stand-in for the absent workbench host.
package com.zalvevio.plugins.workflow;

// A workflow output.
public abstract class OutputWorkflowElement extends AbstractWorkflowElement {
}
