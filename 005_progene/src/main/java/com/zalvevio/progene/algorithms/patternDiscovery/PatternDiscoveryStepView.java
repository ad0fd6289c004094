/*
 * A wizard step view that edits the settings of the pattern discovery algorithm held by the step
 * model. The user either reuses an existing model or builds a new one from pattern lengths, noise,
 * number of patterns and an optional amino acid background distribution. The constructor builds
 * the Swing components once in initUI, then updateUI fills them from the algorithm. commit writes
 * them back into the algorithm and its HMM output sub-algorithm, returning false to keep the
 * wizard on this step. enableUpdate is shared by all three paths, and each path first refreshes
 * the cached algorithm references from the model.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.clc.base.algo.report.AminoAcidBackgroundDistributions;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.actions.framework.toolbar.ActionIconLabel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.NucleotideSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.NucleotideSequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.ProteinSequenceList;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.inputvalidation.ClcPositiveIntegerInputField;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class PatternDiscoveryStepView extends ClcWizardStepView {

	/**
	 * Root component returned by getUI; it stays null until initUI runs, and initUI uses that null
	 * to build the components only once.
	 */
	private ClcWizardStepLayout parameterPanel = null;
	private StandardLayout motifSetPanel, topPanel, modelSetPanel;
	private ClcPositiveIntegerInputField minPatternLengthField = null;
	private ClcPositiveIntegerInputField maxPatternLengthField = null;
	private JComboBox<Integer> noiseBox = null;
	private JComboBox<Integer> iterBox = null;
	private JCheckBox useBackgroundDist;
	private JComboBox<String> backgroundDistList;
	/**
	 * Holds the background distribution controls and is made visible only for protein input.
	 */
	private StandardLayout distPanel = null;

	private JRadioButton createNewModelButton, useOldModelButton;
	/**
	 * Lists the model names from algorithm.getAvailableModels(); its selected index, not the name,
	 * is forwarded to the algorithm.
	 */
	private JComboBox<String> modelLists = null;

	/**
	 * Cached from the step model and re-read at the start of updateUI, initUI and commit, so
	 * listeners act on whatever algorithm was last fetched.
	 */
	private PatternDiscoveryAlgorithm algorithm = null;
	private HmmOutputAlgorithm hmmAlgorithm = null;
	private PatternAndTableOutputAlgorithm featureAndTableOutputAlgorithm = null;

	private DefaultClcIcon browseIcon;

	private DefaultClcAction browseAction;
	private ActionIconLabel btnChoose;

	public PatternDiscoveryStepView(WorkbenchManager manager, ClcWizardStepModel model) {
		super(model);
		initUI(manager);
		updateUI();
	}

	private PatternDiscoveryAlgorithm getAlgorithm() {
		return (PatternDiscoveryAlgorithm) ((AlgorithmWizardStepModel) getModel()).getAlgorithm();
	}

	public void updateUI() {
			// Get Algorithm parameters
		algorithm = getAlgorithm();
		// Only the first input object decides the sequence type; lists are treated like single
		// sequences of the same kind.
		ClcObject[] inputObjects = algorithm.getInputObjects();
		if (inputObjects != null) {
				// set residue fields if needed
			if (inputObjects[0] instanceof NucleotideSequence
				|| inputObjects[0] instanceof NucleotideSequenceList) {
				algorithm.setNucleotide(true);
			}
			else {
				algorithm.setNucleotide(false);
			}

			modelLists.setModel(new DefaultComboBoxModel<String>(algorithm.getAvailableModels()));
		}

		// These calls use the sub-algorithms cached by the previous initUI, updateUI or commit;
		// the fields are re-read from the algorithm only further down.
		hmmAlgorithm.setInputObjects(inputObjects);
		featureAndTableOutputAlgorithm.setInputObjects(inputObjects);

		if (inputObjects != null) {
			// Protein input gets the protein alphabet and shows the distribution panel; any other
			// input, nucleotide included, gets the DNA alphabet and hides it.
			if ((inputObjects[0] instanceof ProteinSequence)
				|| (inputObjects[0] instanceof ProteinSequenceList)) {  // aminoacids
				useBackgroundDist.setEnabled(true);
				algorithm.setAlphabet(AlphabetTools.getProteinAlphabet());
				distPanel.setVisible(true);
			}
			else {
				algorithm.setAlphabet(AlphabetTools.getDnaAlphabet());
				distPanel.setVisible(false);
			}
		}

			// Get Algorithm parameters
		hmmAlgorithm = algorithm.getHmmOutputAlgorithm();
		featureAndTableOutputAlgorithm = algorithm.getFeatureAndTableOutputAlgorithm();

		enableUpdate();

		minPatternLengthField.setValue(hmmAlgorithm.getMinPatternLength());
		maxPatternLengthField.setValue(hmmAlgorithm.getMaxPatternLength());
		// Noise and iteration limit are stored as combo indexes, not values: noise index 2 shows 5
		// %, iteration index 0 shows 1 pattern. commit writes the indexes back the same way.
		noiseBox.setSelectedIndex(hmmAlgorithm.getNoise());
		iterBox.setSelectedIndex(algorithm.getIterationLimit());
		backgroundDistList.setSelectedIndex(algorithm.getBackgroundDistIndex());
		useBackgroundDist.setSelected(algorithm.getBackgroundDistUse());
		// Replaces the enablement enableUpdate just computed for the list, so here it follows only
		// the saved checkbox flag.
		backgroundDistList.setEnabled(algorithm.getBackgroundDistUse());

		// The radio pair is restored from the saved flag, and the model list, browse action and
		// icon are usable only when the existing model is chosen.
		useOldModelButton.setSelected(algorithm.isSelectModelList());
		createNewModelButton.setSelected(!algorithm.isSelectModelList());
		modelLists.setEnabled(useOldModelButton.isSelected());
		browseAction.setEnabled(useOldModelButton.isSelected());
		btnChoose.setEnabled(useOldModelButton.isSelected());

	}

	@Override
	public JComponent getUI() {
		return parameterPanel;
	}

	private void initUI(WorkbenchManager manager) {

		algorithm = getAlgorithm();
		hmmAlgorithm = algorithm.getHmmOutputAlgorithm();
		featureAndTableOutputAlgorithm = algorithm.getFeatureAndTableOutputAlgorithm();


		if (parameterPanel == null) {
			parameterPanel = new ClcWizardStepLayout();

			modelSetPanel = new StandardLayout();
			motifSetPanel = new StandardLayout();
			topPanel = new StandardLayout();
			distPanel = new StandardLayout();

			motifSetPanel.addComp(topPanel);
			motifSetPanel.addComp(distPanel);

			minPatternLengthField = new ClcPositiveIntegerInputField();
			maxPatternLengthField = new ClcPositiveIntegerInputField();

			noiseBox = new JComboBox<Integer>(new Integer[]{1, 2, 5, 10});
			noiseBox.setToolTipText(
				"<html>Increasing the level of noise will generate patterns<br>" +
				"with a less stringent match to the sequence<html>");

			iterBox = new JComboBox<Integer>(new Integer[]{1, 2, 3});
			iterBox.setToolTipText("The number of different patterns investigated");

			useBackgroundDist = new JCheckBox("Include background distribution");
			useBackgroundDist.setToolTipText(
				"<html>Construct model using residue frequencies from UniProt<br>" +
				"Only available for protein sequences</html>");
			// initUI selects the saved distribution by name, while updateUI later selects it by
			// stored index.
			backgroundDistList = new JComboBox<String>(AminoAcidBackgroundDistributions.getDistributionNames());

			minPatternLengthField.setValue(hmmAlgorithm.getMinPatternLength());
			maxPatternLengthField.setValue(hmmAlgorithm.getMaxPatternLength());
			noiseBox.setSelectedIndex(hmmAlgorithm.getNoise());
			iterBox.setSelectedIndex(algorithm.getIterationLimit());
			useBackgroundDist.setSelected(algorithm.getBackgroundDistUse());
			useBackgroundDist.setToolTipText("Include background distribution");
			backgroundDistList.setSelectedItem(algorithm.getBackgroundDist());
			backgroundDistList.setToolTipText("The list of background distributions");

			// Keeps the distribution list usable only while the checkbox is ticked.
			useBackgroundDist.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					backgroundDistList.setEnabled(useBackgroundDist.isSelected());
				}
			});

				// browse icons
			browseIcon = new DefaultClcIcon("actions/browse");
			// The browse action asks the algorithm for a new model list through setNewList; it
			// reads the algorithm field when clicked.
			browseAction = new DefaultClcAction() {
				private static final long serialVersionUID = 6644498894841993396L;

				@Override
				public String getName() {
					return "Browse for model";
				}

				@Override
				public String getClassKey() {
					return "lksdjf";
				}

				public double getVersion() {
					return 1.0;
				}

				public ClcIcon createIcon() {
					return browseIcon;
				}

				protected void execute(ActionEvent e) {
					algorithm.setNewList();
				}
			};

			// The action is initialised with the workbench manager before it is wrapped in the
			// icon label.
			browseAction.init(manager);
			btnChoose = new ActionIconLabel(browseAction);
			btnChoose.setSize(ClcIconSize.size16);
			btnChoose.setToolTipText("Browse for models");

			useOldModelButton = new JRadioButton("Use existing model");
			useOldModelButton.setToolTipText("Select existing model");
			createNewModelButton = new JRadioButton("Create and search with new model");
			createNewModelButton.setToolTipText("Create and search with a new model defined by the parameters below");

			// The button group makes the two radios mutually exclusive.
			ButtonGroup bg = new ButtonGroup();
			bg.add(createNewModelButton);
			bg.add(useOldModelButton);

			// Shared by both radios: it recomputes enablement and pushes the chosen mode into the
			// algorithm. When switching to an existing model, it also forwards the index currently
			// shown, so the algorithm uses that model even if the list is never touched.
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enableUpdate();
					modelLists.setEnabled(useOldModelButton.isSelected());
					btnChoose.setEnabled(useOldModelButton.isSelected());
					browseAction.setEnabled(useOldModelButton.isSelected());
					algorithm.setSelectModelList(useOldModelButton.isSelected());
					algorithm.setUseHmm(useOldModelButton.isSelected());
					if (useOldModelButton.isSelected()) {
						algorithm.setChosenListFromIndex(modelLists.getSelectedIndex());
					}

				}
			};

			useOldModelButton.addActionListener(listener);

			createNewModelButton.addActionListener(listener);

			// Created before the final enableUpdate call below, which reads its item count;
			// calling enableUpdate before this line would fail on a null list.
			modelLists = new JComboBox<String>();
			// The prototype value fixes the combo width regardless of model name lengths.
			modelLists.setPrototypeDisplayValue("xxxxxxxxxxxxxxxxx");
			modelLists.setToolTipText("Select a model to consider");

			// Each selection change forwards the index; getSelectedIndex gives -1 when the list
			// has no selection.
			modelLists.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					algorithm.setChosenListFromIndex(modelLists.getSelectedIndex());
				}
			});


			final StandardLayout browsePanel;
			browsePanel = new StandardLayout();
			browsePanel.add(modelLists);
			browsePanel.add(btnChoose);

			modelSetPanel.addComp(createNewModelButton);
			modelSetPanel.addComps(useOldModelButton, browsePanel);

			topPanel.addComps(new JLabel("Pattern length: " + " (Min.)"), minPatternLengthField, StandardLayout.FILL_TO_FIT);
			topPanel.add(new JLabel("(Max.)"));
			topPanel.add(maxPatternLengthField);
			topPanel.addComps(new JLabel("Noise (%):"), noiseBox, StandardLayout.FILL_TO_FIT);
			topPanel.addComps(new JLabel("Number of patterns to predict:"), iterBox, StandardLayout.FILL_TO_FIT);
			minPatternLengthField.setColumns(3);
			maxPatternLengthField.setColumns(3);
			minPatternLengthField.setHorizontalAlignment(SwingConstants.RIGHT);
			maxPatternLengthField.setHorizontalAlignment(SwingConstants.RIGHT);
			distPanel.addComp(useBackgroundDist);
			distPanel.addComp(backgroundDistList);
			topPanel.addComp(distPanel);

			// The model choice and the motif parameters appear as two labelled groups in the step
			// layout.
			parameterPanel.addComponentGroup("Define model", modelSetPanel);
			parameterPanel.addComponentGroup("Set motif parameters", motifSetPanel);

			enableUpdate();
		}
	}

	/**
	 * New-model parameters are editable when creating a new model or when there are no existing
	 * models to use. For example, with "Use existing model" selected, 3 listed models disable them
	 * all, while 0 models leave them editable. The distribution list also needs the checkbox
	 * ticked.
	 */
	private void enableUpdate() {
		noiseBox.setEnabled(!useOldModelButton.isSelected() || (modelLists.getItemCount() == 0));
		iterBox.setEnabled(!useOldModelButton.isSelected() || (modelLists.getItemCount() == 0));
		maxPatternLengthField.setEnabled(!useOldModelButton.isSelected() || (modelLists.getItemCount() == 0));
		minPatternLengthField.setEnabled(!useOldModelButton.isSelected() || (modelLists.getItemCount() == 0));
		useBackgroundDist.setEnabled(!useOldModelButton.isSelected() || (modelLists.getItemCount() == 0));
		backgroundDistList.setEnabled((!useOldModelButton.isSelected() || (modelLists.getItemCount() == 0))
			&& useBackgroundDist.isSelected());
	}

	/**
	 * Returns false to keep the wizard on this step, either when field validation fails or after
	 * one of the messages below.
	 */
	public boolean commit() {
			// Get Algorithm parameters
		algorithm = getAlgorithm();
		hmmAlgorithm = algorithm.getHmmOutputAlgorithm();
		featureAndTableOutputAlgorithm = algorithm.getFeatureAndTableOutputAlgorithm();

		// The HMM algorithm gets the current inputs before the length setters, whose boolean
		// results drive the messages below.
		hmmAlgorithm.setInputObjects(algorithm.getInputObjects());

		// If either length field fails its own validation, nothing is written to the algorithm.
		if (minPatternLengthField.doValidate(parameterPanel) && maxPatternLengthField.doValidate(parameterPanel)) {
			boolean rmin = true;
			boolean rmax = true;

			if (parameterPanel != null) {
				algorithm.setIterationLimit(iterBox.getSelectedIndex());

				// The setters report whether they accepted the value; rejection is only acted on
				// after all other settings are written.
				rmin = hmmAlgorithm.setMinPatternLength(minPatternLengthField.getValue());
				rmax = hmmAlgorithm.setMaxPatternLength(maxPatternLengthField.getValue());

				algorithm.setIterationLimit(iterBox.getSelectedIndex());
				algorithm.setUseBackgroundDist(useBackgroundDist.isSelected());
				algorithm.setBackgroundDist((String)backgroundDistList.getSelectedItem());
				algorithm.setBackgroundDistIndex(backgroundDistList.getSelectedIndex());

				// The existing HMM is used only when that mode is chosen and at least one model is
				// listed; with an empty list a new model is built instead.
				algorithm.setUseHmm(useOldModelButton.isSelected() && modelLists.getItemCount() != 0);
				algorithm.setSelectedIndex(modelLists.getSelectedIndex());
				algorithm.setSelectModelList(useOldModelButton.isSelected());

				hmmAlgorithm.setNoise(noiseBox.getSelectedIndex());

				// Non-positive lengths are reported here even though the values were already
				// passed to the setters above.
				if (minPatternLengthField.getValue() <= 0 || maxPatternLengthField.getValue() <= 0) {
					ClcMessages.showInformation(getModel().getView().getUI(),
						"The pattern lengths to search for should be positive integers"
						,"No search");
					return false;
				}

				else if (!rmin) {
					// A rejected minimum larger than the maximum returns false with no message
					// (for example min 8, max 5). Otherwise the minimum is treated as exceeding
					// the longest sequence, and a message says so.
					if (minPatternLengthField.getValue() > maxPatternLengthField.getValue()) {
						return false;
					}
					else {
						ClcMessages.showInformation(getModel().getView().getUI(),
							"The shortest pattern length to search for should be less than or equal to the longest sequence in your dataset!"
							,"No search");
						return false;
					}
				}

				else if (!rmax) {
					// Reached when the minimum was accepted but the maximum was not; the message
					// asks for min not greater than max.
					ClcMessages.showInformation(getModel().getView().getUI(),
						"Adjust the interval: The minimum length of patterns to search for " +
							"should be less than or equal to the maximum length!"
						, "No search");
					return false;
				}

			}
			// Reached only when both fields validated and neither setter rejected its length.
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		// btnChoose exists only once initUI has built the panel, so the null check guards cleanup
		// of a view whose components were never created.
		if (btnChoose != null) {
			btnChoose.cleanup();
		}
	}
}
