// Stand-in for the absent workbench host.
package com.zalvevio.plugins.workflow;

// An element that gives a fixed value.
public abstract class ConstantValueWorkflowElement extends AbstractWorkflowElement {
}
