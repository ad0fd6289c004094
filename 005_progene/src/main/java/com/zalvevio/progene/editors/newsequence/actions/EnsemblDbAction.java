/*
 * Specialises AbstractFeatureWebAction for Ensembl with its qualifier recognizer. init registers
 * the action in the feature web-action groups of the sequence and sequence-list editors, and the
 * getters return fixed identity strings.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class EnsemblDbAction extends AbstractFeatureWebAction {


	private static final long serialVersionUID = 2884118022659596116L;

	//=======================================

	public EnsemblDbAction() {
		// The recognizer given to the base class is the only input here that carries behaviour.
		super(QualifierRecognizer.getEnsemblDbQualifierRecognizer());
	}

	//=======================================

	public void init(WorkbenchManager manager) {
		super.init(manager);
		manager.getActionManager().findActionGroup("SequenceFeatureWebActionGroup").addAction(this);
		manager.getActionManager().findActionGroup("SequenceListFeatureWebActionGroup").addAction(this);
	}

	//=======================================

	public double getVersion() {
		return 1.0;
	}

	//=======================================

	public String getClassKey() {
		return "EnsemblDbAction";
	}

	//=======================================

	@Override
	public String getDataBaseName() {
		return "Ensembl";
	}

	//=======================================

	@Override
	protected String getLoggerString() {
		return "com.zalvevio.progene.editors.newsequence.actions.EnsemblDbAction";
	}

}
