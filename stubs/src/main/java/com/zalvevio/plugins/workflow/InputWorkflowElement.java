// Stand-in for the absent workbench host.
package com.zalvevio.plugins.workflow;

// A workflow input.
public abstract class InputWorkflowElement extends AbstractWorkflowElement {
}
