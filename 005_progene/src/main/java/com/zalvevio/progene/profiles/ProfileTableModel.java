/*
 * Adapts the compatible profiles from a ProfileRepository into a read-only three-column Swing
 * table of name, sync status, and active flag. The list is loaded when the model is built and
 * again on refresh, which also tells the table to redraw. The dialog reads both cell values and
 * ProfileInfo objects by row index.
 */
package com.zalvevio.progene.profiles;

import com.zalvevio.framework.profiles.management.ProfileInfo;
import com.zalvevio.framework.profiles.management.ProfileProductInfo;
import com.zalvevio.framework.profiles.management.ProfileRepository;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ProfileTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 6418437649800573093L;

    /**
     * Snapshot of the repository's compatible profiles; row indexes are positions in this list.
     */
    private List<ProfileInfo> profiles;

    private final String[] columnNames = new String[] { "Profile name", "Status", "Active" };

    private ProfileRepository repo;

    private final ProfileProductInfo product;

    public ProfileTableModel(ProfileRepository repo, ProfileProductInfo product) {
        this.repo = repo;
        this.product = product;
        profiles = repo.getCompatibleProfiles(product);
    }

    public void refresh() {
        // Row indexes held by callers may refer to other profiles after this reload.
        profiles = repo.getCompatibleProfiles(product);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return profiles.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The active profile is looked up again on every cell read, so the Active column follows
        // repository changes even without a refresh.
        ProfileInfo activeProfile = repo.getActiveProfile(product);
        ProfileInfo profileInfo = profiles.get(rowIndex);
        switch (columnIndex) {
        case 0:
            return profileInfo.getName();
        case 1:
            if (profileInfo.isSynced()) {
                return "Is synchronized";
            } else {
                return "Could not synchronize";
            }
        case 2:
            // Relies on ProfileInfo.equals to match the repository's active profile; the dialog
            // tests for the exact text "Yes".
            if (profileInfo.equals(activeProfile)) {
                return "Yes";
            }
            return "No";
        default:
            // Column indexes outside 0–2 yield a dash.
            return "-";
        }
    }

    public ProfileInfo getProfile(int row) {
        return profiles.get(row);
    }

}
