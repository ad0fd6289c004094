/*
 * Stands in for dynamic token input while a workflow is only being configured and no element has
 * data yet: both known-checks report false and both getters throw IllegalStateException. Callers
 * must therefore consult isInputKnown or isParameterInputKnown before asking for objects.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.framework.components.wizard.WorkbenchDynamicTokenKeyInput;

import java.util.List;

/**
 * Dynamic input information is only known when executing the workflow so nothing is known when configuring it
 */
class DynamicTokenKeyInputForWorkflowConfigure extends WorkbenchDynamicTokenKeyInput {
    public DynamicTokenKeyInputForWorkflowConfigure(WorkbenchManager manager) {
        super(manager);
    }

    public boolean isInputKnown() {
        return false;
    }

    public List<ClcObject> getInputs() {
        throw new IllegalStateException("Input is not known");
    }

    public boolean isParameterInputKnown(ClcObjectKey key) {
        return false;
    }

    public List<ClcObject> getParameterInputs(ClcObjectKey key) throws IllegalStateException {
        // The key name goes into the message to show which parameter was requested.
        throw new IllegalStateException("Input for parameter " + key.getKey() + " is not known");
    }
}
