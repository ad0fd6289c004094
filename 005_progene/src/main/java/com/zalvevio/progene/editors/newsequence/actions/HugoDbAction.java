/*
 * Specialises AbstractFeatureWebAction for HGNC by passing up the HUGO qualifier recognizer. init
 * registers the action in the feature web-action groups of the sequence and sequence-list editors.
 * The rest returns fixed identity strings.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class HugoDbAction extends AbstractFeatureWebAction {


	/**
	 * AsapDbAction and CcdsDbAction share this value; it is only compared within this class during
	 * serialization.
	 */
	private static final long serialVersionUID = -8678052551610357898L;

	//=======================================

	public HugoDbAction() {
		super(QualifierRecognizer.getHugoQualifierRecognizer());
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
		return "HugoDbAction";
	}

	//=======================================

	@Override
	public String getDataBaseName() {
		return "HGNC (HUGO Gene Nomenclature Committee)";
	}

	//=======================================

	@Override
	protected String getLoggerString() {
		return "com.zalvevio.progene.editors.newsequence.actions.HugoDbAction";
	}

}
