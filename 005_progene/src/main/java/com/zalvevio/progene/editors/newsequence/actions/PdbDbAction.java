/*
 * Specialises AbstractFeatureWebAction for PDB with the PDB qualifier recognizer. init places the
 * action in the sequence and sequence-list feature web-action groups. The other members return
 * fixed identity strings, including a short display name.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class PdbDbAction extends AbstractFeatureWebAction {


	private static final long serialVersionUID = -3176852872214869677L;


	//=======================================

	public PdbDbAction() {
		// The only input here that carries behaviour is the recognizer handed to the base class.
		super(QualifierRecognizer.getPdbDbQualifierRecognizer());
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
  	   return "PdbDbAction";
  	 }
  	 
  	 //=======================================
  	 
  	 public String getDataBaseName() {
  		 return "PDB";
  	 }
  	 
	 //=======================================
   	 
	 @Override
	 protected String getLoggerString() {
		   return "com.zalvevio.progene.editors.newsequence.actions.PdbDbAction";
	 }
  	
	//=======================================

}
