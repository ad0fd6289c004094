// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.execution;

public abstract class WorkflowExecutionEvent {
}
