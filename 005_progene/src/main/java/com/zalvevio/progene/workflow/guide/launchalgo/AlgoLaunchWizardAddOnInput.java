/*
 * Gives an add-on step in the algorithm launch wizard the wizard's guide algorithm, chosen
 * execution environment and guide state, and lets it rerun parameter population or listen for
 * wizard events.
 */
package com.zalvevio.progene.workflow.guide.launchalgo;

import com.zalvevio.api.clc.workflow.guide.WorkflowGuideAlgo;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListener;
import com.zalvevio.progene.workflow.guide.WorkflowGuideState;

public interface AlgoLaunchWizardAddOnInput {
    WorkflowGuideAlgo getGuideAlgo();

    AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment();

    void runParameterPopulator();

    void addWizardListener(ClcWizardListener CWL);

    WorkflowGuideState getGuideState();
}
