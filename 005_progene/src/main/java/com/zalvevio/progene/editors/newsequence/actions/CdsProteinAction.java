/*
 * Specialises AbstractFeatureWebAction with the CDS protein-reference qualifier recognizer. init
 * adds the action to the feature web-action groups of the sequence and sequence-list editors. The
 * rest supplies a display name, logger name and class key.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class CdsProteinAction extends AbstractFeatureWebAction {
	private static final long serialVersionUID = -3420798434451357571L;

	//=================================================================
	
	public CdsProteinAction() {
		// The recognizer is the one input here that carries behaviour; every getter overridden
		// below returns a fixed string.
		super(QualifierRecognizer.getCdsProteinRefQualifierRecognizer());
	}
	
	//=================================================================
	
	@Override
	public void init(WorkbenchManager manager) {
		super.init(manager);
		manager.getActionManager().findActionGroup("SequenceFeatureWebActionGroup").addAction(this);
		manager.getActionManager().findActionGroup("SequenceListFeatureWebActionGroup").addAction(this);
	}
	
	//=================================================================
	   
	public String getDataBaseName() {
		return "NCBI's Protein Database";
	}
	
	//=================================================================
	   
	@Override
	protected String getLoggerString() {
	   return "com.zalvevio.progene.editors.newsequence.actions.CdsProteinAction";
	}

	//=================================================================
	   
	public String getClassKey() {
	   return "CdsProteinAction";
	}
	   
	//=================================================================
	
}
