/*
 * Supplies the parameter step for local BLAST runs with a LocalParametersView that reads its
 * program and parameters from the wizard model.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.LocalBlastProgramAlgoParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.BlastParameters;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.algorithms.parameter.blast.BlastParameterFactory;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;

public class LocalParametersStepView extends ParametersStepView {

	public LocalParametersStepView(AlgoWizardStepModel model, ApplicationContext applicationContext) {
		super(model, applicationContext);
	}

	protected ParametersView getView(final AlgoWizardStepModel model, final ApplicationContext applicationContext) {
		return new LocalParametersView() {
			@Override
			protected BlastProgram getBlastProgram() {
				return new LocalBlastProgramAlgoParameters(model.getParameters(), applicationContext).getBlastProgram();
			}

			@Override
			protected BlastParameters getBlastParameters(BlastProgram blastProgram) {
				return BlastParameterFactory.getLocalBlastParameters(blastProgram, model.getParameters());
			}
		};

	}
}
