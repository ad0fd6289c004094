// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.upstream;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

/** Adds wizard steps in front of the batch configuration. */
public interface UpstreamStepProvider {
    ClcWizardStepModel buildUpstreamStep(ClcWizardStepModel next);
}
