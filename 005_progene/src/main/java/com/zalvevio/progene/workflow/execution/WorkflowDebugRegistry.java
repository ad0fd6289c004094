/*
 * Holds one process-wide hook for building the Save step's debug component. The package-visible
 * static field starts null until setSaveStepDebugComponentCreator is called, and each later call
 * replaces the previous creator.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;

import javax.swing.JComponent;

public final class WorkflowDebugRegistry {

    static SaveStepDebugComponentCreator saveStepDebugComponentCreator = null;

    private WorkflowDebugRegistry() {
    }

    public static void setSaveStepDebugComponentCreator(SaveStepDebugComponentCreator creator) {
        saveStepDebugComponentCreator = creator;
    }

    public interface SaveStepDebugComponentCreator {

        /**
         * Create a dynamically updated component showing debug information
         * for the Save step.
         */
        JComponent create(Workflow workflow, WorkflowParametersRetrieval parametersRetrieval);

    }
}
