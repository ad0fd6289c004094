package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListener;
import com.zalvevio.progene.workflow.guide.WorkflowGuideState;

/**
 * What a workflow launch wizard add-on can see: the workflow being launched, its parameters in the
 * wizard, the chosen execution environment, the guide state and wizard events.
 */
public interface WorkflowLaunchWizardAddOnInput {

    WorkflowGuideWorkflow getGuideWorkflow();

    Workflow getWorkflow();

    AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment();

    void runParameterPopulator();

    AlgoParameters getAlgoParameters(WorkflowElement element);

    void addWizardListener(ClcWizardListener wizardListener);

    WorkflowGuideState getGuideState();
}
