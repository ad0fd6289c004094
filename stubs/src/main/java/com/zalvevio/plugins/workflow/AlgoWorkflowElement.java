// Stand-in for the absent workbench host.
package com.zalvevio.plugins.workflow;

// An element that runs a tool (algo).
public abstract class AlgoWorkflowElement extends AbstractWorkflowElement {
    // Name of the tool behind the element.
    public abstract String getAlgoName();

    public abstract boolean isBranching();

    // True when the output channel hands on (reposts) the objects the tool received.
    public abstract boolean isRepostOutputChannel(String outputChannelClassKey);
}
