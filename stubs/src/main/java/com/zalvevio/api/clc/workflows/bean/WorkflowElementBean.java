// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows.bean;

import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkflowElementBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String classKey;
    private String commandId;
    private double version;
    private WorkflowElementBeanParameterInternal parameters = new WorkflowElementBeanParameterInternal();
    private Map<String, WorkflowRole> parameterByRole = new LinkedHashMap<>();
    private Map<String, String> parameterNames = new LinkedHashMap<>();
    private List<WorkflowHandlerBean> inputHandlers = new ArrayList<>();
    private List<WorkflowHandlerBean> outputHandlers = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getClassKey() { return classKey; }
    public void setClassKey(String classKey) { this.classKey = classKey; }
    public String getCommandId() { return commandId; }
    public void setCommandId(String commandId) { this.commandId = commandId; }
    public double getVersion() { return version; }
    public void setVersion(double version) { this.version = version; }
    public WorkflowElementBeanParameterInternal getParameters() { return parameters; }
    public void setParameters(WorkflowElementBeanParameterInternal parameters) { this.parameters = parameters; }
    public Map<String, WorkflowRole> getParameterByRole() { return parameterByRole; }
    public void setParameterByRole(Map<String, WorkflowRole> parameterByRole) { this.parameterByRole = new LinkedHashMap<>(parameterByRole); }
    public Map<String, String> getParameterNames() { return parameterNames; }
    public void setParameterNames(Map<String, String> parameterNames) { this.parameterNames = new LinkedHashMap<>(parameterNames); }
    public List<WorkflowHandlerBean> getInputHandlers() { return inputHandlers; }
    public void setInputHandlers(List<WorkflowHandlerBean> inputHandlers) { this.inputHandlers = new ArrayList<>(inputHandlers); }
    public List<WorkflowHandlerBean> getOutputHandlers() { return outputHandlers; }
    public void setOutputHandlers(List<WorkflowHandlerBean> outputHandlers) { this.outputHandlers = new ArrayList<>(outputHandlers); }
}
