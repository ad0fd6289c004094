// Stand-in for the absent workbench host.
package com.zalvevio.api.base.workflow;

import com.zalvevio.api.base.framework.Identifiable;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;

import java.util.Map;

public interface WorkflowElement extends WorkflowIdentifiable, Identifiable, Named {
    @Override
    String getName();

    @Override
    String getClassKey();

    // Class key of the algo (command) the element runs.
    String getCommandId();

    double getVersion();

    boolean isInput();

    boolean isOutput();

    WorkflowElementBeanParameterInternal getParameters();

    void setParameters(WorkflowElementBeanParameterInternal parameters);

    Map<String, WorkflowRole> getParametersByRole();

    void setParametersByRole(Map<String, WorkflowRole> parametersByRole);

    Map<String, String> getParameterNames();

    void setParameterNames(Map<String, String> parameterNames);

}
