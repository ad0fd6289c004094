// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.workflow.HostImplementations;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/** Gives traverse contexts; the plug-in implements them. */
public final class WorkflowTraverseContextProvider {
    static final String IMPLEMENTATION = "com.zalvevio.progene.workflow.traverse.WorkflowTraverseContextProviderImplementor";
    private static Implementor implementor;

    private WorkflowTraverseContextProvider() {
    }

    public static synchronized void setImplementor(Implementor newImplementor) {
        implementor = newImplementor;
    }

    private static synchronized Implementor getImplementor() {
        if (implementor == null) {
            implementor = HostImplementations.load(Implementor.class, IMPLEMENTATION);
        }
        return implementor;
    }

    public static WorkflowTraverseContext forEditable() {
        return getImplementor().forEditable();
    }

    public static WorkflowTraverseContext forEditableOrInstalled(WorkbenchManager manager) {
        return getImplementor().forEditableOrInstalled(manager);
    }

    public static WorkflowTraverseContext forInstalled(WorkbenchManager manager) {
        return getImplementor().forInstalled(manager);
    }

    public interface Implementor {
        WorkflowTraverseContext forEditable();

        WorkflowTraverseContext forEditableOrInstalled(WorkbenchManager manager);

        WorkflowTraverseContext forInstalled(WorkbenchManager manager);
    }
}
