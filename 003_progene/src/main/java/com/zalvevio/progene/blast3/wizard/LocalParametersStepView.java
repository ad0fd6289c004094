/*
 * Parameter wizard step for local BLAST. It supplies an anonymous BlastParametersView whose
 * program and parameter object are read from the step model's parameters through the local BLAST
 * wrappers.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.LocalBlastProgramAlgoParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.BlastParameters;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.algorithms.parameter.blast.BlastParameterFactory;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;

public class LocalParametersStepView extends ParametersStepView {

    public LocalParametersStepView(AlgoWizardStepModel model, ApplicationContext context) {
        super(model, context);
    }

    @Override
    protected ParametersView getView(final AlgoWizardStepModel model,
                                     final ApplicationContext applicationContext) {
        return new BlastParametersView() {
            @Override
            protected BlastProgram getBlastProgram2() {
                // A new wrapper is built on each call, so the program returned is the one
                // currently in the model's parameters.
                return new LocalBlastProgramAlgoParameters(model.getParameters(),
                        applicationContext).getBlastProgram();
            }

            @Override
            protected BlastParameters getBlastParameters(BlastProgram program) {
                // Returns the local parameter object for whichever program the caller passes.
                return BlastParameterFactory.getLocalBlastParameters(program, model.getParameters());
            }

        };
    }
}
