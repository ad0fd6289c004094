// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import com.zalvevio.api.free.algorithm.internal.ExecutableWorkflow;

// What is known about a running workflow.
public final class WorkflowExecutionState {
    private final ExecutableWorkflow executableWorkflow;
    private final boolean generateResultMetadata;

    private WorkflowExecutionState(Builder b) {
        this.executableWorkflow = b.executableWorkflow;
        this.generateResultMetadata = b.generateResultMetadata;
    }

    public static Builder begin() {
        return new Builder();
    }

    public ExecutableWorkflow getExecutableWorkflow() {
        return executableWorkflow;
    }

    public boolean isGenerateResultMetadata() {
        return generateResultMetadata;
    }

    public static final class Builder {
        private ExecutableWorkflow executableWorkflow;
        private boolean generateResultMetadata;

        public Builder executableWorkflow(ExecutableWorkflow executableWorkflow) {
            this.executableWorkflow = executableWorkflow;
            return this;
        }

        public Builder generateResultMetadata(boolean generate) {
            this.generateResultMetadata = generate;
            return this;
        }

        public WorkflowExecutionState finish() {
            return new WorkflowExecutionState(this);
        }
    }
}
