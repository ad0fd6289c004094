/*
 * Builds this step's panel lazily in getUI. On that first build it fills the location box from the
 * BLAST factory, preselects the location already stored in the parameters, and seeds the name and
 * description through updateUI. commit checks the name and location and writes name, description
 * and location back. Every access wraps the step model's current parameters in a new
 * MakeBlastDbParameters, so the values persist only in those parameters.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastFactory;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.blast.algo.MakeBlastDbParameters;
import com.zalvevio.progene.blast3.action.MakeBlastDbAlgoAction;

import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * "Set database properties" step of Create BLAST Database: the database name (by default the
 * name of the first chosen object), a description, and the database location to create it in.
 * The values are written into the algorithm's parameters in commit().
 */
public class MakeBlastDbNameView extends ClcWizardStepView {

    private final WorkbenchManager manager;
    /**
     * Its name is read again on every updateUI call, so a changed selection can renew the
     * suggested name.
     */
    private final MakeBlastDbAlgoAction.NameContainer selectedName;
    private final JTextField nameField = new JTextField(25);
    private final JTextField descriptionField = new JTextField(25);
    private final JComboBox<String> locationBox = new JComboBox<String>();
    private ClcWizardStepLayout panel;
    /** The name last filled in from the selection, so a name the user typed is kept. */
    private String suggestedName = "";

    public MakeBlastDbNameView(WorkbenchManager manager, ClcWizardStepModel model, MakeBlastDbAlgoAction.NameContainer selectedName) {
        super(model);
        this.manager = manager;
        this.selectedName = selectedName;
    }

    /**
     * Factory that lists the database locations; overridden for server runs.
     */
    protected BlastFactory getBlastFactory() {
        return BlastFactory.getInstance();
    }

    /**
     * The URL of a location path; overridden for server runs.
     */
    protected ClcFileUrl getFileUrl(String path) {
        return ClcUrlFactory.getLocalFileUrl(new File(path).getAbsolutePath());
    }

    private MakeBlastDbParameters getDbParameters() {
        return new MakeBlastDbParameters(((AlgoWizardStepModel) getModel()).getParameters());
    }

    @Override
    public JComponent getUI() {
        // The panel is built once; later calls return the same panel without refilling the
        // locations.
        if (panel == null) {
            panel = new ClcWizardStepLayout();
            StandardLayout props = new StandardLayout();
            JLabel nameLabel = new JLabel("Name:");
            nameLabel.setLabelFor(nameField);
            props.addComps(nameLabel, nameField, StandardLayout.FILL_ACROSS);
            JLabel descriptionLabel = new JLabel("Description:");
            descriptionLabel.setLabelFor(descriptionField);
            props.addComps(descriptionLabel, descriptionField, StandardLayout.FILL_ACROSS);
            panel.addComponentGroup("Database properties", props);

            StandardLayout location = new StandardLayout();
            JLabel locationLabel = new JLabel("Location:");
            locationLabel.setLabelFor(locationBox);
            location.addComps(locationLabel, locationBox, StandardLayout.FILL_ACROSS);
            panel.addComponentGroup("Target", location);
            fillLocations();
            updateUI();
        }
        return panel;
    }

    private void fillLocations() {
        // The box is cleared first so repeated fills do not duplicate entries.
        locationBox.removeAllItems();
        List<String> locations = getBlastFactory().getDatabaseLocations(manager);
        for (String l : locations) {
            locationBox.addItem(l);
        }
        MakeBlastDbParameters p = getDbParameters();
        if (p.getLocation() != null) {
            // The loop does not stop at a match, so when several entries map to the stored
            // resource the last one is selected. When none match, the box keeps its current
            // selection.
            for (int i = 0; i < locationBox.getItemCount(); i++) {
                // Entries are plain paths. They are compared through the same getFileUrl
                // conversion that commit uses to store the location, so a location saved by commit
                // is found again here.
                if (getFileUrl(locationBox.getItemAt(i)).getResource().equals(p.getLocation().getResource())) {
                    locationBox.setSelectedIndex(i);
                }
            }
        }
    }

    @Override
    public void updateUI() {
        MakeBlastDbParameters p = getDbParameters();
        String current = nameField.getText().trim();
        // The name follows the selection until the user types another one.
        if (current.isEmpty() || current.equals(suggestedName)) {
            // The chosen object's name is preferred, then the name stored in the parameters, then
            // the empty string.
            String name = selectedName.name != null && !selectedName.name.isEmpty() ? selectedName.name
                    : p.getName() == null ? "" : p.getName();
            suggestedName = name;
            nameField.setText(name);
        }
        // The stored description is copied in only while the field is empty, so text the user
        // typed is not overwritten.
        if (descriptionField.getText().isEmpty() && p.getDescription() != null) {
            descriptionField.setText(p.getDescription());
        }
    }

    @Override
    public boolean commit() {
        // The name is trimmed before the check, so a name made only of spaces is rejected.
        String name = nameField.getText().trim();
        if (name.isEmpty()) {
            ClcMessages.showError(panel, "Oops", "Please enter a name for the database.");
            return false;
        }
        // The selection is null when the factory listed no locations.
        if (locationBox.getSelectedItem() == null) {
            ClcMessages.showError(panel, "Oops", "There is no BLAST database location. Add one in Manage BLAST Databases.");
            return false;
        }
        MakeBlastDbParameters p = getDbParameters();
        p.setName(name);
        p.setDescription(descriptionField.getText().trim());
        p.setLocation(getFileUrl((String) locationBox.getSelectedItem()));
        return true;
    }
}
