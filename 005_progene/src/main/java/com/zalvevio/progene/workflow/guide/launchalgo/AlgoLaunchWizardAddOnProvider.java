/*
 * Lets an add-on put its own step after the execution environment step by returning the step to
 * show next, or nextStep itself to add nothing.
 */
package com.zalvevio.progene.workflow.guide.launchalgo;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

public interface AlgoLaunchWizardAddOnProvider {
    ClcWizardStepModel getAfterExecutionEnvironment(AlgoLaunchWizardAddOnInput input, ClcWizardStepModel nextStep);

}
