/*
 * Feature web action for TrEMBL, built on the qualifier recognizer from
 * getUniProtKbAndTremblQualifierRecognizer. init adds it to the sequence and sequence-list feature
 * web action groups. The overrides return a fixed class key, the database name "TrEMBL", and a
 * logger name equal to this class's full name.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class UniProtKbAndTremblAction extends AbstractFeatureWebAction {
	private static final long serialVersionUID = -4647886941380267406L;

	public UniProtKbAndTremblAction() {
		super(QualifierRecognizer.getUniProtKbAndTremblQualifierRecognizer());
	}

	public void init(WorkbenchManager manager) {
		super.init(manager);

		manager.getActionManager().findActionGroup("SequenceFeatureWebActionGroup").addAction(this);
		manager.getActionManager().findActionGroup("SequenceListFeatureWebActionGroup").addAction(this);
	}

	public double getVersion() {
		return 1.0;
	}

	@Override
	public String getClassKey() {
		return "UniProtKbAndTremblAction";
	}

	@Override
	public String getDataBaseName() {
		return "TrEMBL";
	}

	@Override
	protected String getLoggerString() {
		return "com.zalvevio.progene.editors.newsequence.actions.UniProtKbAndTremblAction";
	}
}
