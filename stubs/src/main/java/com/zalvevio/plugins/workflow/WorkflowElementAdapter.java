// Stand-in for the absent workbench host.
package com.zalvevio.plugins.workflow;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;

import javax.swing.Icon;

// What an element of one kind takes from the plug-in: T is what stands behind the element (the
// algo), U its parameters.
public interface WorkflowElementAdapter<T, U> {
    boolean isWorkflowEnabled(T t);

    boolean canBeConfigured(WorkflowElement element, U parameters);

    // What stands behind the element, or null.
    T retrieve(WorkflowElement element);

    // The parameters the user approved, or null.
    WorkflowElementBeanParameterInternal configure(U parameters, String name);

    default Icon getIcon() {
        return null;
    }

    default String getToolTip() {
        return null;
    }
}
