/*
 * Shows a wizard step where the user picks the BLAST database location that the downloaded
 * database is stored in. The constructor fetches the list of locations once, from the remote or
 * the local BLAST instance. getUI builds a combo box from that list and caches the panel. updateUI
 * selects the location already stored in the parameters, and commit writes the chosen location
 * back. updateUI and commit both use the combo box that getUI creates, so getUI has to run before
 * them.
 */
package com.zalvevio.progene.actions.pdbblastdb;

import com.zalvevio.api.base.algorithm.blast.BlastFactory;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.algo.pdbblastdb.DownloadSequenceToStructureDatabaseParameters;

import java.awt.Color;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class DownloadSequenceToStructureDatabaseStepView extends ClcWizardStepView {
    /**
     * Placeholder shown as the only combo item when no locations exist; commit matches this same
     * text to recognise that case.
     */
    private static final String NO_DATABASE_LOCATION_AVAILABLE = "No database location available";
    private ClcWizardStepLayout stepPanel;
    private JComboBox<String> locationBox;
    /**
     * Fetched once in the constructor and never refreshed, so locations added later do not appear
     * in this view.
     */
    private List<String> locations;

    public DownloadSequenceToStructureDatabaseStepView(ClcWizardStepModel model, WorkbenchManager manager, boolean isRemote) {
        super(model);

        if(isRemote)
            locations = BlastFactory.getRemoteInstance().getDatabaseLocations(manager);
        else
            locations = BlastFactory.getInstance().getDatabaseLocations(manager);

    }

    @Override
    public JComponent getUI() {

        // Later calls return the cached panel, so the combo box is built only once and keeps the
        // user's selection.
        if (stepPanel != null)
            return stepPanel;

        locationBox = new JComboBox<>();

        for (String location : locations) {
            locationBox.addItem(location);
        }

        // With an empty list the box gets one red placeholder item, so it is never empty and
        // updateUI can always select index 0.
        if(locations.isEmpty()){
            locationBox.setForeground(Color.RED);
            locationBox.addItem(NO_DATABASE_LOCATION_AVAILABLE);
        }

        AlgoParameters algoParameters = ((AlgoWizardStepModel) getModel()).getParameters();
        // Wraps the wizard's shared AlgoParameters to give typed access to downloadLocation;
        // writes through it reach the same parameters.
        DownloadSequenceToStructureDatabaseParameters parameters = new DownloadSequenceToStructureDatabaseParameters(algoParameters);
        locationBox.setToolTipText(parameters.downloadLocation.getLongDescription());

        StandardLayout component = new StandardLayout();
        component.addComp(locationBox);

        stepPanel = new ClcWizardStepLayout();
        stepPanel.addComponentGroup("Select download location", component);

        return stepPanel;
    }

    @Override
    public void updateUI(){
        AlgoParameters algoParameters = ((AlgoWizardStepModel) getModel()).getParameters();
        DownloadSequenceToStructureDatabaseParameters parameters = new DownloadSequenceToStructureDatabaseParameters(algoParameters);

        // A null or empty stored location selects the first entry. If a stored location matches no
        // item, the current selection stays as it is.
        if(parameters.downloadLocation.get() == null || parameters.downloadLocation.get().isEmpty()){
            locationBox.setSelectedIndex(0);
        }else{
            String currentLocation = parameters.downloadLocation.get();
            for (int i = 0; i < locationBox.getItemCount(); ++i) {
                if(locationBox.getItemAt(i).equals(currentLocation)){
                    locationBox.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    @Override
    public boolean commit() {
        // The step is rejected only when the box holds exactly one item and that item is the
        // placeholder. For example, an empty location list gives items ["No database location
        // available"], which triggers the error, and commit returns false so the wizard cannot go
        // on.
        if(locationBox.getItemCount() == 1 && locationBox.getItemAt(0).contains(NO_DATABASE_LOCATION_AVAILABLE)){
            ClcMessages.showError(stepPanel, NO_DATABASE_LOCATION_AVAILABLE, "No database location for storing the downloaded database was found.\n\nPlease check that a valid location for BLAST databases has been setup.");
            return false;
        }

        AlgoParameters algoParameters = ((AlgoWizardStepModel) getModel()).getParameters();
        DownloadSequenceToStructureDatabaseParameters parameters = new DownloadSequenceToStructureDatabaseParameters(algoParameters);
        // The displayed location string itself is stored as the parameter value.
        parameters.downloadLocation.put((String) locationBox.getSelectedItem());
        return true;
    }
}
