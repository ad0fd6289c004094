/*
 * Specialises AbstractFeatureWebAction for the Conserved Domain Database through its qualifier
 * recognizer. init places the action in the sequence and sequence-list feature web-action groups,
 * and the getters return fixed identity strings.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class ConservedDomainDbAction extends AbstractFeatureWebAction {

	private static final long serialVersionUID = -1372135141023579236L;

	//=======================================

	public ConservedDomainDbAction() {
		super(QualifierRecognizer.getConservedDomainQualifierRecognizer());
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
		return "ConservedDomainDbAction";
	}

	//=======================================

	@Override
	public String getDataBaseName() {
		return "Conserved Domain Database";
	}

	//=======================================

	@Override
	protected String getLoggerString() {
		// Repeats this class's fully qualified name as a literal, so moving or renaming the class
		// means updating it by hand.
		return "com.zalvevio.progene.editors.newsequence.actions.ConservedDomainDbAction";
	}

}
