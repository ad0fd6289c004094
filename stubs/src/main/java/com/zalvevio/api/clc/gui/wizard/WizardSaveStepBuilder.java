// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;

/** Builds the last step of a wizard: where the results are saved. */
public class WizardSaveStepBuilder {
    private final AlgoParameters parameters;
    private final String[] outputNames;

    public WizardSaveStepBuilder(AlgoParameters parameters, String[] outputNames) {
        this.parameters = parameters;
        this.outputNames = outputNames;
    }

    public AlgoParameters getParameters() {
        return parameters;
    }

    public String[] getOutputNames() {
        return outputNames;
    }

    // The save step of an algo wizard for the parameters.
    public AlgoSaveWizardStepModel finish() {
        return new AlgoSaveWizardStepModel(parameters);
    }
}
