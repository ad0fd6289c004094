/*
 * Specialises AbstractFeatureWebAction for the EST database using the EST qualifier recognizer.
 * init places the action in the sequence and sequence-list feature web-action groups, and the
 * getters return fixed identity strings.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class EstDbAction extends AbstractFeatureWebAction {

	
	private static final long serialVersionUID = 5957076365750165080L;


	//=======================================

	public EstDbAction() {
		super(QualifierRecognizer.getEstDbQualifierRecognizer());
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
  	   // Identical to the simple class name, so it must be kept in step by hand if the class is
  	   // renamed.
  	   return "EstDbAction";
  	 }
  	 
  	 //=======================================
  	 
  	 public String getDataBaseName() {
  		 return "EST Database at NCBI";
  	 }
  	 
	 //=======================================
   	 
	 @Override
	 protected String getLoggerString() {
		   return "com.zalvevio.progene.editors.newsequence.actions.EstDbAction";
	 }
  	
	//=======================================
   	
}
