/*
 * Builds and maintains a sequence-editor side panel that shows motif search results held in a
 * ProgeneMotifInfoProviderModel and writes user edits back to that model. The constructor only
 * registers a reload hook. The panel itself is built by init, which createClone calls only after
 * assigning the editor, because init and the row builders read the editor. The model drives the
 * view through a DataListener: updatePending disables the controls while a search runs, and
 * dataModelChanged re-enables them, updates the status label and rebuilds the per-motif rows. The
 * Add Motif and Manage Motifs dialogs replace the model's motif list with an edited clone.
 */
package com.zalvevio.progene.editors.sequence.info.motif;

import com.zalvevio.api.base.math.misc.SingleInt;
import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifType;
import com.zalvevio.api.clc.editors.graphics.sequence.sidepanel.NameMode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.MotifInfoProvider;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.event.SequenceCenterSelectionEvent;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.RegExpField;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.ColorPickerLabel;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.ClcIconType;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.actions.wizards.motifs.ManageMotifsStepModel;
import com.zalvevio.progene.actions.wizards.motifs.ManageMotifsStepView;
import com.zalvevio.progene.actions.wizards.motifs.ManageMotifsUniversalWizardModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * A motif side panel bound to one model; instances become usable only after init, which
 * createClone runs.
 */
public class ProgeneMotifInfoProvider extends AbstractInfoProvider<ProgeneMotifInfoProviderModel> implements MotifInfoProvider, Cleanupable {

	/**
	 * Help id handed to the Manage Motifs wizard, which returns it through getHelpPropertyId when
	 * the dialog enables help.
	 */
	private static final String HELP_PROPERTY_ID = "ManageMotifs"; //$NON-NLS-1$
	/**
	 * Assigned only in createClone and cleared by cleanup; init, the color pickers and the hit
	 * popup all dereference it.
	 */
	protected SequenceTypeEditor editor;
	/**
	 * Root component returned by getGraphComponent; it holds the fixed controls and embeds
	 * dynamicPanel.
	 */
	private StandardLayout staticPanel;
	/**
	 * Cleared and refilled by redrawDynamicPanel, one row per motif.
	 */
	private StandardLayout dynamicPanel;
	/**
	 * Indexed by motif position and replaced on each redraw; selectionChanged and
	 * selectionsChanged index into the current array.
	 */
	private JCheckBox[] checkBoxes;
	private JLabel[] colorLabels;
	private JButton selectAllButton = null;
	private JButton deselectAllButton = null;
	private JButton addMotifButton = null;
	/**
	 * Status line whose text and red border are set by the waiting, pending and data-changed
	 * callbacks.
	 */
	private JLabel calculationLabel;
	private JComboBox<NameMode> nameModeComboBox;
	private JCheckBox includeNegativeStrandCheckBox;
	private JCheckBox excludeUnknownRegionsCheckBox;
	private JButton manageMotifsButton;

	
	public ProgeneMotifInfoProvider(WorkbenchManager manager, ProgeneMotifInfoProviderModel infoProviderModel) {
		super(manager, infoProviderModel);
		infoProviderModel.addReloadModelListener(() -> {
			reloadFromInfoProviderModel();
		});
	}

	private void reloadFromInfoProviderModel() {
	}

