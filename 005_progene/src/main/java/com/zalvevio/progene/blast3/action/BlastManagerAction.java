/*
 * Menu action that opens the dialog for managing BLAST databases, and saves and restores the list
 * of database locations as user state. When the class loads it sets the
 * GenerateDatabaseInformation prefix, and on init it adds itself to the BLAST action group if that
 * group exists. On execute it checks the NCBI configuration before showing the dialog modally. The
 * locations live in GenerateDatabaseInformation, so getUserState and setUserState copy them
 * between that static store and a serializable map.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.blast.util.GenerateDatabaseInformation;
import com.zalvevio.progene.blast3.manager.BlastManagerDialog;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class BlastManagerAction extends ClcAction implements UserSettingsStateable {

    private static final long serialVersionUID = 4000781900939475972L;

    public static final String PLUGIN_GROUP = "progene";

    /**
     * Map key for the location list; changing it means values stored under the old key are no
     * longer found.
     */
    private static final String UKEY_LOCATIONS = "DB locations"; //$NON-NLS-1$
    static {
	// Runs once, when this class is loaded, and applies to every user of
	// GenerateDatabaseInformation.
	GenerateDatabaseInformation.prefix = "WB"; //$NON-NLS-1$
    }

    @Override
    public void init(WorkbenchManager manager) {
        super.init(manager);
        ActionGroup g = manager.getActionManager().findActionGroup(
                PublicActionGroupKeys.BLAST_ACTIONGROUP_KEY);
        // If the BLAST group is not registered, this method does not add the action to any group.
        if (g != null) {
            g.addAction(this);
        }   
    }

    @Override
    public String getToolTip() {
	return "Manage the BLAST databases available as targets for running BLAST against local data"; //$NON-NLS-1$
    }

    public double getVersion() {
	return 1.0;
    }

    public String getClassKey() {
	// The class key is the display name, so renaming the action also changes its key.
	return getName();
    }

    public boolean appliesTo(Class<?>[] typeList) {
	return true;
    }

    public String getName() {
	return "Manage BLAST Databases"; //$NON-NLS-1$
    }

    public int getPreferredMenuLocation() {
	return 50;
    }

    public boolean isInToolBar() {
	return false;
    }

    public ClcIcon createIcon() {
	return new DefaultClcIcon("actions/blast_databases"); //$NON-NLS-1$
    }

    public boolean isInMenu() {
	return true;
    }

    protected void execute(ActionEvent e) throws Exception {
        NCBIConfigurationCheck.checkNCBIConfig(getManager());

        BlastManagerDialog dialog = new BlastManagerDialog(manager);
	dialog.setResizable(true);
	dialog.init();
	dialog.setModal(true);
	dialog.setVisible(true);
	// hidden and shown once more after the first modal display returns
	dialog.setVisible(false);
	dialog.setVisible(true);
    }

    public Serializable getUserState() {

	HashMap<String, Serializable> m = new HashMap<String, Serializable>();
	// Copied into an ArrayList because setUserState casts the stored value back to ArrayList.
	m.put(UKEY_LOCATIONS, new ArrayList<String>(Arrays.asList(GenerateDatabaseInformation
	        .getDatabaseLocations())));

	return m;
    }

    public void setUserState(Serializable state) {

	// A null state leaves the current locations unchanged; otherwise the map must hold an
	// ArrayList under UKEY_LOCATIONS.
	if (state != null) {
	    @SuppressWarnings("unchecked")
	    HashMap<String, Serializable> m = (HashMap<String, Serializable>) state;
	    @SuppressWarnings("unchecked")
	    ArrayList<String> arrayList = (ArrayList<String>) m.get(UKEY_LOCATIONS);
	    GenerateDatabaseInformation.setDatabaseLocations(arrayList
            .toArray(new String[0]));
	}
    }

}
