// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.export;

public abstract class WorkflowExporterFactoryManager {
}
