/*
 * Shows a dialog that lists the compatible profiles from a ProfileRepository in a single-selection
 * table and lets the user add, remove, or activate them. Button clicks arrive as action commands
 * in actionPerformed. Table selection changes go through valueChanged, which records the selected
 * row and enables or disables the Remove and "Set as active" buttons. After an add or remove, the
 * table model is refreshed and the buttons are disabled again, since row indexes may now point at
 * different profiles. Activating a profile asks for confirmation and then exits the workbench with
 * a restart.
 */
package com.zalvevio.progene.profiles;

import com.zalvevio.api.base.algo.alignment.AlignmentAlgoFacade;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.dialog.AbstractTwoToneDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.framework.profiles.management.DialogProfileManager;
import com.zalvevio.framework.profiles.management.ProfileInfo;
import com.zalvevio.framework.profiles.management.ProfileProductInfo;
import com.zalvevio.framework.profiles.management.ProfileRepository;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.help.HelpBroker;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

public class ProfileManagementDialog extends AbstractTwoToneDialog implements ListSelectionListener {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, AlignmentAlgoFacade.class);

    private ProfileRepository profileRepository;

    private Frame frame;

    /**
     * Row index into the table model, set only when exactly one row is selected; it stays null
     * until the first such selection.
     */
    private Integer selectedProfile;

    private static final long serialVersionUID = 736810346478292699L;

    private ProfileTableModel profileTableModel;

    private JButton removeButton;
    private ProfileProductInfo product;
    private JButton setButton;
    private WorkbenchManager manager;

    public ProfileManagementDialog(WorkbenchManager manager, ProfileRepository profileRepository, ProfileProductInfo product) {
        super(manager.getCurrentMainFrame());
        this.frame = manager.getCurrentMainFrame();
        this.profileRepository = profileRepository;
        this.product = product;
        this.manager = manager;
        init();
    }

    public void actionPerformed(ActionEvent event) {
        // Enter and Escape close the dialog just like the Close button.
        if (event.getActionCommand().equals("close") || event.getActionCommand().equals("key_enter") || event.getActionCommand().equals("key_escape")) {
            dispose();
        } else if (event.getActionCommand().equals("add")) {
            try {
                addProfile();
                profileTableModel.refresh();
                // The refreshed list can reorder rows, so the buttons are disabled until the user
                // selects a row again.
                unSelectProfile();
            } catch (IOException e) {
                ClcMessages.showError(this.frame, "Error", "Was unable to add profile");
                LOGGER.warn("Was unable to add profile", e);
            }
        } else if (event.getActionCommand().equals("remove")) {
            if (selectedProfile != null) {
                try {
                    ProfileInfo profile = profileTableModel.getProfile(selectedProfile);
                    profileRepository.deleteProfile(profile);
                    // The profile's whole parent directory is deleted, not only the file at its
                    // local location.
                    FileUtils.deleteDirectory(new File(profile.getLocalLocation()).getParentFile());
                    profileTableModel.refresh();
                    unSelectProfile();
                } catch (IOException e) {
                    ClcMessages.showError(this.frame, "Error", "Was unable to remove profile");
                    LOGGER.warn("Was unable to remove profile", e);
                }
            }
        } else if (event.getActionCommand().equals("set")) {

            // The Set button is enabled only by selectProfile, so normally a row is already
            // selected here.
            ProfileInfo profile = profileTableModel.getProfile(selectedProfile);

            try {
                int confirmation = ClcMessages.showConfirm(this.frame,
                        "Are you sure that you want to use the selected profile, this will result in a restart of the program", "Confirmation", 1);
                // A return value of 1 counts as the user accepting; any other answer leaves the
                // active profile unchanged.
                if (1 == confirmation) {
                    profileRepository.setActiveProfile(profile, product);
                    // The confirmation message states that choosing a profile restarts the
                    // program, so the workbench is exited with true right after the change.
                    manager.exitWorkbench(true);
                }

            } catch (IOException e) {
                ClcMessages.showError(this.frame, "Error", "Was unable to set profile");
                LOGGER.warn("Was unable to set profile", e);
            }
        }
    }

    @Override
    protected void localInit() {
        setTopPanelEnabled(true);
        setBottomPanelEnabled(true);
        setSize(750, 650);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JButton helpButton = new JButton("Help");
        helpButton.setToolTipText("Get help!");
        addLeftComponent(helpButton);

        HelpBroker broker = WorkbenchManager.getSharedInstance().getHelpBroker();
        broker.enableHelpOnButton(helpButton, HelpFetcher.fetchHelpReference("license_dialog"), broker.getHelpSet());

        // The Set and Remove buttons are kept in fields so the selection handlers can toggle them.
        setButton = addRightButton("Set as active", "set");
        addRightButton("Add", "add");
        removeButton = addRightButton("Remove", "remove");
        addRightButton("Close", "close");

        // Needs setButton and removeButton to exist, so it must come after they are added; both
        // start disabled.
        unSelectProfile();

        JPanel mainPanel = getMainPanel();
        mainPanel.setLayout(new GridBagLayout());
        // The table spans four grid columns, anchored top-left with no fill, and its insets are
        // 10, 10, 5, 10.
        GridBagConstraints c = new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0);
        profileTableModel = new ProfileTableModel(profileRepository, product);
        JTable profileTable = new JTable(profileTableModel);
        profileTable.getSelectionModel().addListSelectionListener(this);
        profileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(profileTable);
        mainPanel.add(scrollPane, c);
    }

    @Override
    protected String getTitleString() {
        return "Profile Management";
    }

    private void addProfile() throws IOException {

        // Returns null when the user cancels, in which case nothing is added.
        String ans = ClcMessages.showInputDialog(this.frame, "Location:", "Select Profile", "create_workspace", WorkbenchManager.getSharedInstance().getHelpBroker(), new String[] {
                "<Profile Location>" }, true);

        if (ans != null) {
            DialogProfileManager profileManager = new DialogProfileManager(profileRepository, product);
            profileManager.addProfile(ans);
        }

    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

        DefaultListSelectionModel source = (DefaultListSelectionModel) e.getSource();
        // Only a selection of exactly one row counts; the anchor index is taken as that row. An
        // empty selection disables both buttons.
        if (source.getSelectedItemsCount() == 1) {
            selectedProfile = source.getAnchorSelectionIndex();
            selectProfile();
        } else {
            unSelectProfile();
        }

    }

    private void unSelectProfile() {
        setButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    private void selectProfile() {
        removeButton.setEnabled(true);
        // Column 2 holds "Yes" for the active profile, so the profile already in use cannot be set
        // again.
        boolean isActive = profileTableModel.getValueAt(selectedProfile, 2).equals("Yes");
        if (isActive) {
            setButton.setEnabled(false);
        } else {
            setButton.setEnabled(true);
        }
    }
}