	@Override
	public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
		// The model clone is bound to the new context's editor model, and the context is cast to
		// SequenceTypeEditor, so a context of another type fails here before init runs.
		ProgeneMotifInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		WorkbenchManager manager = getManager();
		ProgeneMotifInfoProvider clone = new ProgeneMotifInfoProvider(manager, modelClone);
		clone.editor = (SequenceTypeEditor) canvasRendererContext;
		clone.init();
		return clone;
	}
	
	public SequenceTypeEditor getEditor() {
		return editor;
	}

	@Override
	public void cleanup() {
		// Releases the model and drops the editor reference; the Swing components built by init
		// are left in place.
		infoProviderModel.cleanup();
		editor = null;
	}

	/**
	 * Disables every control, including each row component, so no edits or hit popups reach the
	 * model mid-calculation; handleNewDataModel undoes this.
	 */
	void handleUpdatePending() {
		calculationLabel.setText("<html><i>Calculating... please wait</i></html>");
		nameModeComboBox.setEnabled(false);
		includeNegativeStrandCheckBox.setEnabled(false);
		excludeUnknownRegionsCheckBox.setEnabled(false);
		selectAllButton.setEnabled(false);
		deselectAllButton.setEnabled(false);
		addMotifButton.setEnabled(false);
		manageMotifsButton.setEnabled(false);
		// Rows are disabled one by one; redrawDynamicPanel later replaces them with new, enabled
		// components.
		for (Component component : dynamicPanel.getComponents()) {
			component.setEnabled(false);
		}
		
	}

	/**
	 * Builds all three component arrays before clearing the panel, then lays out each motif as
	 * color label, checkbox and hit-list label in columns 0 to 2. With two motifs the cells are
	 * (0,0),(1,0),(2,0) then (0,1),(1,1),(2,1), since gridx resets and gridy advances per row.
	 */
	private void redrawDynamicPanel() {
		int motifsLength = infoProviderModel.getMotifListLength();
		checkBoxes = createCheckBoxes();
		colorLabels = createColorLabels();
		JLabel[] showMotifSearchHitLabels = createMotifSearchHitLabels();

		// Create layouter for selection list.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		
		dynamicPanel.clear();
		// Create each row.
		for (int i = 0; i < motifsLength; i++) {
			dynamicPanel.add(colorLabels[i], gbc);
			gbc.gridx++;
			dynamicPanel.add(checkBoxes[i], gbc);
			gbc.gridx++;
			dynamicPanel.add(showMotifSearchHitLabels[i], gbc);
			gbc.gridy++;
			gbc.gridx = 0;
		}
	}

	/**
	 * Each checkbox shows the motif name plus a hit count and writes its state back to the model
	 * by index. With a selected sequence that has 3 hits of motif i, and getCount(i) returning 10,
	 * the text reads "name (3/10)"; with no hit entry for the selected sequence it reads "name
	 * (10)"; if any sequence was too large it shows "...".
	 */
	private JCheckBox[] createCheckBoxes() {
		int motifsLength = infoProviderModel.getMotifListLength();
		JCheckBox[] checkBoxes = new JCheckBox[motifsLength];
		for (int i = 0; i < motifsLength; i++) {
			// Holds the loop index for the listener below, since the loop variable itself cannot
			// be captured by the lambda.
			final SingleInt intHolder = new SingleInt(i);
			String info = "<html>"+infoProviderModel.getMotifDescription(i)+"<br/>"+infoProviderModel.getMotif(i)+"</html>"; //$NON-NLS-1$
			final String currentName = infoProviderModel.getMotifName(i);
			checkBoxes[i] = new JCheckBox("<html>"+currentName+" (<b>...</b>)</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if(infoProviderModel.getTooLargeSequenceCount() == 0){
				Sequence selectedSequence = infoProviderModel.getSelectedSequence();
				// The hit map is keyed by sequence and holds one hit list per motif, so element i
				// is this motif's hits in the selected sequence.
				if(selectedSequence != null && infoProviderModel.getSequenceMotifSearchHits().containsKey(selectedSequence)){
					checkBoxes[i].setText("<html>"+currentName+" (<b>"+infoProviderModel.getSequenceMotifSearchHits().get(selectedSequence)[i].size()+"/"+infoProviderModel.getCount(i)+"</b>)</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}else{
					checkBoxes[i].setText("<html>"+currentName+" (<b>"+infoProviderModel.getCount(i)+"</b>)</html>"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}else{
				checkBoxes[i].setText("<html>"+currentName+" (<b>...</b>)</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			checkBoxes[i].setSelected(infoProviderModel.isSelected(i));
			checkBoxes[i].setToolTipText(info);
			// setSelected calls made by the DataListener fire no action events, so mirroring model
			// selections here does not loop back into setSelection.
			checkBoxes[i].addActionListener(
					e -> infoProviderModel.setSelection(intHolder.n, checkBoxes[intHolder.n].isSelected()));
		}
		return checkBoxes;
	}

	/**
	 * Each row gets a color picker seeded from the model; a chosen color is written back for that
	 * motif index.
	 */
	private JLabel[] createColorLabels() {
		int motifsLength = infoProviderModel.getMotifListLength();
		ColorPickerLabel[] labels = new ColorPickerLabel[motifsLength];
		// Create a color label for each row.
		for (int i = 0; i < motifsLength; i++) {
			final SingleInt intHolder = new SingleInt(i);
			labels[i] = new ColorPickerLabel(infoProviderModel.getColor(i), "Pick a color", editor.getManager()) { //$NON-NLS-1$
				private static final long serialVersionUID = -1671795291078748835L;

				protected void colorChosen(Color newColor) {
					ProgeneMotifInfoProvider.this.infoProviderModel.setColor(intHolder.n, newColor);
				}
			};
		}
		return labels;
	}

	/**
	 * Builds one clickable label per motif that opens a list of that motif's hits. The hit lists
	 * are captured at build time in a map keyed by label, so they reflect the model as of the last
	 * redraw.
	 */
	private JLabel[] createMotifSearchHitLabels(){
		int motifsLength = infoProviderModel.getMotifListLength();
		// Three variants of one icon: HOT while hovered, NORMAL at rest, DISABLED when the motif
		// has no hits.
		final Icon enterIcon = ( new DefaultClcIcon("editors/annotations_popup") ).deriveIconVariant( ClcIconSize.size16, ClcIconType.HOT); //$NON-NLS-1$
		final Icon exitIcon = ( new DefaultClcIcon("editors/annotations_popup") ).deriveIconVariant( ClcIconSize.size16, ClcIconType.NORMAL); //$NON-NLS-1$
		final Icon deactivatedIcon = ( new DefaultClcIcon("editors/annotations_popup") ).deriveIconVariant( ClcIconSize.size16, ClcIconType.DISABLED); //$NON-NLS-1$
		JLabel[] showMotifSearchHitLabels = new JLabel[motifsLength];
		final Map<JLabel, List<MotifSearchHit>> currentHitsPerMotif = new HashMap<JLabel, List<MotifSearchHit>>();
		for (int i = 0; i < motifsLength; i++) {
			showMotifSearchHitLabels[i] = new JLabel(exitIcon);
			List<MotifSearchHit> currentMotifSearchHits = infoProviderModel.getMotifSearchHits(i);
			currentHitsPerMotif.put(showMotifSearchHitLabels[i], currentMotifSearchHits);
			if(currentMotifSearchHits.size() == 0){
				showMotifSearchHitLabels[i].setIcon(deactivatedIcon);
			}
			showMotifSearchHitLabels[i].addMouseListener(new MouseAdapter(){
				@Override
				public void mouseEntered(MouseEvent e) {
					// Compared against the DISABLED variant by equals, so labels with no hits keep
					// that icon on hover.
					if(!((JLabel)e.getSource()).getIcon().equals(deactivatedIcon)){
						((JLabel)e.getSource()).setIcon(enterIcon);
					}
				}
				@Override
				public void mouseExited(MouseEvent e) {
					if(!((JLabel)e.getSource()).getIcon().equals(deactivatedIcon)){
						((JLabel)e.getSource()).setIcon(exitIcon);
					}
				}
				@Override
				public void mouseClicked(MouseEvent e) {
					// Labels disabled by handleUpdatePending ignore clicks, so no popup opens on
					// hits that are being recalculated.
					if(!((JLabel)e.getSource()).isEnabled()){
						return;
					}
					final List<MotifSearchHit> tmplist = currentHitsPerMotif.get(e.getSource());
					if(tmplist.size() > 0){
						// The popup list comes from a combo box; clearing its default selection
						// lets any entry, the first included, be picked as a change.
						final JComboBox<Object> currentBox = new JComboBox<Object>(createPopUpList(tmplist));
						currentBox.setSelectedItem(null);
						final BasicComboPopup currentPopUp = new BasicComboPopup(currentBox);
						// Shows at most 8 rows: 3 hits give 3 rows, 20 hits give 8.
						currentPopUp.getList().setVisibleRowCount(Math.min(8, tmplist.size()));
						currentBox.addActionListener(e1 -> {
							// The popup entries are built one per hit in list order, so the
							// selected index addresses the matching hit directly.
							int index1 = currentBox.getSelectedIndex();
							MotifSearchHit hit = tmplist.get(index1);
							Sequence clickedSequence = hit.getSequence();
							clickedSequence.getSelection().setRegion(hit.getPatternMatchRegion());
							// Selects the hit's region on its own sequence and fires a centering
							// event for that sequence.
							clickedSequence.fireEvent(new SequenceCenterSelectionEvent(clickedSequence));
							currentPopUp.hide();
						});
						currentPopUp.pack();
						Component c = e.getComponent();
						// Aligns the popup's right edge with the label's and places it just under
						// the label.
						currentPopUp.show(c, c.getWidth()-currentPopUp.getPreferredSize().width,c.getHeight()-1);
					}
				}
			});
			showMotifSearchHitLabels[i].setToolTipText("Click to show list of hits for "+infoProviderModel.getMotifName(i)); //$NON-NLS-1$
		}
		return showMotifSearchHitLabels;
	}
	
	/**
	 * Wires the model's callbacks to the view, then builds the static controls and an empty
	 * dynamic panel; rows appear once dataModelChanged or motifListChanged triggers a redraw.
	 */
	public void init() {
		infoProviderModel.setDataListener(new DataListener() {
			public void waitingForPermissions() {
				calculationLabel.setText("<html><i>Waiting for permissions...</i></html>");
			}

			public void dataModelChanged() {
				handleNewDataModel();
			}

			public void updatePending() {
				handleUpdatePending();
			}

			public void selectionChanged(int i, boolean selected) {
				// Updates only the one checkbox named by the model, relying on the array having a
				// box at that index.
				checkBoxes[i].setSelected(selected);
			}

			public void selectionsChanged() {
				for (int i = 0; i < checkBoxes.length; i++)
					checkBoxes[i].setSelected(infoProviderModel.isSelected(i));
			}

			public void nameModeChanged() {
				// Replaces the whole combo model so newly available name modes appear, then
				// restores the model's current choice.
				nameModeComboBox.setModel(new DefaultComboBoxModel<NameMode>(infoProviderModel.getNameModes().toArray(new NameMode[0])));
				nameModeComboBox.setSelectedItem(infoProviderModel.getNameMode());
			}

			@Override
			public void searchOptionsChanged() {
				includeNegativeStrandCheckBox.setSelected(infoProviderModel.isIncludeNegativeStrand());
				excludeUnknownRegionsCheckBox.setSelected(infoProviderModel.isExcludeUnknownRegions());
			}

			@Override
			public void motifListChanged() {
				redrawDynamicPanel();
			}
		});
		staticPanel = new StandardLayout();
		nameModeComboBox = new JComboBox<NameMode>(infoProviderModel.getNameModes().toArray(new NameMode[0]));
        nameModeComboBox.setToolTipText("Motif label at each hit");
		// Each combo selection is passed straight to the model.
		nameModeComboBox.addActionListener(e -> infoProviderModel.setNameMode((NameMode) nameModeComboBox.getSelectedItem()));
		
		includeNegativeStrandCheckBox = new JCheckBox("Include reverse motif"); //$NON-NLS-1$
		includeNegativeStrandCheckBox.setToolTipText("Search for the reverse motif on negative strand"); //$NON-NLS-1$
		includeNegativeStrandCheckBox.addItemListener(e -> infoProviderModel.setIncludeNegativeStrand(includeNegativeStrandCheckBox.isSelected()));
		
		excludeUnknownRegionsCheckBox = new JCheckBox("Exclude unknown regions"); //$NON-NLS-1$
		excludeUnknownRegionsCheckBox.setToolTipText("Exclude matches in N-regions for simple motifs"); //$NON-NLS-1$
		excludeUnknownRegionsCheckBox.addItemListener(e -> infoProviderModel.setExcludeUnknownRegions(excludeUnknownRegionsCheckBox.isSelected()));
		
		
		selectAllButton = new JButton("Select All"); //$NON-NLS-1$
		selectAllButton.addActionListener(e -> infoProviderModel.selectAll());
		deselectAllButton = new JButton("Deselect All"); //$NON-NLS-1$
		deselectAllButton.addActionListener(e -> infoProviderModel.deselectAll());
		
		addMotifButton=new JButton("Add Motif");//$NON-NLS-1$
		addMotifButton.addActionListener(e -> addMotifButtonPressed());
		
		calculationLabel = new JLabel(" "); //$NON-NLS-1$
		
		staticPanel.addComp(calculationLabel);
		staticPanel.addComps(new JLabel("Labels: "), nameModeComboBox);
		// The reverse-motif option is placed in the panel only when the editor's alphabet is
		// complementable; the checkbox is still created and enabled or disabled either way.
		if(editor.getEditorModel().getAlphabet().isComplementable()){
			staticPanel.addComp(includeNegativeStrandCheckBox);
		}
		staticPanel.addComp(excludeUnknownRegionsCheckBox);
		dynamicPanel = new StandardLayout();
		staticPanel.addComp(dynamicPanel, GridBagConstraints.WEST);
		
		staticPanel.addComp(selectAllButton);
		staticPanel.addComp(deselectAllButton);
		staticPanel.addComp(addMotifButton);
		// Opens the motif manager on a clone of the current list, or on an empty list when the
		// model returns null. The result is read as soon as setVisible returns: a non-null output
		// list means the edits are applied, by cleaning up the step's model and copying back both
		// the persistence selection and the new list.
		ActionListener manageMotifsListener = e -> {
				List<Motif> motifObjects = infoProviderModel.cloneMotifList();
				ManageMotifsStepModel stepModel = new ManageMotifsStepModel(getManager(), infoProviderModel.getSelectedFromPersistenceModel());
				stepModel.setView(new ManageMotifsStepView(stepModel));
				List<Motif> emptyList = Collections.emptyList();
				stepModel.setInputMotifList(motifObjects != null ? motifObjects : emptyList);
				ManageMotifsUniversalWizardModel wizardModel = new ManageMotifsUniversalWizardModel(getManager(), null, stepModel, "Manage motifs", HELP_PROPERTY_ID);
				ClcWizardDialog dialog = new ClcWizardDialog(getManager().getCurrentMainFrame(), wizardModel);
				dialog.setSize(850, 530);
				dialog.enableHelp(HelpFetcher.fetchHelpBrooker("ZalveVioHelp"), HelpFetcher.fetchHelpReference(wizardModel.getHelpPropertyId()));
				dialog.setVisible(true);
				if(stepModel.getOutputMotifList() != null){
					stepModel.getModel().cleanup();
					infoProviderModel.setSelectedFromPersistenceModel(stepModel.getSelectedFromPersistenceModel());
					infoProviderModel.setMotifList(stepModel.getOutputMotifList());
				}
		};
		manageMotifsButton = new JButton("Manage Motifs"); //$NON-NLS-1$
		manageMotifsButton.addActionListener(manageMotifsListener);
		staticPanel.addComp(manageMotifsButton);
	}
	
	/**
	 * Opens a modal form for a single new motif and, once it validates, replaces the model's list
	 * with the current list plus the new motif. SIMPLE is preselected, and the chosen button's
	 * text is the MotifType title that validates and getType take.
	 */
	private void addMotifButtonPressed() {
		final List<Motif> clonedMotifObjects = infoProviderModel.cloneMotifList();
		List<Motif> emptyList = new ArrayList<Motif>();
		// A fresh mutable list stands in when the model returns no clone, since confirmPressed
		// appends to it.
		final List<Motif> motifObjects = clonedMotifObjects != null ? clonedMotifObjects : emptyList;
		
		JRadioButton simple = new JRadioButton(MotifType.SIMPLE.getTitle());
		JRadioButton javaButton = new JRadioButton(MotifType.JAVA.getTitle());
		JRadioButton prosite = new JRadioButton(MotifType.PROSITE.getTitle());
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(simple);
		buttonGroup.add(javaButton);
		buttonGroup.add(prosite);
		simple.setSelected(true);
		final JRadioButton[] radioButtons = new JRadioButton[]{simple,javaButton,prosite};

		final JTextField nameField = new JTextField();
		nameField.setColumns(30);
		final RegExpField motifField = new RegExpField("");
		motifField.setColumns(30);
		final JTextField descField = new JTextField();
		descField.setColumns(30);

		ClcDialog dialog = new ClcDialog(getManager().getCurrentMainFrame(), "OK", "Cancel", "Help") {//$NON-NLS-2$ //$NON-NLS-3$

			private static final long serialVersionUID = 7760611183123203461L;

			@Override
			protected void confirmPressed() {
				String newName = nameField.getText();
				String newMotif = motifField.getText();
				String newDescription = descField.getText();
				String newType = getSelection(radioButtons);
				// On an invalid motif super.confirmPressed is not called, so an error is shown and
				// the form stays open for correction.
				if(MotifType.validates(newMotif,newType)){
					super.confirmPressed();
					// The new motif is appended only after the dialog is confirmed, and the whole
					// list is then handed to the model.
					motifObjects.add(new Motif(newName, newMotif, newDescription, MotifType.getType(newType)));
					ProgeneMotifInfoProvider.this.infoProviderModel.setMotifList(motifObjects);
				}else{
					ClcMessages.showError(ProgeneMotifInfoProvider.this.getManager().getCurrentMainFrame(), "Illegal motif", "The entered motif does not validate as type " + newType + ".");
				}
			}

			private String getSelection(JRadioButton[] buttons) {
				for(int i = 0; i < buttons.length; i++){
					JRadioButton button = buttons[i];
					if(button.isSelected()) return button.getText();
				}
				// Reached only if no button in the group is selected; simple starts selected and
				// the group keeps one selection.
				throw new IllegalStateException("Nothing selected.");
			}
		};
		HelpBroker broker = getManager().getHelpBroker();
		// The Help button opens the motif list editor topic from the manager's help set.
		broker.enableHelpOnButton(dialog.getHelpButton(), HelpFetcher.fetchHelpReference("motiflisteditor"), broker.getHelpSet()); //$NON-NLS-1$

		StandardLayout standardLayout = new StandardLayout();
		standardLayout.addComps(new JLabel(), simple);
		simple.setToolTipText("Define motif using only IUPAC characters");
		standardLayout.addComps(new JLabel(), javaButton);
		javaButton.setToolTipText("Define motif using Java regular expression syntax");
		standardLayout.addComps(new JLabel(), prosite);
		prosite.setToolTipText("<HTML>Define motif using Prosite regular expression syntax. <br> Only valid for protein sequences</HTML>");
		standardLayout.addComps(new JLabel("Name"), nameField, StandardLayout.FILL_ACROSS);
		standardLayout.addComps(new JLabel("Motif"), motifField, StandardLayout.FILL_ACROSS);
		standardLayout.addComps(new JLabel("Description"), descField, StandardLayout.FILL_ACROSS);
		dialog.setComponent(standardLayout);
		dialog.setTitle("Add motif");
		dialog.setModal(true);
		dialog.setSize(420, 320);
		dialog.setLocationRelativeTo(getManager().getCurrentMainFrame());
		dialog.setVisible(true);
	}


	/**
	 * Re-enables the controls disabled by handleUpdatePending, then sets the status line. Later
	 * checks overwrite earlier text: a total of 1 gives "Found 1 motif", 0 or 2 gives the plural.
	 * One too-large sequence, an over-long sequence list or several too-large sequences each
	 * replace that text with a red-bordered warning, and the too-many-hits notice replaces any of
	 * these.
	 */
	protected void handleNewDataModel() {
		selectAllButton.setEnabled(true);
		deselectAllButton.setEnabled(true);
		nameModeComboBox.setEnabled(true);
		addMotifButton.setEnabled(true);
		includeNegativeStrandCheckBox.setEnabled(true);
		excludeUnknownRegionsCheckBox.setEnabled(true);
		manageMotifsButton.setEnabled(true);

		int count = infoProviderModel.getTotalCount();
		calculationLabel.setText("Found " + count + " motif" + (count == 1 ? "" : "s"));
		// Clears a red border left by an earlier warning before the checks below decide whether to
		// show one.
		calculationLabel.setBorder(null);
		int tooLargeSequenceCount = infoProviderModel.getTooLargeSequenceCount();
		if (tooLargeSequenceCount != 0){
			if(tooLargeSequenceCount == 1){
				calculationLabel.setText("<html><b>Sequence too large</b></html>");
			}else{
				if(infoProviderModel.isSequenceListTooBig()){
					calculationLabel.setText("<html><b>Too many sequences in list</b></html>");
				}else{
					calculationLabel.setText("<html><b>" + tooLargeSequenceCount + " sequences too large</b></html>");
				}
			}
			calculationLabel.setBorder(BorderFactory.createLineBorder(Color.red, 2));
		}
		if(infoProviderModel.isTooManyHits()){
			calculationLabel.setText("<html><b>Maximum of 50000 hits<br/> per motif shown</b></html>");
			calculationLabel.setBorder(BorderFactory.createLineBorder(Color.red, 2));
		}
		
		// Rebuilds the rows so counts, hit lists and enabled states match the new data.
		redrawDynamicPanel();
	}
	
	/**
	 * Builds one popup entry per hit, in order, with the match region shifted by the negated tick
	 * start of the editor's layout model. Entries are prefixed with the sequence name unless the
	 * hit map holds exactly one sequence.
	 */
	private MyStringWrapper[] createPopUpList(List<MotifSearchHit> searchHits) {
		int posOffset = -editor.getEditorModel().getLayoutModel().getTickStart();
		MyStringWrapper result[] = new MyStringWrapper[searchHits.size()];
		boolean needSequencePrefix = infoProviderModel.getSequenceMotifSearchHits().size() != 1;
		for(int i = 0; i < searchHits.size();i++){
			MotifSearchHit hit = searchHits.get(i);
			result[i] = new MyStringWrapper((needSequencePrefix ? hit.getSequenceName() + ": " : "") + hit.getPatternMatchRegion().getShifted(posOffset).toUserString());
		}
		return result;
	}

	/**
	 * Wraps each entry so combo items compare by identity; with plain strings, two identical
	 * entries would make getSelectedIndex return the first and pick the wrong hit.
	 */
	private static class MyStringWrapper {
		private final String string;
		
		public MyStringWrapper(String string) {
			this.string = string;
		}
		
		public String toString() {
			return string;
		}
	}

	/**
	 * Null until init has run.
	 */
	@Override
	public Component getGraphComponent() {
		return staticPanel;
	}

	@Override
	public String getName() {
		return infoProviderModel.getName();
	}

	@Override
	public String getId() {
		return infoProviderModel.getId();
	}

	/**
	 * Delegates to the model, whose list the dialogs above replace.
	 */
	@Override
	public List<Motif> getMotifList() {
		return infoProviderModel.getMotifList();
	}
}
