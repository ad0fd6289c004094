// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.workflow.WorkflowElement;

/** Gives the options of object parameters that have several. */
public interface WorkflowObjectOptionsProvider {
    /** Null when the parameter has no choice of options. */
    WorkflowObjectOptions getMultipleObjectOptions(WorkflowElement element, ClcObjectKey objectKey);
}
