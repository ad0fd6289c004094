/*
 * Exports the values of the current sequence graph to a CSV file that the user picks in a wizard,
 * and keeps the wizard's step settings from one run to the next. execute shows the wizard through
 * executeWizard. Only if the user approves does it save the step states into wizardState and pass
 * CSVWriter one value per sequence position. getUserState and setUserState wrap wizardState in a
 * State under one key for the user-settings framework. executeWizard loads that state into each
 * new wizard model, so setUserState must be called before execute for restored settings to show.
 */
package com.zalvevio.progene.editors.sequence.actions;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.ExportSequenceGraphToCsvAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.io.CSVWriter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.Serializable;

public class ProgeneExportSequenceGraphToCsvAction extends ExportSequenceGraphToCsvAction implements UserSettingsStateable {

	private static final long serialVersionUID = 4135057701710802464L;
	public static final String PLUGIN_GROUP = "progene";

	private static final String KEY_WIZARD_STEP_STATES = "wizard state";

	// remember state of wizard
	private State wizardState;

	private ExportGraphicsWizardModel wModel;

	/**
	 * Returns at once when there is no graph info. A cancelled wizard writes nothing.
	 */
	protected void execute(ActionEvent e) {
		if (graphInfo ==null) {
			return;
		}		
		if (executeWizard(false)) {
			// Step states are saved only after approval, so choices made in a cancelled wizard are
			// not remembered.
			wizardState = wModel.saveStepStates();
			
			File selectedFile = wModel.getSelectedFile();
			Sequence sequence = basicIndexer.getSequence();
			// The value count is the sequence length, so the CSV gets exactly one graph value per
			// sequence position.
			final int length = sequence.getLength();
			
			CSVWriter.exportToCsv(manager, selectedFile, new CSVWriter.DoubleValueProvider() {
				
				public double getValue(int i) {
					return graphInfo.getValue(basicIndexer, i, 1);
				}
				
				public int getValueCount() {
					return length;
				}
			});
		}
	}

	/**
	 * A new wizard model replaces wModel on every call, and execute always passes false for the
	 * gap option.
	 */
	private boolean executeWizard(boolean useGapOption) {
		wModel = new ExportGraphicsWizardModel(manager, "ExportGraphics", useGapOption);

		// Load settings from the state
		wModel.loadStepStates(wizardState);
		
		ClcWizardDialog dialog = new ClcWizardDialog(
				manager.getCurrentMainFrame(), wModel);
		dialog.setVisible(true);
		// The approval flag is read only after the dialog has been shown.
		return dialog.userHasApproved();
	}

	/**
	 * Stores wizardState under KEY_WIZARD_STEP_STATES, the same key that setUserState reads back.
	 */
	@Override
	public Serializable getUserState() {
		State state = new State();
		state.put(KEY_WIZARD_STEP_STATES, wizardState);
		return state.asSerializable();
	}

	@Override
	public void setUserState(Serializable s) {
		State state = State.fromSerializable(s);
		wizardState = state.getChild(KEY_WIZARD_STEP_STATES);
	}

	@Override
	public ClcIcon createIcon() {
		return null;
	}

}
