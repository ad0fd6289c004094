// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.wizard;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.algorithm.parameter.keys.dynamic.DynamicTokenKeyInput;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.List;

/** What a dynamic token key's widget knows of the inputs, seen from the workbench. */
public abstract class WorkbenchDynamicTokenKeyInput extends DynamicTokenKeyInput {
    private final WorkbenchManager manager;

    protected WorkbenchDynamicTokenKeyInput(WorkbenchManager manager) {
        this.manager = manager;
    }

    protected ApplicationContext getApplicationContext() {
        return manager;
    }

    public abstract boolean isInputKnown();

    public abstract List<ClcObject> getInputs() throws IllegalStateException;

    public abstract boolean isParameterInputKnown(ClcObjectKey key);

    public abstract List<ClcObject> getParameterInputs(ClcObjectKey key) throws IllegalStateException;
}
