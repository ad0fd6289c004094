// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.qualification;

public class QualificationReportWorkflow extends QualificationReport {
    private Object executionQualification;
    private Object workflowParameterCommons;

    public Object getExecutionQualification() {
        return executionQualification;
    }

    public Object getWorkflowParameterCommons() {
        return workflowParameterCommons;
    }
}
