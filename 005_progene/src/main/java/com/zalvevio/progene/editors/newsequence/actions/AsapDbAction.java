/*
 * Specialises AbstractFeatureWebAction for ASAP. The constructor passes up the ASAP qualifier
 * recognizer, and init adds the action to the feature web-action groups of the sequence and
 * sequence-list editors. The remaining members return fixed strings for the class key, display
 * name and logger name.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class AsapDbAction extends AbstractFeatureWebAction {


	/**
	 * Same value as in CcdsDbAction and HugoDbAction; serialization checks it only against this
	 * class, so the overlap has no effect.
	 */
	private static final long serialVersionUID = -8678052551610357898L;

	//=======================================

	public AsapDbAction() {
		super(QualifierRecognizer.getAsapQualifierRecognizer());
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
		return "AsapDbAction";
	}

	//=======================================

	@Override
	public String getDataBaseName() {
		return "ASAP (Systematic Annotation Package for Community Analysis of Genomes)";
	}

	//=======================================

	@Override
	protected String getLoggerString() {
		return "com.zalvevio.progene.editors.newsequence.actions.AsapDbAction";
	}

}
