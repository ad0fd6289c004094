/*
 * Wizard step where the user picks a BLAST program and an external database, with both lists kept
 * consistent with the input data. updateUI picks the protein or nucleotide program list from the
 * first selected object, restores the stored program and shows the database list matching that
 * program's subject type. An item listener keeps the database list in step when the program
 * changes. commit writes the chosen program and database key back into the wizard model's
 * algorithm parameters. getUI must run before updateUI or commit, since it creates both combo
 * boxes.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.ExternalBlastDatabase;
import com.zalvevio.api.base.algorithm.blast.parameters.ExternalBlastProgramAlgoParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.ExternalBlastParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.algorithms.parameter.blast.BlastParameterFactory;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.blast.Btools;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ExternalProgramStepView extends ClcWizardStepView {

	private ClcWizardStepLayout panel;
	private JComboBox<BlastProgram> programComboBox;

	private ComboBoxModel<BlastProgram> proteinInputProgramsModel;
	private ComboBoxModel<BlastProgram> nucleotideInputProgramsModel;
	private ComboBoxModel<ExternalBlastDatabase.DatabaseHolder> proteinDatabasesModel;
	private ComboBoxModel<ExternalBlastDatabase.DatabaseHolder> nucleotideDatabasesModel;
	private JComboBox<ExternalBlastDatabase.DatabaseHolder> databaseBox;

	public ExternalProgramStepView(ClcWizardStepModel model, WorkbenchManager manager) {
		super(model);
		// The four models are built once and swapped in and out of the two combo boxes, so each
		// keeps its own selection between swaps.
		proteinInputProgramsModel = new DefaultComboBoxModel<BlastProgram>((BlastProgram[]) BlastProgram.getProteinInputPrograms().toArray(new BlastProgram[0]));
		nucleotideInputProgramsModel = new DefaultComboBoxModel<BlastProgram>((BlastProgram[]) BlastProgram.getNucleotideInputPrograms().toArray(new BlastProgram[0]));
		proteinDatabasesModel = new DefaultComboBoxModel<ExternalBlastDatabase.DatabaseHolder>((ExternalBlastDatabase.DatabaseHolder[]) ExternalBlastDatabase.getProteinDatabases()
				.toArray(new ExternalBlastDatabase.DatabaseHolder[0]));

		nucleotideDatabasesModel = new DefaultComboBoxModel<ExternalBlastDatabase.DatabaseHolder>(
				(ExternalBlastDatabase.DatabaseHolder[]) ExternalBlastDatabase.getNucleotideDatabases().toArray(new ExternalBlastDatabase.DatabaseHolder[0]));
	}

	public boolean commit() {
		ExternalBlastProgramAlgoParameters algoParameters = new ExternalBlastProgramAlgoParameters(getAlgoParameters());
		BlastProgram blastProgram = (BlastProgram) programComboBox.getSelectedItem();
		algoParameters.setBlastProgram(blastProgram);
		ExternalBlastDatabase.DatabaseHolder db = (ExternalBlastDatabase.DatabaseHolder) databaseBox.getSelectedItem();
		ExternalBlastParameters externalBlastParameters = BlastParameterFactory.getExternalBlastParameters(blastProgram, algoParameters.getAlgoParameters());
		// The database is stored by key, the same key updateUI matches when restoring the
		// selection.
		externalBlastParameters.setDatabase(db.getKey());
		return true;
	}

	private AlgoParameters getAlgoParameters() {
		return ((AlgoWizardStepModel) getModel()).getParameters();
	}

	@Override
	public JComponent getUI() {
		if (panel == null) {
			panel = new ClcWizardStepLayout();
			final StandardLayout compPanel = new StandardLayout();
			panel.addComponentGroup("Choose program and database", compPanel);

			final JLabel programLabel = new JLabel("Program:");
			programLabel.setToolTipText("Select which BLAST program to use");
			programComboBox = new JComboBox<BlastProgram>(proteinInputProgramsModel) {

				private static final long serialVersionUID = -4089654304775199550L;

				// to stop it filling whole wizard
				@Override
				public Dimension getMinimumSize() {
					return getPreferredSize();
				}
			};
			// Swing sends DESELECTED for the old item before SELECTED for the new one, so
			// oldProgram holds the previous program when a selection arrives. The database list is
			// swapped only when the subject type changes: moving between two protein-subject
			// programs keeps the current database, while moving from a protein-subject to a
			// nucleotide-subject program installs the nucleotide list. The very first selection
			// has no previous program and changes nothing.
			programComboBox.addItemListener(new ItemListener() {
				BlastProgram oldProgram = null;

				@Override
				public void itemStateChanged(ItemEvent e) {
					BlastProgram p = (BlastProgram) e.getItem();
					if (e.getStateChange() == ItemEvent.SELECTED) {
						boolean proteinSubject = p.isProteinSubject();
						if (oldProgram != null && oldProgram.isProteinSubject() != proteinSubject) {
							if (proteinSubject) {
								databaseBox.setModel(proteinDatabasesModel);

							} else {
								databaseBox.setModel(nucleotideDatabasesModel);
							}

						}
					} else {
						// state change deselect
						oldProgram = p;
					}

				}
			});
			programLabel.setLabelFor(programComboBox);

			compPanel.addComps(programLabel, programComboBox, StandardLayout.FILL_ACROSS);

			JLabel databaseLabel = new JLabel("Database");
			databaseBox = new JComboBox<ExternalBlastDatabase.DatabaseHolder>() {
				private static final long serialVersionUID = 1L;

				@Override
				public void setModel(ComboBoxModel<ExternalBlastDatabase.DatabaseHolder> aModel) {
					super.setModel(aModel);
					// Every model swap resets the choice to the first database; the size check
					// skips empty models, such as the default one a no-argument JComboBox installs
					// while it is constructed.
					if (getModel().getSize() > 0) {
						setSelectedIndex(0);
					}
				}
			};
			databaseLabel.setLabelFor(databaseBox);
			compPanel.addComps(databaseLabel, databaseBox);

		}
		return panel;
	}

	public void updateUI() {
		ClcObject clcObject = ((AlgoWizardStepModel) getModel()).getSelectedObjects()[0];
		boolean isProtein = Btools.isProtein(clcObject);

		if (isProtein) {
			programComboBox.setModel(proteinInputProgramsModel);
			databaseBox.setModel(proteinDatabasesModel);
		} else {
			programComboBox.setModel(nucleotideInputProgramsModel);
			databaseBox.setModel(nucleotideDatabasesModel);
		}
		ExternalBlastProgramAlgoParameters externalBlastAlgoParameters = new ExternalBlastProgramAlgoParameters(getAlgoParameters());
		BlastProgram blastProgram = externalBlastAlgoParameters.getBlastProgram();
		programComboBox.setSelectedItem(blastProgram);
		// The list is chosen again from the box's actual selection. A non-editable combo box
		// ignores setSelectedItem for a program not in its model, and the listener may not have
		// swapped lists, so this keeps the databases matched to the program shown.
		if (((BlastProgram) programComboBox.getSelectedItem()).isProteinSubject()) {
			databaseBox.setModel(proteinDatabasesModel);
		} else {
			databaseBox.setModel(nucleotideDatabasesModel);
		}
		ExternalBlastParameters externalBlastParameters = BlastParameterFactory.getExternalBlastParameters(blastProgram, externalBlastAlgoParameters.getAlgoParameters());

		// Selects the stored database by key; if none matches, the first entry chosen by setModel
		// stays selected.
		for (int i = 0; i < databaseBox.getItemCount(); i++) {
			if (databaseBox.getItemAt(i).getKey().equals(externalBlastParameters.getDatabase())) {
				databaseBox.setSelectedIndex(i);
				break;
			}
		}

	}
}
