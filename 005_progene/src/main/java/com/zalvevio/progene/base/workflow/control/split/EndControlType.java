package com.zalvevio.progene.base.workflow.control.split;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.AlgoParametersAccessor;
import com.zalvevio.api.clc.base.workflow.control.OutputOperationType;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;

/**
 * The control elements that end an iteration, and what they do with the iterated results.
 */
public enum EndControlType {

    /** Collect and Distribute: the results of all units are collected (and distributed to outputs). */
    COLLECT_AND_DISTRIBUTE(OutputOperationType.COLLECT);

    private final OutputOperationType outputOperationType;

    EndControlType(OutputOperationType outputOperationType) {
        this.outputOperationType = outputOperationType;
    }

    public OutputOperationType getOutputOperationType() {
        return outputOperationType;
    }

    /**
     * The end control type of the element, or null when it ends no iteration. The parameters are
     * not needed to tell the Collect and Distribute element; they are taken for control elements
     * whose kind depends on their configuration.
     */
    public static EndControlType tryGetEndControlType(WorkflowElement element, AlgoParametersAccessor parameters) {
        if (element != null && WorkflowBaseTool.isCollectAction(element.getClassKey())) {
            return COLLECT_AND_DISTRIBUTE;
        }
        return null;
    }
}
