/*
 * Builds a Swing panel of BLAST search settings and moves values between its controls and a
 * BlastParameters object that a subclass supplies for the program it reports. The constructor
 * creates every component, then updateUI copies the current parameters into them and rebuilds the
 * layout so only controls relevant to that program are shown. commit reads the controls back and
 * writes only the settings whose interface the parameters object implements. getBlastProgram and
 * getBlastParameters are called from this constructor, before any subclass constructor body runs,
 * so overrides must already work at that point.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.MatchMismatchAndGapCost;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.NucGapCosts;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.NucMatchMismatch;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.ProteinGapCost;
import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.ProteinMatrix;
import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.BlastParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.DbTranslating;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.LocalBlastParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.MatchMismatchAndGapCostable;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.MatrixAndGapCostable;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.Matrixable;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.QueryTranslating;
import com.zalvevio.api.base.translation.TranslationTableEntry;
import com.zalvevio.api.base.translation.TranslatorTools;
import com.zalvevio.api.free.gui.EnumComboBoxModel;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.inputvalidation.ClcPositiveDoubleInputField;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.plugins.blast.parameters.BlastParameterValidator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public abstract class ParametersView {

	/**
	 * Returned by getUI; rebuildPanel empties and refills it, so callers keep the same component
	 * across rebuilds.
	 */
	private ClcWizardStepLayout outerPanel;

	// Mask low complexity
	private JCheckBox lowComplexityFilterCheckBox;
	/**
	 * Holds the E-value; commit stops and reports an error when reading it throws.
	 */
	private ClcPositiveDoubleInputField expectField;

	// Word size
	private final SpinnerNumberModel wordSizeModel = new SpinnerNumberModel(10, 2, 100, 1);

	/**
	 * Shared by the matrix setting of both MatrixAndGapCostable and Matrixable parameters; its
	 * action listener refills the protein gap cost box.
	 */
	private JComboBox<ProteinMatrix> proteinComboBox;
	protected StandardLayout parameterPanel;
	private JComboBox<ProteinGapCost> proteinGapCostBox;
	private JLabel proteinGapCostLabel;
	private JLabel chooseFilterLabel;
	private JLabel filterRedundantResultsLabel;
	/**
	 * Created only when the parameters seen during construction are LocalBlastParameters,
	 * otherwise null; every use is guarded by the same instanceof test.
	 */
	private JCheckBox filterRedundantResultsCheckBox;
	private JPanel chooseFilterPanel;
	private JLabel expectLabel;
	private JLabel wordSizeLabel;
	private JSpinner wordSizeComponent;

	private JLabel matrixLabel;
	private JLabel nucMisMatchLabel;
	private JLabel nucGapCostLabel;
	private JComboBox<NucMatchMismatch> nucMisMatchBox;
	/**
	 * Empty until the match/mismatch listener or updateUI gives it a model.
	 */
	private JComboBox<NucGapCosts> nucGapCostBox;
	private StandardLayout gencodePanel;
	/**
	 * Holds TranslationTableEntry items typed as Object, so commit and updateUI cast them back.
	 */
	private JComboBox<Object> queryGeneticCodeComboBox;
	private JComboBox<Object> dbGeneticCodeComboBox;

	private JLabel numAlignmentsLabel;
	/**
	 * Protected so subclasses can read or lay it out; its model allows 0 to 1000000.
	 */
	protected JSpinner maxNumHitsSpinner;

	/**
	 * createComponents must run first because updateUI writes into the components it creates.
	 */
	public ParametersView() {
		createComponents();
		updateUI();
	}

	/**
	 * Returns "L" when low-complexity masking is selected and "F" otherwise.
	 */
	public String getFilterString() {
		return lowComplexityFilterCheckBox.isSelected() ? "L" : "F";
	}

	/**
	 * The E-value is read before anything is written, so a bad value leaves the parameters
	 * untouched and returns false. Otherwise the common settings are written, then each optional
	 * setting whose interface the parameters object implements, and true is returned.
	 */
	public boolean commit() {
		double value = 0.0;
		try {
			value = expectField.getValue();
		} catch (final Exception ex) {
			ClcMessages.showError(null, "Error", "Expect value should be a positive number");
			return false;
		}

		// Changes go straight into the object the subclass returns, so it must hand back the same
		// instance the caller will later use.
		final BlastParameters blastParameters = getBlastParameters(getBlastProgram());
		if (blastParameters instanceof final LocalBlastParameters localParams) {
			localParams.setUseBestHit(filterRedundantResultsCheckBox.isSelected());
		}

		final int intValue = ((Number) wordSizeModel.getValue()).intValue();
		blastParameters.setWord_size(intValue);
		blastParameters.setEvalue(value);
		blastParameters.setMaskLowComplexity(lowComplexityFilterCheckBox.isSelected());
		// Lower-case masking is always switched off here; the view has no control for it.
		blastParameters.setMaskLowerCase(false);

		if (blastParameters instanceof final MatchMismatchAndGapCostable matchMismatchParams) {
			matchMismatchParams.setMatchMismatchAndGapCost(BlastParameterDefinitions.MatchMismatchAndGapCost.getInstance(
					(NucMatchMismatch) nucMisMatchBox.getSelectedItem(), (NucGapCosts) nucGapCostBox.getSelectedItem()));

		}

		// An object implementing both this and Matrixable gets the same selected matrix set twice.
		if (blastParameters instanceof final MatrixAndGapCostable matrixGapParams) {
			final BlastParameterDefinitions.ProteinMatrix proteinMatrix = (ProteinMatrix) proteinComboBox.getSelectedItem();
			final ProteinGapCost gapCost = (ProteinGapCost) proteinGapCostBox.getSelectedItem();
			matrixGapParams.setMatrixAndGapCosts(BlastParameterDefinitions.ProteinMatrixAndGapCost.getInstance(proteinMatrix, gapCost));
		}

		if (blastParameters instanceof final Matrixable matrixParams) {
			final BlastParameterDefinitions.ProteinMatrix proteinMatrix = (ProteinMatrix) proteinComboBox.getSelectedItem();
			matrixParams.setMatrix(proteinMatrix);
		}

		// The genetic code is stored as the table entry's number, not as the entry itself.
		if (blastParameters instanceof DbTranslating) {
			final TranslationTableEntry selectedItem = (TranslationTableEntry) dbGeneticCodeComboBox.getSelectedItem();
			final int number = selectedItem.number;
			((DbTranslating) blastParameters).setDbGeneticCode(number);
		}

		if (blastParameters instanceof QueryTranslating) {
			final TranslationTableEntry selectedItem = (TranslationTableEntry)queryGeneticCodeComboBox.getSelectedItem();
			final int number = selectedItem.number;
			((QueryTranslating)blastParameters).setQueryGeneticCode(number);
		}
		// The cast holds because the spinner model was built from int values.
		blastParameters.setMaxNumHits((Integer) maxNumHitsSpinner.getValue());
		return true;
	}

	/**
	 * Called from construction, commit, updateUI and layout, so it must return a usable object for
	 * any program at any of those times.
	 */
	protected abstract BlastParameters getBlastParameters(BlastProgram program);

	/**
	 * Update the view from the current BLAST parameters.
	 */
	public void updateUI() {
		final BlastProgram blastProgram = getBlastProgram();
		final BlastParameters blastParameters = getBlastParameters(blastProgram);

		// SpinnerNumberModel.setValue does not enforce the bounds itself, which is why the value
		// is clamped by hand below.
		wordSizeModel.setMaximum(getMaxWordSize(blastProgram));
		wordSizeModel.setMinimum(BlastParameterValidator.getMinWordSize(blastProgram));
		int wordSize = blastParameters.getWord_size();
		wordSize = Math.max(((Number) wordSizeModel.getMinimum()).intValue(), wordSize);
		wordSize = Math.min(wordSize, ((Number) wordSizeModel.getMaximum()).intValue());
		wordSizeModel.setValue(wordSize);

		final double evalue = blastParameters.getEvalue();

		expectField.setValue(evalue);
		lowComplexityFilterCheckBox.setSelected(blastParameters.isMaskLowComplexity());

		if (blastParameters instanceof LocalBlastParameters)
			filterRedundantResultsCheckBox.setSelected(((LocalBlastParameters) blastParameters).getUseBestHit());
		if (blastParameters instanceof final MatrixAndGapCostable matrixAndGapCostable) {
			final BlastParameterDefinitions.ProteinMatrixAndGapCost matrixAndGapCosts = matrixAndGapCostable
					.getMatrixAndGapCosts();

			final ProteinMatrix proteinMatrix = matrixAndGapCosts.getProteinMatrix();
			// Selecting the matrix fires the combo box's action listener, which swaps in that
			// matrix's gap costs and picks the default; the next lines then restore the stored gap
			// cost over that default.
			proteinComboBox.setSelectedItem(proteinMatrix);
			proteinGapCostBox.setModel(new DefaultComboBoxModel<>(
					BlastParameterDefinitions.ProteinMatrixAndGapCost.getPossibilitiesForMatrix(proteinMatrix)));
			final ProteinGapCost proteinGapCosts = matrixAndGapCosts.getProteinGapCosts();
			proteinGapCostBox.setSelectedItem(proteinGapCosts);
		}

		if (blastParameters instanceof final Matrixable matrixable) {
			final ProteinMatrix proteinMatrix = matrixable.getMatrix();
			proteinComboBox.setSelectedItem(proteinMatrix);
		}

		if (blastParameters instanceof MatchMismatchAndGapCostable) {
			@SuppressWarnings("rawtypes")
			final MatchMismatchAndGapCostable matchMismatchCostable = (MatchMismatchAndGapCostable) blastParameters;
			final MatchMismatchAndGapCost matchMismatchAndGapCosts = matchMismatchCostable.getMatchMismatchAndGapCosts();
			// As for the matrix above: the pair is selected first, its gap costs are listed, and then the
			// stored gap cost is selected, so neither the listener nor an empty box loses it.
			nucMisMatchBox.setSelectedItem(matchMismatchAndGapCosts.getMatchMismatch());
			final List<NucGapCosts> possibleGapCosts = MatchMismatchAndGapCost.getPossibleGapCosts(matchMismatchAndGapCosts.getMatchMismatch());
			nucGapCostBox.setModel(new DefaultComboBoxModel<>(possibleGapCosts.toArray(new NucGapCosts[possibleGapCosts.size()])));
			nucGapCostBox.setSelectedItem(matchMismatchAndGapCosts.getGapCosts());
		}

		if (blastParameters instanceof QueryTranslating) {
			final int queryGeneticCode = ((QueryTranslating) blastParameters).getQueryGeneticCode();
			// An entry whose number matches is selected; with no match the previous selection
			// stays, and with duplicates the last match wins.
			for (int i = 0; i < queryGeneticCodeComboBox.getItemCount(); i++) {
				final TranslationTableEntry e = (TranslationTableEntry) queryGeneticCodeComboBox.getItemAt(i);
				if (e.number == queryGeneticCode) {
					queryGeneticCodeComboBox.setSelectedIndex(i);
				}
			}
		}

		if (blastParameters instanceof DbTranslating) {
			final int dbGeneticCode = ((DbTranslating) blastParameters).getDbGeneticCode();
			for (int i = 0; i < dbGeneticCodeComboBox.getItemCount(); i++) {
				final TranslationTableEntry e = (TranslationTableEntry) dbGeneticCodeComboBox.getItemAt(i);
				if (e.number == dbGeneticCode) {
					dbGeneticCodeComboBox.setSelectedIndex(i);
				}
			}
		}

		maxNumHitsSpinner.setValue(blastParameters.getMaxNumHits());

		// The layout is rebuilt last so the shown rows match the current program.
		rebuildPanel();
	}

	/**
	 * Overridable hook; this version passes true to the validator's maximum word size lookup.
	 */
	protected int getMaxWordSize(final BlastProgram blastProgram) {
		return BlastParameterValidator.getMaxWordSize(blastProgram, true);
	}

	/**
	 * Called from the constructor, so fields declared in subclasses are not yet initialised when
	 * it runs.
	 */
	protected void createComponents() {

		outerPanel = new ClcWizardStepLayout();

		chooseFilterLabel = new JLabel("Mask low complexity regions:");
		chooseFilterPanel = new JPanel();
		chooseFilterPanel.setLayout(new BoxLayout(chooseFilterPanel, BoxLayout.Y_AXIS));

		lowComplexityFilterCheckBox = new JCheckBox();
		lowComplexityFilterCheckBox
				.setToolTipText("Mask off segments of the query sequence that have low compositional complexity");
		chooseFilterPanel.add(lowComplexityFilterCheckBox);
		// Whether the redundant-results controls exist is decided once here, from the parameters
		// at construction time.
		final BlastParameters blastParameters = getBlastParameters(getBlastProgram());
		if (blastParameters instanceof LocalBlastParameters) {
			filterRedundantResultsLabel = new JLabel("Filter out redundant results:");

			filterRedundantResultsCheckBox = new JCheckBox();
		}

		expectLabel = new JLabel("Expect:");
		expectLabel.setToolTipText("The statistical significance threshold for reporting matches against database sequences");
		expectField = new ClcPositiveDoubleInputField() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getIllegalReason() {
				return "The expectation value is not valid";
			}
		};
		expectField.setColumns(10);
		expectField.setToolTipText("The statistical significance threshold for reporting matches against database sequences");

		wordSizeLabel = new JLabel("Word size:");

		wordSizeLabel
				.setToolTipText("<html>Set the size of the initial BLAST hit. <br>If a hit is found the BLAST algorith will initiate <br>extension which will end with full BLAST alignments.<br>");
		wordSizeComponent = new JSpinner(wordSizeModel);

		wordSizeComponent
				.setToolTipText("<html>Set the size of the initial BLAST hit. <br>If a hit is found the BLAST algorithm will initiate <br>extension which will end with full BLAST alignments.<br>");

		final EnumComboBoxModel<ProteinMatrix> proteinComboBoxModel = getProteinComboBoxModel();
		proteinComboBox = new JComboBox<>(proteinComboBoxModel);
		// Any matrix change lists only the gap costs allowed for that matrix and selects its
		// default, so a gap cost picked before the change is replaced.
		proteinComboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				final ProteinMatrix proteinMatrix = (ProteinMatrix) proteinComboBox.getSelectedItem();
				proteinGapCostBox.setModel(new DefaultComboBoxModel<>(
						BlastParameterDefinitions.ProteinMatrixAndGapCost.getPossibilitiesForMatrix(proteinMatrix)));
				proteinGapCostBox.setSelectedItem(BlastParameterDefinitions.ProteinMatrixAndGapCost
						.getDefaultForMatrix(proteinMatrix).getProteinGapCosts());
			}
		});

		matrixLabel = new JLabel("Matrix:");

		proteinGapCostLabel = new JLabel("Gap cost:");
		// Starts with every gap cost; the list is narrowed on the first matrix change or updateUI.
		proteinGapCostBox = new JComboBox<>(new EnumComboBoxModel<>(BlastParameterDefinitions.ProteinGapCost.class));

		nucGapCostLabel = new JLabel("Gap costs:");
		nucMisMatchLabel = new JLabel("Match/mismatch:");
		nucMisMatchBox = new JComboBox<>(new EnumComboBoxModel<>(BlastParameterDefinitions.NucMatchMismatch.class));
		nucGapCostBox = new JComboBox<>();

		nucMisMatchBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				// An item listener receives both a deselect and a select event per change; acting
				// only on SELECTED rebuilds the gap cost list once, and the new
				// DefaultComboBoxModel starts on its first entry.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					final List<NucGapCosts> possibleGapCosts = MatchMismatchAndGapCost
							.getPossibleGapCosts((NucMatchMismatch) nucMisMatchBox.getSelectedItem());
					nucGapCostBox.setModel(new DefaultComboBoxModel<>(
							possibleGapCosts.toArray(new NucGapCosts[possibleGapCosts.size()])));
				}
			}
		});

		parameterPanel = new StandardLayout();
		parameterPanel.setBorder(BorderFactory.createTitledBorder("Choose parameters"));

		gencodePanel = new StandardLayout();
		gencodePanel.setBorder(BorderFactory.createTitledBorder("Choose genetic code"));

		// Each box gets its own array from the translation table, so query and database selections
		// are independent.
		dbGeneticCodeComboBox = createComboBox(TranslatorTools.getRnaToProteinTranslationTable().toArray());

		queryGeneticCodeComboBox = createComboBox(TranslatorTools.getRnaToProteinTranslationTable().toArray());

		numAlignmentsLabel = new JLabel("Max number of hit sequences:");
		numAlignmentsLabel.setToolTipText("<html>The maximum number of database entries found during the BLAST search "
				+ "to be included in the report.</html>");
		maxNumHitsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 1000000, 1));
		maxNumHitsSpinner.setToolTipText("<html>The maximum number of database entries found during the BLAST search "
				+ "to be included in the report.</html>");

		// Gives the panels an initial layout before updateUI has run.
		rebuildPanel();
	}

	/** Format the panel */
	private void rebuildPanel() {
		// The constraints object is shared with rebuildInner, which advances gridy so later panels
		// go below earlier ones.
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0d;
		gbc.insets = new Insets(0, 10, 5, 10);
		gbc.fill = GridBagConstraints.BOTH;
		// Clearing first keeps repeated updateUI calls from stacking duplicate panels.
		outerPanel.removeAll();
		rebuildInner(gbc);
	}

	protected void rebuildInner(final GridBagConstraints gbc) {
		parameterPanel.removeAll();
		final BlastProgram blastProgram = getBlastProgram();
		rebuildGencodePanel(blastProgram);

		// The genetic code panel is added only for programs that translate the query or database,
		// and gridy moves down so the parameter panel goes under it.
		if ((blastProgram == BlastProgram.blastx) || (blastProgram == BlastProgram.tblastx)
				|| (blastProgram == BlastProgram.tblastn)) {
			outerPanel.add(gencodePanel, gbc);
			gbc.gridy++;
		}

		outerPanel.add(parameterPanel, gbc);

		rebuildParameterPanel();
	}

	private void rebuildGencodePanel(final BlastProgram blastProgram) {
		gencodePanel.removeAll();

		// tblastn and tblastx get a database code row, blastx and tblastx a query code row, so
		// tblastx shows both.
		if ((blastProgram == BlastProgram.tblastx) || (blastProgram == BlastProgram.tblastn)) {
			final JLabel dbGeneticCodeLabel = new JLabel("Database genetic code:");
			dbGeneticCodeLabel
					.setToolTipText("<html>When using tBLASTx or tBLASTn specify which genetic <br>code should be used for database translation");
			dbGeneticCodeComboBox
					.setToolTipText("<html>When using tBLASTx or tBLASTn specify which genetic <br>code should be used for database translation");
			dbGeneticCodeLabel.setLabelFor(dbGeneticCodeComboBox);
			gencodePanel.addComps(dbGeneticCodeLabel, dbGeneticCodeComboBox, StandardLayout.FILL_ACROSS);
		}

		if ((blastProgram == BlastProgram.tblastx) || (blastProgram == BlastProgram.blastx)) {
			final JLabel queryGeneticCodeLabel = new JLabel("Query genetic code:");
			queryGeneticCodeLabel
					.setToolTipText("<html>Specify which genetic code to use for <br>query sequence translation");
			queryGeneticCodeComboBox
					.setToolTipText("<html>Specify which genetic code to use for <br>query sequence translation");
			queryGeneticCodeLabel.setLabelFor(queryGeneticCodeComboBox);
			gencodePanel.addComps(queryGeneticCodeLabel, queryGeneticCodeComboBox, StandardLayout.FILL_ACROSS);
		}
	}

	/**
	 * Reporting the preferred size as the minimum stops the layout from squeezing the box, and the
	 * prototype value fixes its width regardless of entry text.
	 */
	private JComboBox<Object> createComboBox(final Object[] items) {
		final JComboBox<Object> comboBox = new JComboBox<>(items) {
			private static final long serialVersionUID = 6108185314101100685L;

			@Override
			public Dimension getMinimumSize() {
				return getPreferredSize();
			}
		};
		comboBox.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		return comboBox;
	}

	/**
	 * Relies on rebuildInner having already emptied the panel; rows are added in display order.
	 * blastn gets nucleotide match/mismatch and gap costs, tblastx only a matrix, and every other
	 * program a matrix with gap costs.
	 */
	protected void rebuildParameterPanel() {

		parameterPanel.addComps(chooseFilterLabel, chooseFilterPanel);
		parameterPanel.addComps(expectLabel, expectField);
		parameterPanel.addComps(wordSizeLabel, wordSizeComponent);

		if (getBlastProgram() == BlastProgram.blastn) {
			parameterPanel.addComps(nucMisMatchLabel, nucMisMatchBox);
			parameterPanel.addComps(nucGapCostLabel, nucGapCostBox);
		} else if (getBlastProgram() != BlastProgram.tblastx) {
			parameterPanel.addComps(matrixLabel, proteinComboBox);
			parameterPanel.addComps(proteinGapCostLabel, proteinGapCostBox);
		} else if (getBlastProgram() == BlastProgram.tblastx) {
			parameterPanel.addComps(matrixLabel, proteinComboBox);
		}
		parameterPanel.addComps(numAlignmentsLabel, maxNumHitsSpinner);

		final BlastParameters blastParameters = getBlastParameters(getBlastProgram());

		// Matches createComponents, which made these controls only for LocalBlastParameters.
		if (blastParameters instanceof LocalBlastParameters) {
			parameterPanel.addComps(filterRedundantResultsLabel, filterRedundantResultsCheckBox);
		}
	}

	private EnumComboBoxModel<ProteinMatrix> getProteinComboBoxModel() {
		return new EnumComboBoxModel<>(BlastParameterDefinitions.ProteinMatrix.class);
	}

	/**
	 * Decides which controls are shown and which parameters are used; it is called during
	 * construction as well as later.
	 */
	protected abstract BlastProgram getBlastProgram();

	/**
	 * Returns the same outer panel on every call; rebuilding refills it in place.
	 */
	public JComponent getUI() {
		return outerPanel;
	}

	protected StandardLayout getPanel() {
		return parameterPanel;
	}
}
