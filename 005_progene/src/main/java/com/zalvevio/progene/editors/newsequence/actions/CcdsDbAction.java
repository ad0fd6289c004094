/*
 * Specialises AbstractFeatureWebAction for CCDS by passing up the CCDS qualifier recognizer. init
 * registers the action in the sequence and sequence-list feature web-action groups. The other
 * members return fixed identity strings.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class CcdsDbAction extends AbstractFeatureWebAction {

	/**
	 * Also used by AsapDbAction and HugoDbAction; the value only has to stay stable for this class
	 * itself.
	 */
	private static final long serialVersionUID = -8678052551610357898L;

	//=======================================

	public CcdsDbAction() {
		super(QualifierRecognizer.getCcdsQualifierRecognizer());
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
		return "CcdsDbAction";
	}

	//=======================================

	@Override
	public String getDataBaseName() {
		return "CCDS (Consensus CDS at NCBI)";
	}

	//=======================================

	@Override
	protected String getLoggerString() {
		return "com.zalvevio.progene.editors.newsequence.actions.CcdsDbAction";
	}

}
