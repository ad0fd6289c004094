/*
 * Feature web action for UniProt, built on the qualifier recognizer from
 * getUniProtKbAndSwissProtQualifierRecognizer. init adds it to the sequence and sequence-list
 * feature web action groups. The overrides return a fixed class key, the database name "UniProt",
 * and a logger name equal to this class's full name.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class UniProtKbAndSwissProtAction extends AbstractFeatureWebAction {

	private static final long serialVersionUID = -3529628006346216422L;

	public UniProtKbAndSwissProtAction() {
		super(QualifierRecognizer.getUniProtKbAndSwissProtQualifierRecognizer());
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
		return "UniProtKbAndSwissProtAction";
	}

	@Override
	public String getDataBaseName() {
		return "UniProt";
	}

	@Override
	protected String getLoggerString() {
		return "com.zalvevio.progene.editors.newsequence.actions.UniProtKbAndSwissProtAction";
	}
}
