package com.zalvevio.progene.base.workflow.control.util;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowElementUniqueIdUtils;

import java.util.Comparator;

/**
 * Orders elements as the workflow numbers them: by the execution number in the unique id, then
 * by the unique id itself so the order is total.
 */
public final class ExecutionOrderComparator implements Comparator<WorkflowElement> {

    public static final ExecutionOrderComparator INSTANCE = new ExecutionOrderComparator();

    private ExecutionOrderComparator() {
    }

    @Override
    public int compare(WorkflowElement o1, WorkflowElement o2) {
        int byNumber = Integer.compare(WorkflowElementUniqueIdUtils.getExecutionNumber(o1.getUniqueId()),
                WorkflowElementUniqueIdUtils.getExecutionNumber(o2.getUniqueId()));
        if (byNumber != 0) {
            return byNumber;
        }
        return String.valueOf(o1.getUniqueId()).compareTo(String.valueOf(o2.getUniqueId()));
    }
}
