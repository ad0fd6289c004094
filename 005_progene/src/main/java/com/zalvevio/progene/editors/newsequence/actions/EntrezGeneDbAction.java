/*
 * Specialises AbstractFeatureWebAction for Entrez Gene by passing up the matching qualifier
 * recognizer. init adds the action to the sequence and sequence-list feature web-action groups.
 * The other members return fixed identity strings.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class EntrezGeneDbAction extends AbstractFeatureWebAction {

	
	private static final long serialVersionUID = 5243792483975128641L;

	//=======================================

	public EntrezGeneDbAction() {
		super(QualifierRecognizer.getEntrezGeneDbQualifierRecognizer());
	}

  	 //=======================================

  	 public void init(WorkbenchManager manager) {
  	 	// Base init runs before registration. The two group ids are plain strings, so they must
  	 	// match the ids the groups are registered under.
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
  	   return "EntrezGeneDbAction";
  	 }
  	 
  	 //=======================================
  	 
  	 public String getDataBaseName() {
  		 return "Entrez Gene Database";
  	 }
  	 
	 //=======================================
   	 
	 @Override
	 protected String getLoggerString() {
		   return "com.zalvevio.progene.editors.newsequence.actions.EntrezGeneDbAction";
	 }
  	
	//=======================================
   	
}
