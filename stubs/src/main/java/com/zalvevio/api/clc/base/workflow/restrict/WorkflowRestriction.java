// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.restrict;

public abstract class WorkflowRestriction {
}
