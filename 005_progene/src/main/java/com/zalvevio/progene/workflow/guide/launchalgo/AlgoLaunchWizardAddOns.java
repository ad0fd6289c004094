/*
 * Holds the single add-on provider used for algorithm launch wizards; it can be replaced through
 * the setter. The default provider adds no step: it returns the given next step unchanged.
 */
package com.zalvevio.progene.workflow.guide.launchalgo;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

public class AlgoLaunchWizardAddOns {

    /**
     * Static, so a provider set here applies to every wizard that later calls getAddOnProvider.
     */
    private static AlgoLaunchWizardAddOnProvider addOnProvider = new BasicAlgoWizardAddOnProvider();

    public static AlgoLaunchWizardAddOnProvider getAddOnProvider() {
        return addOnProvider;
    }

    public static void setAddOnProvider(AlgoLaunchWizardAddOnProvider addOnProvider) {
        AlgoLaunchWizardAddOns.addOnProvider = addOnProvider;
    }

    /**
     * With this default, the wizard goes straight from the execution environment step to nextStep.
     */
    private static class BasicAlgoWizardAddOnProvider implements AlgoLaunchWizardAddOnProvider {
        @Override
        public ClcWizardStepModel getAfterExecutionEnvironment(AlgoLaunchWizardAddOnInput input, ClcWizardStepModel nextStep) {
            return nextStep;
        }
    }
}
