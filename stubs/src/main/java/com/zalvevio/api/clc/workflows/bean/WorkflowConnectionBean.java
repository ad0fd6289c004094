// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows.bean;

import java.io.Serializable;

public class WorkflowConnectionBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private WorkflowElementBean source;
    private WorkflowElementBean target;
    private WorkflowHandlerBean inputChannelReference;
    private WorkflowHandlerBean outputChannelReference;
    private int priority = Integer.MAX_VALUE;

    public WorkflowElementBean getSource() { return source; }
    public void setSource(WorkflowElementBean source) { this.source = source; }
    public WorkflowElementBean getTarget() { return target; }
    public void setTarget(WorkflowElementBean target) { this.target = target; }
    public WorkflowHandlerBean getInputChannelReference() { return inputChannelReference; }
    public void setInputChannelReference(WorkflowHandlerBean ref) { this.inputChannelReference = ref; }
    public WorkflowHandlerBean getOutputChannelReference() { return outputChannelReference; }
    public void setOutputChannelReference(WorkflowHandlerBean ref) { this.outputChannelReference = ref; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
}
