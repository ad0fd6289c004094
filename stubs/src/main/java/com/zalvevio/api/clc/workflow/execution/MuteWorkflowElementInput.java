// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.execution;

public interface MuteWorkflowElementInput {
}
