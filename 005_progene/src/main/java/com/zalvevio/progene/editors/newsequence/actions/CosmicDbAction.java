/*
 * Specialises AbstractFeatureWebAction for COSMIC by passing up the COSMIC qualifier recognizer.
 * init registers the action in the two feature web-action groups for sequence and sequence-list
 * editors. The other members return fixed identity strings.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class CosmicDbAction extends AbstractFeatureWebAction {


	/**
	 * SnpDbAction has the same value; serialization compares it only within this class, so that
	 * has no effect.
	 */
	private static final long serialVersionUID = -4176587572272133392L;

	//=======================================

	public CosmicDbAction() {
		super(QualifierRecognizer.getCosmicDbQualifierRecognizer());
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
		return "CosmicDbAction";
	}

	//=======================================

	@Override
	public String getDataBaseName() {
		return "COSMIC (Catalogue Of Somatic Mutations In Cancer)";
	}

	//=======================================

	@Override
	protected String getLoggerString() {
		return "com.zalvevio.progene.editors.newsequence.actions.CosmicDbAction";
	}

}
