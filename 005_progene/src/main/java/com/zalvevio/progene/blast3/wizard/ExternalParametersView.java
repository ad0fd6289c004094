/*
 * Adds an editable entrez-query limit to the shared BLAST parameter panel for external searches
 * and caps the hit count at 5000. createComponents builds the components, rebuildParameterPanel
 * places them, updateUI loads them from the program's external parameters and commit writes them
 * back. Each of these steps does its own part before handing on to ParametersView. Commit refuses
 * to proceed when a database that needs an organism is paired with the all-organisms choice.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions;
import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.ExternalBlastDatabase;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.ExternalBlastParameters;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.plugins.blast.parameters.BlastParameterValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;

public abstract class ExternalParametersView extends ParametersView {

	private JLabel limitLabel;
	private JComboBox<String> limitBox;

	/**
	 * Keys of databases that cannot be searched without an organism limit; commit checks the
	 * chosen database key against this set.
	 */
	private static Set<String> REQUIRE_ORGANISM_DB = new HashSet<String>();

	static {
		REQUIRE_ORGANISM_DB.add(ExternalBlastDatabase.refseq_representative_genomes.getKey());
		REQUIRE_ORGANISM_DB.add(ExternalBlastDatabase.refseq_genomes.getKey());
		REQUIRE_ORGANISM_DB.add(ExternalBlastDatabase.whole_genome_shotgun_contigs.getKey());
		REQUIRE_ORGANISM_DB.add(ExternalBlastDatabase.tsa_nt.getKey());
		REQUIRE_ORGANISM_DB.add(ExternalBlastDatabase.tls_nt.getKey());

	}

	public boolean commit() {
		ExternalBlastParameters externalBlastParameters = (ExternalBlastParameters) getBlastParameters(getBlastProgram());
		String selectedItem = (String) limitBox.getSelectedItem();
		if (REQUIRE_ORGANISM_DB.contains(externalBlastParameters.getDatabase()) && selectedItem.equals("All organisms")) {
			// Falls back to the raw key if no enum constant has this key, so the message always
			// names something.
			String database = externalBlastParameters.getDatabase();
			for (ExternalBlastDatabase db : ExternalBlastDatabase.values()) {
				if (db.getKey().equals(externalBlastParameters.getDatabase())) {
					database = db.getDisplayName();
					break;
				}
			}
			ClcMessages.showError(getUI(), "Error", "The database '" + database + "'  requires organism to be explicitly set");
			return false;
		}
		// Only reached when the check passes, so a rejected commit leaves the stored query
		// untouched; the box is editable, so this may be typed text rather than a listed query.
		externalBlastParameters.setEntrezQuery(selectedItem);
		return super.commit();
	}

	public void updateUI() {
		ExternalBlastParameters externalBlastParameters = (ExternalBlastParameters) getBlastParameters(getBlastProgram());
		String entrezQuery = externalBlastParameters.getEntrezQuery();
		limitBox.setSelectedItem(entrezQuery);
		// Replaces the inherited hit spinner's model with one from 0 to 5000 in steps of 1,
		// starting at 0, before the parent update runs.
		maxNumHitsSpinner.setModel(new SpinnerNumberModel(0, 0, 5000, 1));
		super.updateUI();
	}

	protected int getMaxWordSize(BlastProgram blastProgram) {
		return BlastParameterValidator.getMaxWordSize(blastProgram, false);
	}

	protected void createComponents() {
		limitLabel = new JLabel("Limit by entrez query:");
		String[] queries = getQueries(BlastParameterDefinitions.PredefinedQuery.values());
		limitBox = new JComboBox<String>(queries);
		limitBox.setEditable(true);
		super.createComponents();
	}

	private String[] getQueries(BlastParameterDefinitions.PredefinedQuery[] predefinedQueries) {
		List<String> l = new ArrayList<String>();
		for (BlastParameterDefinitions.PredefinedQuery predefinedQuery : predefinedQueries) {
			l.add(predefinedQuery.getName());
		}
		return l.toArray(new String[l.size()]);
	}

	protected void rebuildParameterPanel() {
		parameterPanel.addComps(limitLabel, limitBox);
		super.rebuildParameterPanel();
	}
}
