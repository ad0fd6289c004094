/*
 * Exports an alignment statistic to a CSV file after a wizard asks where to save it and, when the
 * alignment has a main sequence, whether gap positions are kept. execute runs the wizard, keeps
 * its step states for the next run, then writes either one value per alignment column or one per
 * main-sequence position. The same states are exposed as user settings through getUserState and
 * setUserState. init must run before execute, because the manager it stores is used by both the
 * wizard and the CSV writer.
 */
package com.zalvevio.progene.editors.sequence.actions;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.plugins.editors.graphics.gis.actions.ExportAlignmentGraphToCsvAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.RegionTools;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.io.CSVWriter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.Serializable;

/**
 * Action that exports data shown in a graph-view to a csv file and if the editor holds a sequence
 * it is treated as the reference of the alignment and gaps are stripped unless the user checks
 * that gaps should be included.
 */
public class ProgeneExportAlignmentGraphToCsvAction extends ExportAlignmentGraphToCsvAction implements UserSettingsStateable {
	
	private static final long serialVersionUID = 2125322516488770860L;

	public static final String PLUGIN_GROUP = "progene";
	
	private static final String KEY_WIZARD_STEP_STATES = "wizard state";

	/**
	 * Step states from the last approved wizard run, loaded into each new wizard so it reopens
	 * with the previous choices.
	 */
	private State wizardState;
	
	private ExportGraphicsWizardModel wModel;
	private WorkbenchManager manager;
	
	@Override
	public void init(WorkbenchManager manager) {
		super.init(manager);
		this.manager = manager;
	}
	
	@Override
	protected void execute(ActionEvent e) {
		
		// True when getSequenceCount(true, false) counts at least one sequence; only then is the
		// gap step offered.
		boolean hasMainSequence = 0 < multiIndexer.getSequenceCount(true, false);
		
		if (executeWizard(hasMainSequence)) {
			// States are saved only on approval, so cancelling leaves the earlier choices in
			// place.
			wizardState = wModel.saveStepStates();
			
			final File selectedFile = wModel.getSelectedFile();
			
			// Without a main sequence the gapped export is used whatever the gap option holds.
			if (hasMainSequence && !wModel.includeGaps()) {
				exportWithoutGaps(selectedFile);
			} else {
				exportWithGaps(selectedFile);
			}
		}
		
	}

	private void exportWithoutGaps(final File selectedFile) {
		final BasicIndexer mainIndexer = multiIndexer.getMainIndexer();
		final int length = mainIndexer.getSequence().getLength();
		
		CSVWriter.exportToCsv(manager, selectedFile, new CSVWriter.DoubleValueProvider() {
			
			@Override
			public double getValue(int index) {
				// Maps each main-sequence position to its alignment column through
				// RegionTools.convertFirstPosition, so the count is the sequence's own length
				// rather than the alignment length.
				return graphInfo.getValue(multiIndexer, RegionTools.convertFirstPosition(index, mainIndexer), 1);
			}
			
			@Override
			public int getValueCount() {
				return length;
			}
		});
	}
	
	private void exportWithGaps(final File selectedFile) {
		final int length = multiIndexer.getLength();
		
		CSVWriter.exportToCsv(manager, selectedFile, new CSVWriter.DoubleValueProvider() {
			
			@Override
			public double getValue(int index) {
				// Alignment columns are used directly as indexes, one value per column.
				return graphInfo.getValue(multiIndexer, index, 1);
			}
			
			@Override
			public int getValueCount() {
				return length;
			}
		});
	}
	
	
	private boolean executeWizard(boolean useGapOption) {
		
		// A fresh wizard model is built on each run; the gap step appears only when useGapOption
		// is true.
		wModel = new ExportGraphicsWizardModel(manager, "ExportGraphics", useGapOption); 
		
		wModel.loadStepStates(wizardState);

		ClcWizardDialog dialog = new ClcWizardDialog(manager.getCurrentMainFrame(), wModel);
		dialog.setVisible(true);
		
		// The export goes ahead only when the dialog reports that the user approved it.
		return dialog.userHasApproved();
		
	}
	
	
	public Serializable getUserState() {
		State state = new State();
		state.put(KEY_WIZARD_STEP_STATES, wizardState);
		// Nests the wizard states under one key and converts the result to a Serializable for the
		// settings store.
		return state.asSerializable();
	}
    
    public void setUserState(Serializable s) {
    	
    	State state = State.fromSerializable(s);
		// Reads back the child that getUserState wrote under the same key.
		wizardState = (State)state.getChild(KEY_WIZARD_STEP_STATES);
    	
    }
    
    
	/**
	 * This action has no icon.
	 * @return null
	 */
	public ClcIcon createIcon() {
		// Returning null leaves the action without an icon.
		return null;
	}
	
}
