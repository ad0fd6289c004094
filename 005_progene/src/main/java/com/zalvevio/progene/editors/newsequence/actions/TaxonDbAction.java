/*
 * Specialises AbstractFeatureWebAction for the taxon database through its qualifier recognizer.
 * init registers the action in the sequence and sequence-list feature web-action groups, and the
 * other members return fixed identity strings.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class TaxonDbAction extends AbstractFeatureWebAction {
	
	private static final long serialVersionUID = -6916888520159963392L;

	//=======================================

	public TaxonDbAction() {
		super(QualifierRecognizer.getTaxonDbQualifierRecognizer());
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
		return "TaxonDbAction";
	}

	//=======================================

	@Override
	public String getDataBaseName() {
		return "NCBI's Taxon Database";
	}

	//=======================================

	@Override
	protected String getLoggerString() {
		// Repeats the fully qualified class name as a literal, so a rename or package move must
		// update it by hand.
		return "com.zalvevio.progene.editors.newsequence.actions.TaxonDbAction";
	}

}
