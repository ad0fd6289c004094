/*
 * Specializes the BLAST parameter wizard step so its view gets the program and parameter set from
 * the model's parameters through the external-program wrappers.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.ExternalBlastProgramAlgoParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.BlastParameters;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.algorithms.parameter.blast.BlastParameterFactory;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;

public class ExternalParametersStepView extends ParametersStepView {

    public ExternalParametersStepView(AlgoWizardStepModel model, ApplicationContext applicationContext) {
        super(model, applicationContext);
    }


    /**
     * Each call builds a new anonymous view. Its two hooks read model.getParameters() only when
     * they run, so they see the current values rather than those at construction.
     */
    protected ParametersView getView(final AlgoWizardStepModel model, ApplicationContext applicationContext) {
        return new ExternalParametersView(){
            protected BlastProgram getBlastProgram() {
                return new ExternalBlastProgramAlgoParameters(model.getParameters()).getBlastProgram();
            }

            protected BlastParameters getBlastParameters(BlastProgram blastProgram) {
                return BlastParameterFactory.getExternalBlastParameters(blastProgram, model.getParameters());
            }
        };
    }
}
