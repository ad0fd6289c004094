// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Serialised form of a workflow.
public class WorkflowBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String description;
    private String uniqueId;
    private double version;
    private double workflowApiVersion;
    private List<WorkflowElementBean> workflowElements = new ArrayList<>();
    private List<WorkflowElementBean> workflowInputs = new ArrayList<>();
    private List<WorkflowElementBean> workflowOutputs = new ArrayList<>();
    private List<WorkflowConnectionBean> workflowConnections = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }
    public double getVersion() { return version; }
    public void setVersion(double version) { this.version = version; }
    public double getWorkflowApiVersion() { return workflowApiVersion; }
    public void setWorkflowApiVersion(double v) { this.workflowApiVersion = v; }
    public List<WorkflowElementBean> getWorkflowElements() { return workflowElements; }
    public void setWorkflowElements(Collection<WorkflowElementBean> c) { this.workflowElements = new ArrayList<>(c); }
    public List<WorkflowElementBean> getWorkflowInputs() { return workflowInputs; }
    public void setWorkflowInputs(Collection<WorkflowElementBean> c) { this.workflowInputs = new ArrayList<>(c); }
    public List<WorkflowElementBean> getWorkflowOutputs() { return workflowOutputs; }
    public void setWorkflowOutputs(Collection<WorkflowElementBean> c) { this.workflowOutputs = new ArrayList<>(c); }
    public List<WorkflowConnectionBean> getWorkflowConnections() { return workflowConnections; }
    public void setWorkflowConnections(Collection<WorkflowConnectionBean> c) { this.workflowConnections = new ArrayList<>(c); }
}
