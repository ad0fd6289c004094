/*
 * Connects a remote import action to ClcFormatImportAlgo. createAlgo builds the algorithm with the
 * workbench manager. getFirstStep turns the incoming parameters into CLC-format import parameters,
 * and the shared WizardFacade builds the default parameter steps from their key checker and key
 * objects. The other overrides supply the class key, icon, name and version; addToActionGroup adds
 * nothing and createRestrictor returns null.
 */
package com.zalvevio.progene.actions.importers;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.base.algorithm.parameter.ImportParameters;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.algo.importers.ClcFormatImportAlgo;

public class ClcFormatImportAction extends RemoteAlgoAction {

	private static final long serialVersionUID = 1L;

	/** The plugin group for this action */
	public static final String PLUGIN_GROUP = "progene";

	@Override
	public String getClassKey() {
		return "ClcFormatImportAction";
	}

	@Override
	public ClcIcon createIcon() {
		return createIcon("actions/color_ngs_import");
	}

	@Override
	public Algo createAlgo() {
		return new ClcFormatImportAlgo(getManager());
	}

	protected void addToActionGroup() {
	}

	public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
		return null;
	}

	@Override
	public String getName() {
		return "CLC Format";
	}

	public double getVersion() {
		return 1.0;
	}

	@Override
	public ClcWizardStepModel getFirstStep(AlgoParameters parameters,ClcWizardStepModel nextStep) {
		// The key checker and the key objects both come from this one parameter object, which is
		// built from the parameters handed in; nextStep is passed to the facade as given.
		ImportParameters importParams = ImportParameters.createClcFormatParameters(parameters);
		 return WizardFacade.getInstance().createDefaultParameterSteps(
	                importParams.createKeyChecker(getManager()), importParams.getKeyObjects(), nextStep);
	}

}
