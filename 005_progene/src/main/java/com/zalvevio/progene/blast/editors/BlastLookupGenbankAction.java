/*
 * Opens NCBI web pages for the rows selected in a BLAST table editor. On execute it converts the
 * selected view rows to model rows and unwraps the table's sorter and search models to reach the
 * hit-properties model. It reads each row's sequence id and builds either an SNP lookup address or
 * a nucleotide record address, depending on whether that model holds SNP results. The addresses go
 * into a set so that duplicates open once, and each is then handed to the system browser. A
 * failure to open one is logged and shown in an error dialog, which needs the manager stored by
 * init.
 */
package com.zalvevio.progene.blast.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.table.BlastOutputTableModelHitProperties;
import com.zalvevio.api.clc.plugins.editors.table.SearchTableModel;
import com.zalvevio.api.clc.plugins.editors.table.TableSorter;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.util.BrowserLauncher;
import com.zalvevio.api.free.util.bugsubmission.BugSubmission;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.table.TableModel;

public class BlastLookupGenbankAction extends ClcAction {
    private static final long serialVersionUID = -5554427808120278152L;

    protected Logger logger = Logger
            .getLogger("com.zalvevio.progene.blast.editors.BlastLookupGenbankAction");

    private final BlastProgeneTableEditor editor;

    /**
     * The editor supplies both the current selection and the table model that execute reads.
     */
    protected BlastLookupGenbankAction(BlastProgeneTableEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean appliesTo(Class<?>[] types) {
        // Returns true for any type array, so type checks never hide this action.
        return true;
    }

    @Override
    public void init(WorkbenchManager manager) {
        super.init(manager);
        // Keeps the manager so that launchBrowser can find the current main frame as the parent of
        // its error dialog.
        this.manager = manager;
    }

    protected void launchBrowser(String url) {
        try {
            BrowserLauncher.openURL(url);
        } catch (IOException e) {
            String errorMsg = "Unable to open web-page";
            logger.log(Level.SEVERE, errorMsg, e);
            // The exception is reported, not rethrown, so execute goes on to open the remaining
            // addresses.
            ClcMessages.showError(manager.getCurrentMainFrame(), "Error",
                    errorMsg, e, BugSubmission.CLC_URL);
        }
    }

	public int getPreferredMenuLocation() {
        final int ORDER = 79;
        return ORDER;
    }

    public boolean isInToolBar() {
        return false;
    }

    public boolean isInMenu() {
        return true;
    }

    public javax.swing.JComponent getToolbarComponent() {
        return null;
    }

    public String getName() {
        return "Open at NCBI";
    }

    public double getVersion() {
        return 1.0;
    }

    public String getClassKey() {
        return "blast_lookup_ncbi_action";
    }

    @Override
    protected void execute(ActionEvent e) {
		// View rows are converted to model rows because sorting can reorder the table, and the
		// resulting index is used directly against the underlying model.
		int[] selection = editor.getModelRows(editor.getCLCTable()
				.getSelectedRows());
        Set<String> urls = new HashSet<String>();
        for (int i = 0; i < selection.length; i++) {
            int index = selection[i];
            // The casts assume the table model is a TableSorter wrapping a SearchTableModel that
            // wraps the hit-properties model; any other nesting throws ClassCastException.
            TableModel tableModel = ((TableSorter) editor.getCLCTable()
                    .getModel()).getTableModel();
			String gi = ((BlastOutputTableModelHitProperties) ((SearchTableModel) tableModel)
					.getTableModel()).getSeqId(index);
			String url;
			// isSnp is asked of the whole model, not of the row, so every selected row takes the
			// same branch; for example, id 12345 gives the nucleotide record page ending in 12345.
			if (((BlastOutputTableModelHitProperties) ((SearchTableModel) tableModel)
					.getTableModel()).isSnp())
				url = "https://www.ncbi.nlm.nih.gov/projects/SNP/snp_ref.cgi?searchType=adhoc_search&type=rs&rs=rs"
						+ gi;
			else
				url = "https://www.ncbi.nlm.nih.gov/nuccore/" + gi;
            // Two rows with the same id yield one address, and HashSet order means pages may open
            // in a different order from the selection.
            urls.add(url);
        }

        String[] ncbiLinks = urls.toArray(new String[0]);
        for (int k = 0; k < ncbiLinks.length; k++) {
            launchBrowser(ncbiLinks[k]);
        }
    }

    @Override
    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/ncbi");
    }
}
