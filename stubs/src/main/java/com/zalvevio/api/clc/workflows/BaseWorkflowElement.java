// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.bean.WorkflowElementBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;

import java.util.Map;

// Read-mostly element of an installed or deserialised workflow, backed by its bean.
public class BaseWorkflowElement implements WorkflowElement {
    private final WorkflowElementBean bean;

    public BaseWorkflowElement(WorkflowElementBean bean) {
        this.bean = bean;
    }

    public WorkflowElementBean getWorkflowElementBean() {
        return bean;
    }

    @Override
    public String getUniqueId() {
        return bean.getId();
    }

    @Override
    public String getName() {
        return bean.getName();
    }

    @Override
    public String getClassKey() {
        return bean.getClassKey() != null ? bean.getClassKey() : bean.getCommandId();
    }

    @Override
    public String getCommandId() {
        return bean.getCommandId();
    }

    @Override
    public double getVersion() {
        return bean.getVersion();
    }

    @Override
    public boolean isInput() {
        return WorkflowBaseTool.isInputAction(getClassKey());
    }

    @Override
    public boolean isOutput() {
        return WorkflowBaseTool.isOutputAction(getClassKey());
    }

    @Override
    public WorkflowElementBeanParameterInternal getParameters() {
        return bean.getParameters();
    }

    @Override
    public void setParameters(WorkflowElementBeanParameterInternal parameters) {
        bean.setParameters(parameters);
    }

    @Override
    public Map<String, WorkflowRole> getParametersByRole() {
        return bean.getParameterByRole();
    }

    @Override
    public void setParametersByRole(Map<String, WorkflowRole> parametersByRole) {
        bean.setParameterByRole(parametersByRole);
    }

    @Override
    public Map<String, String> getParameterNames() {
        return bean.getParameterNames();
    }

    @Override
    public void setParameterNames(Map<String, String> parameterNames) {
        bean.setParameterNames(parameterNames);
    }

    @Override
    public String toString() {
        return getName();
    }
}
