// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework.execution;

public abstract class ExecutionLocal<T> {
    // Added for AlgoAction.createExecutionLocal: the value for the action's execution, made on first use.
    private final java.util.function.Supplier<? extends T> initial;
    private T value;
    private boolean present;

    protected ExecutionLocal(java.util.function.Supplier<? extends T> initial) {
        this.initial = initial;
    }

    public synchronized T getOrFail() {
        if (!present) {
            if (initial == null) {
                throw new IllegalStateException("No value set for this execution");
            }
            value = initial.get();
            present = true;
        }
        return value;
    }

    public synchronized T getUsingAccessor(ExecutionLocalAccessor accessor) {
        return present || initial != null ? getOrFail() : null;
    }

    public T getOrFailUsingAccessor(ExecutionLocalAccessor accessor) {
        return getOrFail();
    }

    public synchronized void put(T newValue) {
        value = newValue;
        present = true;
    }
}
