/*
 * Specialises AbstractFeatureWebAction for OMIM using the MIM qualifier recognizer. init registers
 * the action in the feature web-action groups of the sequence and sequence-list editors, and the
 * getters return fixed identity strings.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class MimDbAction extends AbstractFeatureWebAction {
	
	private static final long serialVersionUID = 6023157649334429987L;

	//=======================================

	public MimDbAction() {
		// The recognizer passed up is what separates this action from its siblings in behaviour;
		// the other overrides are constant strings.
		super(QualifierRecognizer.getMimDbQualifierRecognizer());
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
  	   return "MimDbAction";
  	 }
  	 
  	 //=======================================
  	 
  	 public String getDataBaseName() {
  		 return "OMIM (Online Mendelian Inheritance in Man)";
  	 }
  	 
	 //=======================================
   	 
	 @Override
	 protected String getLoggerString() {
		   return "com.zalvevio.progene.editors.newsequence.actions.MimDbAction";
	 }
  	
	//=======================================
   	
}
