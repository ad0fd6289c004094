// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;

/** Writes every parameter of a workflow somewhere (a file in some format). */
public abstract class WorkflowParameterExporter implements Named {
    public abstract String getClassKey();

    public abstract String getDescription();

    public abstract void exportParameters(ParameterisedWorkflow workflow, Activity activity)
        throws WorkflowParameterExportException;

    public static class WorkflowParameterExportException extends Exception {
        private static final long serialVersionUID = 1L;

        public WorkflowParameterExportException(String message) {
            super(message);
        }

        public WorkflowParameterExportException(Throwable cause) {
            super(cause);
        }

        public WorkflowParameterExportException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
