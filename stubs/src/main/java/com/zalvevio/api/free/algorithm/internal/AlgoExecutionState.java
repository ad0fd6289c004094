// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.internal;

import com.zalvevio.api.free.actions.framework.execution.ExecutionLocalAccessor;
import com.zalvevio.api.free.algorithm.WorkflowExecutionState;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Settings of one execution, and the objects it produced.
public class AlgoExecutionState {
    private final boolean useSeparateFolders;
    private final boolean useGroupedOutput;
    private final WorkflowExecutionState workflowExecutionState;
    private final ExecutionLocalAccessor accessor;
    private final List<ClcObject> outputs = new ArrayList<>();

    protected AlgoExecutionState(Builder b) {
        this.useSeparateFolders = b.useSeparateFolders;
        this.useGroupedOutput = b.useGroupedOutput;
        this.workflowExecutionState = b.workflowExecutionState;
        this.accessor = b.accessor;
    }

    public static Builder begin() {
        return new Builder();
    }

    public boolean isUseSeparateFolders() {
        return useSeparateFolders;
    }

    public boolean isUseGroupedOutput() {
        return useGroupedOutput;
    }

    public WorkflowExecutionState getWorkflowExecutionState() {
        return workflowExecutionState;
    }

    public ExecutionLocalAccessor getAccessor() {
        return accessor;
    }

    public synchronized void addOutputObjects(List<? extends ClcObject> objects) {
        outputs.addAll(objects);
    }

    public synchronized List<ClcObject> getOutputObjects() {
        return Collections.unmodifiableList(new ArrayList<>(outputs));
    }

    public static class Builder {
        private boolean useSeparateFolders;
        private boolean useGroupedOutput;
        private WorkflowExecutionState workflowExecutionState;
        private ExecutionLocalAccessor accessor;

        public Builder useSeparateFolders(boolean b) {
            this.useSeparateFolders = b;
            return this;
        }

        public Builder useGroupedOutput(boolean b) {
            this.useGroupedOutput = b;
            return this;
        }

        public Builder workflowExecutionState(WorkflowExecutionState state) {
            this.workflowExecutionState = state;
            return this;
        }

        public Builder accessor(ExecutionLocalAccessor accessor) {
            this.accessor = accessor;
            return this;
        }

        public AlgoExecutionState finish() {
            return new AlgoExecutionState(this);
        }
    }
}
