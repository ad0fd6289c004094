/*
 * Specialises AbstractFeatureWebAction for dbSNP by passing up the SNP qualifier recognizer. init
 * adds the action to the feature web-action groups of the sequence and sequence-list editors, and
 * the getters return fixed identity strings.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class SnpDbAction extends AbstractFeatureWebAction {


	/**
	 * CosmicDbAction has the same value; serialization only checks it against this class.
	 */
	private static final long serialVersionUID = -4176587572272133392L;

	//=======================================

	public SnpDbAction() {
		super(QualifierRecognizer.getSnpDbQualifierRecognizer());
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
		return "SnpDbAction";
	}

	//=======================================

	@Override
	public String getDataBaseName() {
		return "dbSNP";
	}

	//=======================================

	@Override
	protected String getLoggerString() {
		return "com.zalvevio.progene.editors.newsequence.actions.SnpDbAction";
	}

}
