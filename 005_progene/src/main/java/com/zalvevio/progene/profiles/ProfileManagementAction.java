/*
 * Adds a "Manage Profiles" workbench action that opens a profile management dialog. On each run it
 * first asks the policy whether "profile_manage" is allowed and shows an error message if it is
 * not. Otherwise it builds a profile repository over the directory from the location manager, plus
 * product info from the program's id and version. It passes both, with the workbench manager, to a
 * new ProfileManagementDialog and shows it.
 */
package com.zalvevio.progene.profiles;

import com.zalvevio.api.base.framework.ProgramInfo;
import com.zalvevio.api.clc.framework.Policy;
import com.zalvevio.api.clc.location.LocationManagerFactory;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.framework.profiles.management.ProfileProductInfo;
import com.zalvevio.framework.profiles.management.ProfileRepository;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Plugin for displaying the profile management support.
 * 
 */
public class ProfileManagementAction extends DefaultClcAction {

    /**
     * The plugin group.
     */
    public static final String PLUGIN_GROUP = "progene";
    private static final long serialVersionUID = 1L;
    /**
     * Replaced on every execute call, so each dialog works on a freshly opened repository.
     */
    private ProfileRepository profileRepo;

    public String getClassKey() {
        return "com.zalvevio.progene.profiles.ProfileManagementAction";
    }

    public void init(WorkbenchManager manager) {
        super.init(manager);
    }

    public String getName() {
        return "Manage Profiles";
    }

    public final ClcIcon createIcon() {
        return new DefaultClcIcon("actions/workflow_manage");
    }

    public final String getToolbarDescription() {
        return "Manage Profiles";
    }

    public final boolean invokesDialog() {
        return true;
    }

    public String getToolTip() {
        return "Manage Profiles";
    }

    public int getPreferredMenuLocation() {
        return 360;
    }

    protected final void execute(ActionEvent e) throws Exception {
        // The policy entry is checked on every invocation, not once at init.
        if (Policy.getInstance().getPolicyEntryAllowed("profile_manage")) {

            String profileLocation = LocationManagerFactory.getInstance().getProfilesLocation();
            File profileDirectory = new File(profileLocation);
            // The repository is built from the profiles location path, read anew each time the
            // action runs.
            profileRepo = new ProfileRepository(profileDirectory);

            // The version is a long turned into its decimal text; the repository uses this product
            // to pick compatible profiles and the active one.
            ProfileProductInfo product = new ProfileProductInfo(ProgramInfo.getProductId(), Long.toString(ProgramInfo.getVersion()));

            ProfileManagementDialog profileManagementDialog = new ProfileManagementDialog(manager, profileRepo, product);
            profileManagementDialog.setVisible(true);
        } else {
            // The denial is shown against the current main frame, and no dialog or repository is
            // created.
            ClcMessages.showError(manager.getCurrentMainFrame(), "Management denied by policy",
                    "Access to the profile manager has been denied by the profile policy.\n\n" + "Please contact your systems administrator.");
        }
    }
}
