// Stand-in for the absent workbench host.
package com.zalvevio.plugins.workflow;

import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.api.base.workflow.WorkflowElement;

// A node of a workflow; the kinds below are its subclasses (the plug-in supplies the editable ones).
public abstract class AbstractWorkflowElement implements WorkflowElement {
    public abstract void setName(String name);

    // Place of the element in the workflow graph.
    public abstract DoubleDouble getLocation();
}
