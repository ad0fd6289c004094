/*
 * Menu action that opens the metadata import wizard and, when the user finishes, starts the import
 * as a background process. It keeps the wizard's step states between runs in memory and exposes
 * them as user settings, so a new wizard opens with the choices made last time. Registration
 * happens in init, which adds the action to the metadata importers group.
 */
package com.zalvevio.progene.metadata.importfromfile;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.ActionEvent;
import java.io.Serializable;

import javax.swing.JFrame;

public class ImportMetadataFromFileAction extends DefaultClcAction implements UserSettingsStateable {

	private static final long serialVersionUID = 1L;
	
	public static final String PLUGIN_GROUP = "progene";
	public static final int PREFERRED_MENU_LOCATION = 200;
	public static final ClcIcon ICON = new DefaultClcIcon("actions/import_metadata"); 
	public static final String ID = "com.zalvevio.progene.metadata.importfromfile.ImportMetadataFromFileAction";

	/**
	 * Key under which the wizard state is nested inside the user state.
	 */
	private static final String WIZARD_UKEY = "wizardState";
	
	/**
	 * Null until a wizard finishes or settings are restored; execute skips restoring while null.
	 */
	private State wizardState;	
	
	public void init(WorkbenchManager mgr) {
		super.init(mgr);
		getManager().getActionManager().findActionGroup("metadata_importers").addAction(this);
	}

	public String getName() {
		return "Import Metadata";
	}

	public String getClassKey() {
		return ID;
	}

	public double getVersion() {
		return 1.0;
	}

	public int getPreferredMenuLocation() {
		return PREFERRED_MENU_LOCATION;
	}

	public String getToolTip() {
		return "Import metadata from a file";
	}

	public boolean invokesDialog() {
		return true;
	}

	public ClcIcon createIcon() {
		return ICON;
	}
	
	@Override
	public Serializable getUserState() {
		// Returns an empty state when no wizard has finished yet, so the key is absent rather than
		// null.
		State state = new State();
		if (wizardState != null)
			state.putChild(WIZARD_UKEY, wizardState);
		return state.asSerializable();
	}

	@Override
	public void setUserState(Serializable s) {
		State state = State.fromSerializable(s);
		// Overwrites any in-memory state, possibly with null when the key is absent.
		wizardState = state.getChild(WIZARD_UKEY);
	}	
	
	/**
	 * Each invocation builds a new wizard model, restores saved step states, and shows the dialog;
	 * cleanup on the model is called once setVisible returns.
	 */
	protected void execute(ActionEvent e) throws Exception {
		ImportMetadataFromFileWizardModel wizardModel = new ImportMetadataFromFileWizardModel(getManager());
		if (wizardState != null) {
			wizardModel.loadStepStates(wizardState);
		}		
		wizardModel.addListener(new ClcWizardListenerAdapter() {
			@Override
			public void userFinishes() {
				super.userFinishes();

				// Step states are saved before the process starts, so the next wizard reopens with
				// these choices even if the import fails.
				wizardState = wizardModel.saveStepStates();
				
				ImportMetadataFromFileProcess process = new ImportMetadataFromFileProcess(getManager(), wizardModel);
				process.addAndStart();
			}
		});
		JFrame frame = manager.getCurrentMainFrame();		
		ClcWizardDialog wizardDialog = new ClcWizardDialog(frame, wizardModel);
		wizardDialog.setVisible(true);
		wizardModel.cleanup();
	}
}
