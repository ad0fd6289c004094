package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;

/**
 * Records which checks a workflow validation should run and, optionally, the execution
 * environment.
 */
final class WorkflowValidationInfoHolder {
    
    private final boolean parameters;
    private final boolean versions;
    /**
     * Stays null until setEnvironment is called.
     */
    private AlgoExecutionEnvironment environment;
    private boolean pluginWorkflow = false;
    
    private WorkflowValidationInfoHolder(boolean parameters, boolean versions) {
        this.parameters = parameters;
        this.versions = versions;
    }
    
    private WorkflowValidationInfoHolder setPluginWorkflow(boolean pluginWorkflow) {
        this.pluginWorkflow = pluginWorkflow;
        return this;
    }
    
    boolean isPluginWorkflow() {
        return pluginWorkflow;
    }
    
    boolean shallParametersBeChecked() {
        return parameters;
    }
    
    boolean shallVersionsBeChecked() {
        return versions;
    }

    WorkflowValidationInfoHolder setEnvironment(AlgoExecutionEnvironment environment) {
        this.environment = environment;
        return this;
    }

    AlgoExecutionEnvironment getEnvironment() {
        return environment;
    }
    
    static WorkflowValidationInfoHolder normal() {
        return new WorkflowValidationInfoHolder(true, true);
    }
    
    static WorkflowValidationInfoHolder pluginWorkflow() {
        // Checks neither parameters nor versions. It differs from nonPluginWorkflow only in
        // isPluginWorkflow.
        return new WorkflowValidationInfoHolder(false, false).setPluginWorkflow(true);
    }
    
    public static WorkflowValidationInfoHolder nonPluginWorkflow() {
        return new WorkflowValidationInfoHolder(false, false);
    }
    
    /**
     * Checks versions only, not parameters.
     */
    static WorkflowValidationInfoHolder versions() {
        return new WorkflowValidationInfoHolder(false, true);
    }
}
