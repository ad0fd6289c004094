/*
 * Builds the Swing wizard step where the user picks a reference data set for a workflow, or
 * chooses to use none, and offers download actions for data that is missing. The model supplies
 * the groups, availability, selector modes and usage descriptions. updateUI pulls these into the
 * mode buttons, selector, acquire panel and usage text. Selection listeners push the user's choice
 * back through checkCanCommit. Two flags keep these directions from feeding each other: updateUI
 * silences checkCanCommit while it runs, and checkCanCommit silences updateUI while the model
 * reacts. commit applies the preconfigured values or the chosen data set, unless the wizard is
 * moving backwards.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.clc.gui.GridBagConstraintsBuilder;
import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataAcquireOption;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDownloaderLocationAware;
import com.zalvevio.api.free.framework.searching.SearchGuide;
import com.zalvevio.api.free.gui.GuidedTextInputComponent;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.server.facade.impl.login.LoginManagerImpl;
import com.zalvevio.client.thin.model.ServerInformation;
import com.zalvevio.framework.components.listing.GroupedStyledListSelectionListener;
import com.zalvevio.framework.components.listing.ListKeyboardHandler;
import com.zalvevio.framework.components.listing.SelectPreviousOutcome;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataSetStepModel.SelectorMode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;

class WorkflowReferenceDataSetStepView extends ClcWizardStepView {

	/**
	 * Passed to the search component's constructor, but the constructor below hides the hint right
	 * away.
	 */
	private static final String SEARCH_HINT = "<enter search term>";

	private static final boolean ALWAYS_SHOW_ALL_ACQUIRE_OPTIONS = true;

	private final JPanel panel;

	private final DataSetSelectionButtons dataSetButtons;

	private final SearchTextInputComponent searchField;

	private final JCheckBox onlyAvailableCheckBox;

	private final ReferenceDataGroupedStyledListContentsProvider contentsProvider;

	private final ReferenceDataAccordionSelector selector;

	private final JTextArea usageDescriptionLabel;

	/**
	 * Its enabled state is switched by useNoSelection and useDataSetSelector, and it also decides
	 * whether the keyboard handler reacts.
	 */
	private final DisabledPanel selectorPanel;

	private static final Icon PREFERRED_LOCATION_ICON = new DefaultClcIcon("messages/alert_or_warning_1");

	// Shown when the data set is available, but not at the preferred location.
	private final JLabel preferredLocationLabel = new JLabel(
			"<html>You have chosen to run this workflow on the CLC Workbench using reference data on a CLC Server.<br>"
					+ "For performance reasons, we recommend using reference data located on the Workbench."
					+ "</html>",
			PREFERRED_LOCATION_ICON, SwingConstants.LEADING);

	/**
	 * Emptied and refilled with one button per acquire option each time updateAcquirePanel runs.
	 */
	private final JPanel acquirePanel;

	private final JLabel noAcquireOptionsLabel = new JLabel("Data is not available in the required location");

	/**
	 * Relative progress from 0 to 1 is scaled to this integer range, so 0.375 shows as 37.
	 */
	private static final int PROGRESS_SCALE = 100;

	private final JProgressBar progressBar = new JProgressBar(0, PROGRESS_SCALE);

	private final WorkflowReferenceKeyboardHandler keyboardHandler;

	/**
	 * Set while the model's checkCanCommit runs, so an updateUI triggered from inside it returns
	 * at once.
	 */
	private boolean silenceUpdateUI = false;

	/**
	 * Set while updateUI runs, so selection changes made by the refresh do not call the model's
	 * checkCanCommit.
	 */
	private boolean silenceCheckCanCommit = false;

	/**
	 * Last search text seen; starting empty means no text filter is active.
	 */
	private String filterText = "";

	/**
	 * Lays out a grid with the mode buttons in row 0, the search field and check box in row 1, and
	 * the selector with the usage text beside it in row 2. Below these come full-width rows for
	 * the location warning, the acquire panel and the progress bar. One constraints object is
	 * reused and changed between adds; GridBagLayout copies it on each add, so each component
	 * keeps the values set before its own add.
	 */
	public WorkflowReferenceDataSetStepView(WorkflowReferenceDataSetStepModel model) {
		super(model);
		panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		dataSetButtons = new DataSetSelectionButtons(this);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		panel.add(dataSetButtons.getSelectBox(), constraints);

		searchField = new SearchTextInputComponent();
		searchField.setHintVisible(false);
		onlyAvailableCheckBox = new JCheckBox("Only Downloaded");
		onlyAvailableCheckBox.setSelected(false);
		onlyAvailableCheckBox.addActionListener(new OnlyAvailableCheckBoxListener());

		JPanel filterPanel = new JPanel(new BorderLayout());
		filterPanel.add(searchField, BorderLayout.CENTER);
		filterPanel.add(onlyAvailableCheckBox, BorderLayout.EAST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy++;
		panel.add(filterPanel, constraints);

		// selector components
		contentsProvider = new ReferenceDataGroupedStyledListContentsProvider(model);
		selector = new ReferenceDataAccordionSelector(contentsProvider, new WorkflowReferenceDataSelectionListener());
		selectorPanel = new DisabledPanel(selector);
		selectorPanel.setDisabledColor(new Color(200, 200, 200, 150));
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy++;
		panel.add(selectorPanel, constraints);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		usageDescriptionLabel = WorkflowReferenceDataCommons.createMultilineText();
		JPanel filler = new JPanel(new GridBagLayout());
		// When the panel cannot give this large preferred size, GridBagLayout falls back to the
		// minimum size given below.
		filler.setPreferredSize(new Dimension(1000, 1000));
		filler.setMinimumSize(new Dimension(250, 300));
		filler.add(usageDescriptionLabel, new GridBagConstraintsBuilder(0, 0).weightx(1).fillHorizontal().insets(0, 10, 0, 10).build());
		constraints.gridx = 1;
		panel.add(filler, constraints);

		constraints.gridx = 0;
		// The weights of 1 set for the selector row still apply to every full-width row added
		// after this point.
		constraints.gridwidth = 2;

		constraints.gridy++;
		panel.add(wrapToAvoidResizeOnVisibility(preferredLocationLabel), constraints);
		hidePreferredLocationLabel();

		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridy++;
		acquirePanel = new StandardLayout();
		acquirePanel.setMinimumSize(new Dimension(200, 28));
		panel.add(acquirePanel, constraints);

		progressBar.setStringPainted(true);
		constraints.gridy++;
		panel.add(wrapToAvoidResizeOnVisibility(progressBar), constraints);
		hideProgressBar();

		// Created last because its constructor hands the already assigned selector to the
		// superclass.
		keyboardHandler = new WorkflowReferenceKeyboardHandler();
	}

	/**
	 * Returns true when the data set passes both active filters. The text test joins caption and
	 * description, lowercases them, and requires every whitespace-separated word to occur as a
	 * substring. For example, the filter "hg38 Human" becomes the words "hg38" and "human". A
	 * caption "Homo sapiens (hg38)" with the description "Human genome" passes.
	 */
	private boolean filterDataset(WorkflowReferenceDataSet dataset) {
		if (onlyAvailableCheckBox.isSelected()) {
			if (!getModel().isDataSetAvailable(dataset))
				return false;
		}
		if (StringUtils.isNotBlank(filterText)) {
			String text = filterText.trim().toLowerCase();
			String desc = (dataset.getCaption() + dataset.getReferenceDataSet().getDescription()).toLowerCase();
			// all words must match
			String[] words = text.split("\\s+");
			for (String word : words) {
				if (!desc.contains(word))
					return false;
			}
		}
		return true;
	}

	private boolean isAnyFilterSet() {
		return onlyAvailableCheckBox.isSelected()
				|| StringUtils.isNotBlank(filterText);
	}

	/**
	 * The selector is refreshed only when the provider reports that its contents changed. The data
	 * set selected before the refresh is re-selected if it is still listed. Otherwise the first
	 * row is expanded when the provider holds a single group. checkSelection then updates the
	 * acquire panel and the commit check, but does not store the selection in the model.
	 */
	private void applyOrClearFilter() {
		boolean difference;
		if (isAnyFilterSet()) {
			difference = contentsProvider.applyFilter(this::filterDataset);
		}
		else {
			difference = contentsProvider.clearFilter();
		}
		if (difference) {
			WorkflowReferenceDataSet selectedBefore = selector.getSelectedDataSet();
			selector.refresh();
			if (selectedBefore == null || contentsProvider.findEntry(selectedBefore) == null) {
				if (contentsProvider.isSingletonGroup()) {
					selector.expandFirstRow();
				}
			}
			else {
				selector.setSelectedDataSet(selectedBefore);
			}
			checkSelection();
		}
	}

	@Override
	public WorkflowReferenceDataSetStepModel getModel() {
		return (WorkflowReferenceDataSetStepModel) super.getModel();
	}

	/**
	 * Always returns true. NO_SELECTION applies the preconfigured values, SELECT_DATASET applies
	 * the selection only if the model holds one, and any other mode throws.
	 */
	public boolean commit() {
		WorkflowReferenceDataSetStepModel model = getModel();
		if (model.isMovingBackwards())
			return true;
		
		SelectorMode selectorMode = getModel().getSelectorMode();
		switch (selectorMode) {
			case NO_SELECTION:
				model.applyPreconfiguredValues();
				break;
			case SELECT_DATASET:
				if(model.hasSelectedDataSet()) {
					model.applySelectedDataSet();
				}
				break;
			default:
				throw new IllegalStateException("Unexpected selector-mode " + selectorMode);
		}
		return true;
	}

	/**
	 * The selector is filled first because updateSelectOrNoSelect, in dataset mode, reads the
	 * selector's selection and stores it in the model, and updateAcquirePanel reads it too. The
	 * finally block clears the flag even if a step throws.
	 */
	public void updateUI() {
		if (silenceUpdateUI) {
			return;
		}
		silenceCheckCanCommit = true;
		try {
			updateReferenceDataSetSelector();
			updateSelectOrNoSelect();
			updateAcquirePanel();
			updateUsageDescription();
		}
		finally {
			silenceCheckCanCommit = false;
		}
	}

	/**
	 * Installs the keyboard handler, which endDisplaying removes, and focuses the mode buttons or
	 * the selector depending on which mode is selected.
	 */
	public void beginDisplaying() {
		keyboardHandler.setup();
		if (dataSetButtons.isSelectorModeSelected(WorkflowReferenceDataSetStepModel.SelectorMode.NO_SELECTION)) {
			dataSetButtons.requestFocus();
		}
		else if (dataSetButtons.isSelectorModeSelected(WorkflowReferenceDataSetStepModel.SelectorMode.SELECT_DATASET)) {
			selector.requestFocusToReceiveKeyboardPresses();
		}
	}

	public void endDisplaying() {
		keyboardHandler.teardown();
	}

	/**
	 * Reloads the groups and reapplies the current filter. The model's own selection then
	 * overrides any selection restored by the filter, and the first row is expanded when the model
	 * has no selection.
	 */
	private void updateReferenceDataSetSelector() {
		WorkflowReferenceDataSetStepModel model = getModel();
		Collection<WorkflowReferenceDataSetGroup> dataSetGroups = model.getDataSetGroups();
		selector.updateData(dataSetGroups);
		applyOrClearFilter(); // maybe also reject filter if filtered group has disappeared
		WorkflowReferenceDataSet selection = model.getSelectedDataSet();
		if (selection != null) {
			selector.setSelectedDataSet(selection);
		}
		else {
			selector.expandFirstRow();
		}
	}

	private void clearAcquirePanel() {
		// Removing children does not lay the panel out again, so revalidate and repaint follow.
		acquirePanel.removeAll();
		acquirePanel.revalidate();
		acquirePanel.repaint();
	}

	/**
	 * Updates the download bar considering the selected data set such that user is given the option to acquire elements
	 * if they are missing.
	 */
	private void updateAcquirePanel() {
		// Hidden first so a warning from an earlier selection does not remain after the early
		// returns below.
		hidePreferredLocationLabel();

		WorkflowReferenceDataSetStepModel model = getModel();

		WorkflowReferenceDataSet selectedDataSet = selector.getSelectedDataSet();
		if (selectedDataSet == null) {
			clearAcquirePanel();
			return;
		}

		// In no-selection mode the panel stays empty even while a data set is highlighted.
		if (!dataSetButtons.isSelectorModeSelected(SelectorMode.SELECT_DATASET)) {
			clearAcquirePanel();
			return;
		}

		// For each valid location this records whether the relevant elements are present there. It
		// gathers that location's acquire options into one set in first-seen order, plus a second
		// set holding only the options of locations where elements are missing.
		List<ReferenceDataLocation> validDownloadLocations = model.getValidDownloadLocations();
		boolean relevantElementsAvailable = model.isDataSetAvailable(selectedDataSet);
		Collection<ReferenceDataLocation> allAvailableOnLocations = new ArrayList<>();
		Set<ReferenceDataAcquireOption> acquireOptions = new LinkedHashSet<>();
		Set<ReferenceDataAcquireOption> acquireOptionsForNotAvailable = new HashSet<>();
		for (ReferenceDataLocation rdl : validDownloadLocations) {
			boolean areRelevantElementsAvailable = selectedDataSet.areRelevantElementsAvailable(rdl);
			if (areRelevantElementsAvailable) {
				allAvailableOnLocations.add(rdl);
			}

			List<? extends ReferenceDataAcquireOption> curAcquireOptions =
					selectedDataSet.getReferenceDataSet().getAcquireOptions(rdl);
			acquireOptions.addAll(curAcquireOptions);

			if (!areRelevantElementsAvailable) {
				acquireOptionsForNotAvailable.addAll(curAcquireOptions);
			}
		}

		// The first valid location is treated as preferred. With locations [A, B] and the data
		// present only on B, the warning is shown.
		if (relevantElementsAvailable) {
			ReferenceDataLocation preferredLocation = validDownloadLocations.get(0);
			if (!allAvailableOnLocations.contains(preferredLocation)) {
				showPreferredLocationLabel();
			}
			else {
				hidePreferredLocationLabel();
			}
		}
		else {
			hidePreferredLocationLabel();
		}

		boolean anyAcquiring = false;
		acquirePanel.removeAll();
		// Buttons are built for every collected option, but only options offered for a location
		// that still lacks the data stay enabled. The label appears only when the data is missing
		// everywhere and nothing can be acquired.
		if (acquireOptions.isEmpty() && !relevantElementsAvailable) {
			acquirePanel.add(noAcquireOptionsLabel);
		}
		else {
			for (ReferenceDataAcquireOption option : acquireOptions) {
				AcquireButton button = new AcquireButton(this, option);
				if (!acquireOptionsForNotAvailable.contains(option)) {
					button.setEnabled(false);
				}
				// A running acquisition marks its button; if none is running the progress bar is
				// hidden.
				if (selectedDataSet.isCurrentlyAcquiring(option)) {
					button.setCurrentlyAcquiring();
					anyAcquiring = true;
				}
				// A server-side downloader is disabled when the server information forbids binary
				// uploads. Without server information the button is left as it is.
				if (option instanceof ReferenceDownloaderLocationAware) {
					ReferenceDownloaderLocationAware rdla = (ReferenceDownloaderLocationAware) option;
					ServerInformation si = LoginManagerImpl.getManager().getServerInformation();
					// binary uploads setting shown as "Direct data transfer" in server admin panel,
					// so the nicknames are a bit confusing
					if (rdla.isServer() && (si != null) && !si.isBinaryUploadAllowed()) {
						button.setEnabled(false); // disable download to server if direct transfer is off
						button.setToolTipText("Download cannot be done via the server. Direct data transfers must be enabled.");
					}
				}
				acquirePanel.add(button);
			}
		}
		if (!anyAcquiring) {
			hideProgressBar();
		}
		acquirePanel.revalidate();
		acquirePanel.repaint();
	}

	/**
	 * Does nothing while the model has no mode. Otherwise it enables each mode button according to
	 * the model, selects the model's mode, and switches the controls for that mode.
	 */
	private void updateSelectOrNoSelect() {
		WorkflowReferenceDataSetStepModel model = getModel();
		SelectorMode selectorMode = model.getSelectorMode();
		if (selectorMode == null)
			return;

		for (SelectorMode each : SelectorMode.getAll()) {
			boolean available = model.isSelectorModeAvailable(each);
			dataSetButtons.setEnabled(each, available, model.getToolTip(each, available));
		}
		dataSetButtons.setSelectorMode(selectorMode);

		switch (selectorMode) {
			case NO_SELECTION:
				useNoSelection();
				break;
			case SELECT_DATASET:
				useDataSetSelector();
				break;
			default:
				throw new IllegalArgumentException("Unexpected selector mode: " + selectorMode);
		}
	}

	private void hidePreferredLocationLabel() {
		preferredLocationLabel.setVisible(false);
	}

	private void showPreferredLocationLabel() {
		preferredLocationLabel.setVisible(true);
	}

	void hideProgressBar() {
		progressBar.setVisible(false);
	}

	private void showProgressBar() {
		progressBar.setVisible(true);
	}

	/**
	 * Shows the bar on first use. The cast truncates, so 0.999 shows as 99.
	 */
	void updateProgress(String description, double relativeProgress) {
		if (!progressBar.isVisible()) {
			showProgressBar();
		}
		progressBar.setString(description);
		progressBar.setValue((int) (PROGRESS_SCALE * relativeProgress));
	}

	public WorkflowReferenceDataSet getSelectedDataSet() {
		return selector.getSelectedDataSet();
	}

	/**
	 * Checks selection of a data set from the selector. This method will
	 * <ul>
	 * <li>
	 * Update the acquisition panel to reflect availability of elements and acquisition options.</li>
	 * <li>
	 * Invoke the model's {@code checkCanCommit} with the selection as argument.</li>
	 * </ul>
	 * In other words, <em>don't</em> tell the model about the selection and make a tentative commitment to it.
	 */
	void checkSelection() {
		WorkflowReferenceDataSet wfDataSet = selector.getSelectedDataSet();
		updateAcquirePanel();
		checkCanCommit(wfDataSet);
	}

	/**
	 * Checks selection from the selector then sets the selection in the model and makes the tentative commitment.
	 */
	void checkAndSetSelection() {
		// checkCanCommit runs twice here: once inside checkSelection before the model holds the
		// selection, and once after it is stored.
		checkSelection();
		WorkflowReferenceDataSet wfDataSet = selector.getSelectedDataSet();
		getModel().setSelectedDataSet(wfDataSet);
		checkCanCommit(wfDataSet);
	}

	/**
	 * Turns off the selector and both filter controls and empties the acquire panel, then tells
	 * the model no data set is used and checks commit with null.
	 */
	void useNoSelection() {
		selectorPanel.setEnabled(false);
		searchField.setEnabled(false);
		onlyAvailableCheckBox.setEnabled(false);
		clearAcquirePanel();
		getModel().setSelectNoDataSet();
		checkCanCommit(null);
	}

	/**
	 * Re-enables the selector and filters and marks the model as using a data set. It then stores
	 * whatever the selector currently shows.
	 */
	void useDataSetSelector() {
		selectorPanel.setEnabled(true);
		searchField.setEnabled(true);
		onlyAvailableCheckBox.setEnabled(true);
		getModel().setUseDataSet();
		checkAndSetSelection();
	}

	void refreshToReflectAcquiring(WorkflowReferenceDataSet wfDataSet) {
		selector.refreshDataSet(wfDataSet);
	}

	void refreshToReflectAcquired(Collection<? extends ReferenceDataElement> acquiredElements) {
		selector.updateHavingElements(acquiredElements);
	}

	void refreshToReflectNoLongerAcquiring() {
		// The progress bar is hidden once no acquisition is running.
		selector.refresh();
		hideProgressBar();
	}

	/**
	 * Lets the model know that a data set was selected.
	 * <p>
	 * As a side effect, the model determines whether a commitment can be made to the selected data set.
	 * <p>
	 * Calls to this method typically starts a chain of updates, so effects must be performed silently.
	 */
	private void checkCanCommit(WorkflowReferenceDataSet wfDataSet) {
		// Inside updateUI the call is dropped. Otherwise updateUI is silenced for the whole model
		// call, and the finally block restores it even if the model throws.
		if (silenceCheckCanCommit) {
			return;
		}
		silenceUpdateUI = true;
		try {
			getModel().checkCanCommit(wfDataSet);
		}
		finally {
			silenceUpdateUI = false;
		}
	}

	/**
	 * Lists required usages, then optional ones, each under its own heading with one line per
	 * usage. When both collections are empty the text area is cleared.
	 */
	private void updateUsageDescription() {
		WorkflowReferenceDataSetStepModel model = getModel();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		Collection<WorkflowReferenceDataUsage> usagesHard = model.getUsagesHard();
		if (usagesHard.size() > 0) {
			pw.println("The following types of reference data are used and must be supplied by the data set:");
			for (WorkflowReferenceDataUsage usage : usagesHard) {
				pw.println("- " + usage.getDescription());
			}
		}
		Collection<WorkflowReferenceDataUsage> usagesSoft = model.getUsagesSoft();
		if (usagesSoft.size() > 0) {
			pw.println("The following types of reference data are used if supplied by the data set:");
			for (WorkflowReferenceDataUsage usage : usagesSoft) {
				pw.println("- " + usage.getDescription());
			}
		}
		String text = sw.toString();
		usageDescriptionLabel.setText(text);
	}

	@Override
	public JComponent getUI() {
		return panel;
	}

	JComponent getParentForMessages() {
		return panel;
	}

	private class WorkflowReferenceDataSelectionListener implements GroupedStyledListSelectionListener<ReferenceDataStyledListEntryModel> {

		/**
		 * The model keeps its previous selection when the selector no longer has one.
		 */
		public void onNoEntrySelected() {
			checkSelection(); // without setting model selection
		}

		@Override
		public void onEntrySelected(ReferenceDataStyledListEntryModel entry) {
			checkAndSetSelection(); // checkSelection + setting model's selected reference data set
		}
	}

	/**
	 * Active only while the selector panel is enabled, so it does nothing in no-selection mode.
	 * Moving up past the first entry hands focus to the search field.
	 */
	private class WorkflowReferenceKeyboardHandler extends ListKeyboardHandler {

		public WorkflowReferenceKeyboardHandler() {
			super(selector);
		}

		protected void selectPrevious() {
			SelectPreviousOutcome outcome = selector.selectPrevious();
			if (SelectPreviousOutcome.ALREADY_AT_FIRST == outcome) {
				searchField.focusOnTextField();
			}
		}

		protected boolean isEnabled() {
			return selectorPanel.isEnabled();
		}
	}

	/**
	 * filterDataset reads the check box state directly, so toggling only needs a re-filter.
	 */
	private class OnlyAvailableCheckBoxListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			applyOrClearFilter();
		}
	}

	private class SearchTextInputComponent extends GuidedTextInputComponent {

		private static final long serialVersionUID = 1L;

		public SearchTextInputComponent() {
			super(SEARCH_HINT, true);

			addDocumentListener(new DocumentListenerAdapter(new SearchTextConsumer()));
			addInputterKeyListener(new SearchTextInputKeyListener());
		}

		/**
		 * No search guides are offered, so the field acts as plain text input.
		 */
		protected List<SearchGuide> getGuides() {
			return Collections.emptyList();
		}

		private class SearchTextConsumer implements Consumer<String> {

			@Override
			public void accept(String text) {
				// Skips text identical to the last seen value, so unchanged content does not
				// trigger another filter pass.
				if (!text.equals(filterText)) {
					filterText = text;
					applyOrClearFilter();
				}
			}
		}

		private class SearchTextInputKeyListener extends KeyAdapter {

			@Override
			public void keyReleased(KeyEvent e) {
				// Counterpart of selectPrevious: the down arrow moves from the search field to the
				// first selector entry and gives the selector focus.
				if (KeyEvent.VK_DOWN == e.getKeyCode()) {
					selector.selectFirst();
					selector.requestFocusToReceiveKeyboardPresses();
				}
			}
		}
	}

	/**
	 * The wrapper's minimum size is the component's preferred size as measured at wrap time,
	 * before any later text or value changes.
	 */
	private static JPanel wrapToAvoidResizeOnVisibility(JComponent component) {
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setMinimumSize(component.getPreferredSize());
		wrapper.add(component, BorderLayout.CENTER);
		return wrapper;
	}
}
