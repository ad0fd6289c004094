/*
 * Copies each element's configuration results back onto that element when its configuration
 * finishes, then reports the whole workflow as configured to the workbench's workflow manager.
 * configurationFinished runs once per element and is final, so subclasses cannot change how
 * parameters, role locking and names are copied. configurationDone is one notification for the
 * workflow given at construction.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListenerAdapter;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationObject;

public class WorkflowElementConfigurationAdapter extends WorkflowConfigurationListenerAdapter {

    private final Workflow workflow;
    private final WorkbenchManager manager;

    public WorkflowElementConfigurationAdapter(Workflow workflow, WorkbenchManager manager) {
        this.workflow = workflow;
        this.manager = manager;
    }

    @Override
    public final void configurationFinished(WorkflowConfigurationObject configurationObject, WorkflowElement element) {
        // Parameters are wrapped in the internal bean-parameter form before being set. The
        // object's locking becomes the element's per-role parameter setting.
        element.setParameters(WorkflowElementBeanParameterInternal.createFrom(configurationObject.getParameters()));
        element.setParametersByRole(configurationObject.getLocking());
        element.setParameterNames(configurationObject.getParameterNames());
    }

    @Override
    public void configurationDone() {
        // Only the workflow passed to the constructor is reported, whatever elements were
        // configured.
        manager.getWorkflowManager().configured(workflow);
    }


}
