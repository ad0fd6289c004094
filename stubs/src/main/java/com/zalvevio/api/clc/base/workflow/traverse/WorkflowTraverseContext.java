// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.traverse;

import com.zalvevio.api.base.workflow.WorkflowElement;

/** Tells which workflow elements hand their input on (so a traversal can look through them). */
public interface WorkflowTraverseContext {
    boolean isPassThrough(WorkflowElement element);

    boolean isTandemPassThrough(WorkflowElement element);

    boolean isPassThroughOutputChannel(WorkflowElement element, String outputChannelClassKey);
}
