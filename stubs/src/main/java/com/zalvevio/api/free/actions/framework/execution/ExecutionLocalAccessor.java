// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework.execution;

/** Pins one execution of an action, so ExecutionLocal values of that execution can be read. */
public abstract class ExecutionLocalAccessor {
    /** An accessor for use outside any execution. */
    public static final ExecutionLocalAccessor NULL_INSTANCE = new ExecutionLocalAccessor() {
    };
}
