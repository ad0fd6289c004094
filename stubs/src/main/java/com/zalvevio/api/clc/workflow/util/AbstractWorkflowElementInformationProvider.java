// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.MigrationInformationProvider;

/** What migrations know about an element, read from the element itself. */
public abstract class AbstractWorkflowElementInformationProvider implements MigrationInformationProvider {
    protected final WorkflowElement workflowElement;

    protected AbstractWorkflowElementInformationProvider(WorkflowElement workflowElement) {
        this.workflowElement = workflowElement;
    }

    @Override
    public String getClassKey() {
        return workflowElement.getClassKey();
    }

    @Override
    public double getOldVersion() {
        return workflowElement.getVersion();
    }

    @Override
    public double getNewVersion() {
        return workflowElement.getVersion();
    }

    @Override
    public WorkflowElement getWorkflowElement() {
        return workflowElement;
    }

    /** The parameters stored in the element. */
    public AlgoParameters getOldAlgoParameters() {
        return WorkflowBaseTool.toAlgoParameters(workflowElement);
    }
}
