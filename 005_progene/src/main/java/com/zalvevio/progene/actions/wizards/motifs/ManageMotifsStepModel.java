/*
 * Holds the state of a motif selection step that ManageMotifsStepView reads and writes. The view
 * loads the input motif list and the objects behind the selected persistence structures to fill
 * itself. On commit it stores the chosen motifs and any new browser selection back here.
 * setInputMotifList must run before getInputMotifList, because wrapping a null list with
 * Collections.unmodifiableList throws NullPointerException.
 */
package com.zalvevio.progene.actions.wizards.motifs;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.Collections;
import java.util.List;

public class ManageMotifsStepModel extends ClcWizardStepModel {
	
	private final WorkbenchManager manager;
	/**
	 * Stays null until setView is called, so getView returns null before then.
	 */
	private ManageMotifsStepView manageMotifsStepView;
	private List<Motif> list;
	private List<Motif> outputList;
	/** model of items in persistence tree */
	private PersistenceStructure[] selectedFromPersistenceModel;

	public ManageMotifsStepModel(WorkbenchManager manager,
			PersistenceStructure[] selectedFromPersistenceModel) {
		// Only the constructor rejects null here; setSelectedFromPersistenceModel stores whatever
		// it is given.
		if (selectedFromPersistenceModel == null) {
			throw new IllegalArgumentException(
					"selected elements cannot be null");
		}

		this.manager = manager;
		this.selectedFromPersistenceModel = selectedFromPersistenceModel;
	}

	public String getDescription() {
		return "Select motifs";
	}

	@Override
	public String getUniqueStepID() {
		return "manage_motifs_step";
	}

	@Override
	public ClcWizardStepView getView() {
		return manageMotifsStepView;
	}

	public void setView(ManageMotifsStepView manageMotifsStepView) {
		this.manageMotifsStepView = manageMotifsStepView;
	}
	
	public void setInputMotifList(List<Motif> list) {
		if (list == null) {
			throw new IllegalArgumentException("List is null");
		}
		
		this.list = list;
	}

	public WorkbenchManager getManager() {
		return manager;
	}
	
	public List<Motif> getInputMotifList() {
		// Callers cannot modify the list through this wrapper, but later changes to the list
		// passed to setInputMotifList still show through it.
		return Collections.unmodifiableList(list);
	}

	public void setOutputMotifList(List<Motif> motifs) {
		// Stored as given, without a copy, and null is accepted.
		outputList = motifs;
	}

	public List<Motif> getOutputMotifList() {
		return outputList;
	}

	public void setSelectedFromPersistenceModel(
			PersistenceStructure[] selected) {
		selectedFromPersistenceModel = selected;
		
	}
	
	public PersistenceStructure[] getSelectedFromPersistenceModel() {
		return selectedFromPersistenceModel;
	}
	
	public ClcObject[] getSelectedMotifLists() {
		// Produces one object per structure, in the same order; an empty selection yields an empty
		// array.
		ClcObject[] result = new ClcObject[selectedFromPersistenceModel.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = selectedFromPersistenceModel[i].getObject();
		}
		
		return result;
	}

}
