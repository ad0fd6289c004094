/*
 * Specialises AbstractFeatureWebAction for InterPro with its qualifier recognizer. init adds the
 * action to the sequence and sequence-list feature web-action groups, and the remaining members
 * return fixed identity strings.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class InterProDbAction extends AbstractFeatureWebAction {

	
	private static final long serialVersionUID = -3066137913676359595L;

	//=======================================

	public InterProDbAction() {
		super(QualifierRecognizer.getInterProQualifierRecognizer());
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
  	   return "InterProDbAction";
  	 }
  	 
  	 //=======================================
  	 
  	 public String getDataBaseName() {
  		 return "InterPro Protein Sequence Database";
  	 }
  	 
	 //=======================================
   	 
	 @Override
	 protected String getLoggerString() {
		   // The fully qualified class name written out as a literal, so a package move or rename
		   // must update it by hand.
		   return "com.zalvevio.progene.editors.newsequence.actions.InterProDbAction";
	 }
  	
	//=======================================
   	
}
