// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

public abstract class WorkflowParameterExporter {
    public static class WorkflowParameterExportException {
    }
}
