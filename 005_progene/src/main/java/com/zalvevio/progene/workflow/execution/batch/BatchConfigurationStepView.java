/*
 * Lets the user decide how workflow inputs are grouped into batch units, using a single Swing
 * setup panel that is rebuilt from a BatchConfigurationStepModel. The view caches its widgets in
 * maps keyed by input element, cluster key or column selection key. On each updateUI it brings
 * those caches in line with the model, creating widgets for new keys, replacing or keeping
 * existing ones and dropping keys that are gone, and only then lays the panel out from the caches.
 * Listeners on the radio buttons and combo boxes write the user's choices back into the model. The
 * public refresh methods redo a single cluster panel, one combo's selection or one label's
 * validation icon without a full rebuild. commit pushes the iterate settings into the model, and
 * when that fails it shows an error dialog and keeps the step open.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.control.parameter.MetadataValueSourceType;
import com.zalvevio.api.clc.util.model.AbstractComboBoxModel;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataCommons;
import com.zalvevio.progene.workflow.execution.util.WorkflowErrorUtils;
import com.zalvevio.progene.workflow.metadata.MetadataValueSourceSelector;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Widgets are reused for as long as their key is still reported by the model, so their selection
 * and focus survive a rebuild of the surrounding panel.
 */
class BatchConfigurationStepView extends ClcWizardStepView
{
	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, BatchConfigurationStepView.class);

	private static final Icon WARNING_ICON = new DefaultClcIcon("messages/alert_or_warning_1");
	private static final Icon INFO_ICON = new DefaultClcIcon("messages/info");
	private static final Icon LOCK_ICON = new DefaultClcIcon("editors/lockclosed");

	/**
	 * These strings fill a column combo box when no real column can be picked.
	 * MetadataColumnSelectorModel.describeNoAvailableColumnsReason maps each unavailability reason
	 * to one of them.
	 */
	private static final String SELECT_METADATA_TABLE = "Select a metadata table first";
	private static final String SELECT_METADATA_TABLE_PRIMARY_INPUT = "Select a metadata table first for the primary input";
	private static final String NO_COMMON_COLUMNS = "No common column in metadata tables";
	private static final String NOT_ENOUGH_COLUMNS = "Not enough columns for the level of nesting";
	private static final String FAILED_TO_GET_COLUMNS = "Failed to get columns in metadata table. The details have been logged.";
	private static final String FAILED_TO_GET_COLUMNS_FOR_PRIMARY = "Failed to get columns in metadata table. The details have been logged.";
	private static final String UNEXPECTED = "Unexpected condition. The details have been logged.";

	private static final String SELECT_METADATA_COLUMN = "Select column...";

	/**
	 * MetadataColumnListener checks a picked entry against this list, so choosing any of these
	 * messages or the placeholder clears the model's column selection instead of storing the text
	 * as a column name.
	 */
	private static final Collection<String> METADATA_COLUMN_NON_SELECTIONS = Arrays.asList(
		SELECT_METADATA_TABLE,
		SELECT_METADATA_TABLE_PRIMARY_INPUT,
		NO_COMMON_COLUMNS,
		NOT_ENOUGH_COLUMNS,
		UNEXPECTED,
		FAILED_TO_GET_COLUMNS,
		FAILED_TO_GET_COLUMNS_FOR_PRIMARY,
		SELECT_METADATA_COLUMN
	);

	/**
	 * Grid weights for the left label cell and the right value cell in each two-column row. With
	 * 0.4 against 1.0, extra width goes mostly to the value cell.
	 */
	private static final double LABEL_WEIGHT = 0.4;
	private static final double VALUE_WEIGHT = 1.0;

	// View components

	private final JPanel setupPanel;

	/**
	 * Shown on its own, spanning both grid columns, whenever the model reports a batch unit
	 * validation error. updateShowValidationError sets its text.
	 */
	private final JLabel batchUnitValidationErrorLabel = new JLabel(new DefaultClcIcon("messages/alert_or_warning_1"));

	/**
	 * Holds a button for every mode returned by BatchConfigurationMode.getAll. Only the visible
	 * modes are captioned, enabled and placed on the panel.
	 */
	private final Map<BatchConfigurationMode, JRadioButton> modeToRadioButton = new HashMap<>();

	/**
	 * A selector is kept only while its supported types and its value source still match the
	 * model; otherwise updateMetadataTableSelectors replaces it.
	 */
	private final Map<WorkflowElement, MetadataValueSourceSelector> inputElementToMetadataSelector = new HashMap<>();

	/**
	 * Created once per cluster key and kept while that key is among the model's clusters, so the
	 * user's pick persists across rebuilds.
	 */
	private final Map<BatchUnitGraph.NodeCluster.EqualityKey, JComboBox<InputElementItem>> clusterToPrimaryInputElementSelector = new HashMap<>();

	/**
	 * Cleared and refilled on every full update. addMetadataColumnsForGroup reads it to show the
	 * explanation label instead of column selectors.
	 */
	private final Set<BatchUnitGraph.NodeCluster.EqualityKey> clustersWithPerInputElementIteration = new HashSet<>();

	/**
	 * Filled only while the cluster panels are laid out, so that refreshForCluster can find and
	 * recompose a single panel later.
	 */
	private final Map<BatchUnitGraph.NodeCluster.EqualityKey, JPanel> clusterToColumnPanel = new HashMap<>();

	/**
	 * Entries are added by addMissingMetadataColumnSelectors and pruned in
	 * updateMetadataColumnSelectors. MetadataColumnListener looks its widget up here.
	 */
	private final Map<MetadataColumnSelectionKey, MetadataColumnSelectorWidget> metadataColumnToSelector = new HashMap<>();

	/**
	 * Only the empty panel and the radio buttons are built here. Nothing is placed on the panel
	 * until the first updateUI call.
	 */
	public BatchConfigurationStepView(BatchConfigurationStepModel model)
	{
		super(model);

		this.setupPanel = new JPanel(new GridBagLayout());
		setupPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		mark(setupPanel, Color.ORANGE);

		initBatchConfigurationModes();
	}

	private void initBatchConfigurationModes()
	{
		// One listener and one ButtonGroup are shared by all buttons, so at most one mode can be
		// selected at a time.
		BatchConfigurationModeListener changeListener = new BatchConfigurationModeListener();
		ButtonGroup group = new ButtonGroup();

		Collection<BatchConfigurationMode> allModes = BatchConfigurationMode.getAll();
		for (BatchConfigurationMode each : allModes) {
			// The placeholder caption is replaced by the model's caption in
			// updateBatchConfigurationModes, but only for visible modes.
			JRadioButton radioButton = new JRadioButton(each.toString() + " (TBD)"); // caption updated later
			radioButton.addChangeListener(changeListener);
			group.add(radioButton);
			modeToRadioButton.put(each, radioButton);
		}
	}

	/**
	 * Either shows just the validation error, or runs the full refresh. The order matters: the
	 * widget caches must be updated before rebuildSetupPanel looks widgets up in them, and
	 * updateEnabledness must run after the widgets exist.
	 */
	public void updateUI()
	{
		BatchConfigurationStepModel model = getModel();

		// Skips all work while the model is checking whether the step can be committed.
		if (model.isCheckingCommitable()) return;

		String validationErrorMessage = model.getBatchUnitValidationErrorMessage();
		if (validationErrorMessage != null) {
			updateShowValidationError(model, validationErrorMessage);
		}
		else {
			updateBatchConfigurationModes(model);
			updateMetadataTableSelectors(model);
			updatePrimaryInputElementSelectors(model);
			updatePerInputElementIterationIndicators(model);
			updateMetadataColumnSelectors(model);
			rebuildSetupPanel(model);
			updateEnabledness();
		}
	}

	/**
	 * Replaces all setup widgets with the error label. When the current mode is missing or
	 * invalid, it also adds one row per visible mode, giving the mode's caption and, if checkValid
	 * returns a reason, that reason as plain text.
	 */
	private void updateShowValidationError(BatchConfigurationStepModel model, String validationErrorMessage)
	{
		// show only the validation error message instead of the setup widgets

		batchUnitValidationErrorLabel.setText(validationErrorMessage);
		setupPanel.removeAll();
		GridBagConstraints constraints = newConstraints();
		constraints.gridwidth = 2;
		setupPanel.add(batchUnitValidationErrorLabel, constraints);

		// add a message per mode (if the current one is missing or invalid)

		BatchConfigurationMode configurationMode = model.getConfigurationMode();

		if (configurationMode == null || !model.isValid(configurationMode)) {
			BatchConfigurationStepModel.assertNeedsLaterCheckOfIsValid();
			List<BatchConfigurationMode> visibleModes = model.getVisibleModes();
			for (BatchConfigurationMode each : visibleModes) {
				// Each visible mode starts a new grid row below the error label or below the
				// previous mode.
				constraints.gridy++;

				constraints.weightx = 0.3;
				constraints.gridwidth = 1;
				String caption = model.getConfigurationModeCaption(each);
				setupPanel.add(new JLabel("For '" + caption + "':"), constraints);

				String invalidMessage = model.checkValid(each);
				if (invalidMessage != null) {
					// The non-greedy pattern removes each tag on its own. For example,
					// "<html>Needs <b>two</b> inputs</html>" becomes "Needs two inputs".
					String removedHtml = invalidMessage.replaceAll("\\<.*?>","");

					constraints.gridx = 1;
					constraints.weightx = 1;

					JComponent text = WorkflowReferenceDataCommons.createMultilineText(removedHtml);
					setupPanel.add(text, constraints);
					// The column is reset to 0 after the message is placed. The next iteration
					// sets gridwidth back to 1 for its caption label.
					constraints.gridx = 0;
					constraints.gridwidth = 2;
				}
			}
		}

		// After removeAll and add on a container that may already be showing, revalidate
		// recomputes the layout and repaint clears the old pixels.
		setupPanel.revalidate();
		setupPanel.repaint();
	}

	private void updateBatchConfigurationModes(BatchConfigurationStepModel model)
	{
		BatchConfigurationMode configurationMode = model.getConfigurationMode();
		if (configurationMode != null) {
			// Selecting the button programmatically can fire BatchConfigurationModeListener, which
			// writes the same mode back to the model and reruns updateEnabledness.
			JRadioButton radioButton = modeToRadioButton.get(configurationMode);
			radioButton.setSelected(true);
		}

		List<BatchConfigurationMode> visibleModes = model.getVisibleModes();
		for (BatchConfigurationMode each : visibleModes) {
			JRadioButton radioButton = modeToRadioButton.get(each);
			String caption = model.getConfigurationModeCaption(each);
			radioButton.setText(caption);
			String invalidMessage = model.checkValid(each);
			// An invalid mode is disabled and its tooltip gives the reason. A valid mode is
			// enabled and its tooltip gives the description instead.
			if (invalidMessage != null) {
				radioButton.setEnabled(false);
				radioButton.setToolTipText(invalidMessage);
			}
			else {
				radioButton.setEnabled(true);

				String description = model.getConfigurationModeDescription(each);
				radioButton.setToolTipText(description);
			}
		}
	}

	/**
	 * Makes the selector cache match getInputElementsWithMetadataSelection. Existing selectors are
	 * reused, mismatched ones are rebuilt, and entries for input elements that are no longer
	 * listed are dropped.
	 */
	private void updateMetadataTableSelectors(BatchConfigurationStepModel model)
	{
		Collection<WorkflowElement> inputElements = model.getInputElementsWithMetadataSelection();
		for (WorkflowElement inputElement : inputElements) {

			MetadataValueSourceSelector oldSelector = inputElementToMetadataSelector.get(inputElement);

			Collection<MetadataValueSourceType> supportedTypes = model.getSupportedMetadataValueSourceTypes(inputElement);
			if (oldSelector != null) {
				Collection<MetadataValueSourceType> oldSupportedTypes = oldSelector.getSupportedTypes();
				// Reuse only when both the supported source types and the current value source
				// equal what the model reports now. Otherwise a new selector replaces the old one.
				if (supportedTypes.equals(oldSupportedTypes) && Objects.equals(oldSelector.getMetadataValueSource(), model.getMetadataValueSource(inputElement))) {
					continue; // still okay
				}
			}

			// The callback comes from the model, so a table chosen in the new selector is reported
			// back to the model for this input element.
			MetadataValueSourceSelector.SelectionUpdateCallback metadataTableChangedCallback = getModel().getMetadataTableChangedCallback(inputElement);

			MetadataValueSourceSelector selector = new MetadataValueSourceSelector(supportedTypes, metadataTableChangedCallback);
			selector.setMetadataValueSource(model.getMetadataValueSource(inputElement));

			inputElementToMetadataSelector.put(inputElement, selector);
		}

		// The keys that remain after removing the current input elements are the stale entries.
		Collection<WorkflowElement> deathrow = new ArrayList<>(inputElementToMetadataSelector.keySet());
		deathrow.removeAll(inputElements);
		if (deathrow.size() > 0) {
			for (WorkflowElement each : deathrow) {
				inputElementToMetadataSelector.remove(each);
			}
		}
	}

	/**
	 * Creates a combo for each new cluster key, syncs each combo's selection with the model's
	 * primary input, and drops combos for keys that are gone.
	 */
	private void updatePrimaryInputElementSelectors(BatchConfigurationStepModel model)
	{
		Collection<BatchUnitGraph.NodeCluster.EqualityKey> presentNow = new ArrayList<>();
		Collection<BatchUnitGraph.NodeCluster> clusters = model.getAllClusters();
		for (BatchUnitGraph.NodeCluster cluster : clusters) {
			BatchUnitGraph.NodeCluster.EqualityKey key = cluster.getKey();
			presentNow.add(key);

			if (clusterToPrimaryInputElementSelector.containsKey(key)) continue;

			// The combo model reads the cluster's input elements on every call, so the list of
			// choices follows that cluster object without being copied.
			JComboBox<InputElementItem> comboBox = new JComboBox<>(new PrimaryWorkflowInputSelectorModel(cluster));
			comboBox.addItemListener(new PrimaryWorkflowInputListener(cluster));

			clusterToPrimaryInputElementSelector.put(key, comboBox);
		}

		// A cluster without a primary input in the model keeps whatever its combo currently shows.
		for (BatchUnitGraph.NodeCluster cluster : clusters) {
			WorkflowElement primaryInputElement = model.getPrimaryInputElement(cluster);
			if (primaryInputElement != null) {
				JComboBox<InputElementItem> comboBox = clusterToPrimaryInputElementSelector.get(cluster.getKey());
				// A new wrapper matches the listed item because InputElementItem compares by
				// workflow element. Selecting it can fire PrimaryWorkflowInputListener, which
				// writes the same element back to the model.
				comboBox.setSelectedItem(new InputElementItem(primaryInputElement));
			}
		}

		// The keys in the cache that the model no longer reports are the ones removed here.
		Collection<BatchUnitGraph.NodeCluster.EqualityKey> deathrow = new ArrayList<>(clusterToPrimaryInputElementSelector.keySet());
		deathrow.removeAll(presentNow);
		if (deathrow.size() > 0) {
			for (BatchUnitGraph.NodeCluster.EqualityKey key : deathrow) {
				clusterToPrimaryInputElementSelector.remove(key);
			}
		}
	}

	private void updatePerInputElementIterationIndicators(BatchConfigurationStepModel model)
	{
		// Rebuilt from scratch every time, so a cluster that stops iterating per input element
		// loses its indicator.
		clustersWithPerInputElementIteration.clear();

		Collection<BatchUnitGraph.NodeCluster> clusters = model.getAllClusters();
		for (BatchUnitGraph.NodeCluster cluster : clusters) {
			BatchUnitGraph.NodeCluster.EqualityKey key = cluster.getKey();
			if (model.isPerInputElementIteration(cluster)) {
				clustersWithPerInputElementIteration.add(key);
			}
		}
	}

	/**
	 * Gathers every selection key of every cluster, creates widgets for the new ones and then
	 * removes widgets whose key is no longer reported.
	 */
	private void updateMetadataColumnSelectors(BatchConfigurationStepModel model)
	{
		// There are metadata column selection widgets in widget panels nested inside a nested structure of clusters.

		Collection<MetadataColumnSelectionKey> presentNow = new ArrayList<>();

		Collection<BatchUnitGraph.NodeCluster> clusters = model.getAllClusters();
		for (BatchUnitGraph.NodeCluster cluster : clusters) {

			Collection<MetadataColumnSelectionKey> selectionKeys = model.getColumnSelectionKeys(cluster);
			presentNow.addAll(selectionKeys);

			addMissingMetadataColumnSelectors(cluster);
		}

		// remove the elements that are no longer present

		Collection<MetadataColumnSelectionKey> deathrow = new ArrayList<>(metadataColumnToSelector.keySet());
		deathrow.removeAll(presentNow);
		if (deathrow.size() > 0) {
			for (MetadataColumnSelectionKey each : deathrow) {
				metadataColumnToSelector.remove(each);
			}
		}
	}

	/**
	 * Existing widgets are left alone, so a column the user picked stays selected. Only new keys
	 * get a widget, and that widget is seeded from the model.
	 */
	private void addMissingMetadataColumnSelectors(BatchUnitGraph.NodeCluster cluster)
	{
		BatchConfigurationStepModel model = getModel();

		Collection<MetadataColumnSelectionKey> selectionKeys = model.getColumnSelectionKeys(cluster);
		for (MetadataColumnSelectionKey selectionKey : selectionKeys) {
			if (metadataColumnToSelector.containsKey(selectionKey)) continue; // still present

			MetadataColumnSelectorWidget widget = new MetadataColumnSelectorWidget(selectionKey);
			metadataColumnToSelector.put(selectionKey, widget);

			// The widget must already be in the map: if this selection fires
			// MetadataColumnListener, the listener finds the widget through
			// metadataColumnToSelector, and the lookup would fail without the entry.
			setSelectionFromModel(widget, selectionKey);
		}
	}

	/**
	 * Stacks the sections top to bottom, one grid row each: the mode group, the metadata tables
	 * (if any), one panel per cluster, and finally the fetch status line. Each helper advances
	 * setupConstraints.gridy after adding its part.
	 */
	private void rebuildSetupPanel(BatchConfigurationStepModel model)
	{
		setupPanel.removeAll();

		GridBagConstraints setupConstraints = newConstraints();
		setupConstraints.anchor = GridBagConstraints.NORTH;

		addSetupPanelGroupModes(setupConstraints);
		addSetupPanelMetadataTables(setupConstraints);
		addSetupPanelMetadataColumns(setupConstraints, model);

		addInputFetcherMessage(model, setupConstraints);

		setupPanel.revalidate();
		setupPanel.repaint();
	}

	/**
	 * Picks a status message from the fetch status. When that gives none, it reports the first
	 * empty input element by name; for example, ["Reads A", "Reads B"] gives "Reads A does not
	 * contain any valid elements" with a warning icon.
	 */
	private void addInputFetcherMessage(BatchConfigurationStepModel model, GridBagConstraints setupConstraints)
	{
		BatchConfigurationStepModel.FetchStatus status = model.getInputObjectFetchStatus();

		String message;
		boolean warning = false;

		// Switching on a null status would throw a NullPointerException, and any status not listed
		// here reaches the IllegalStateException below.
		switch (status)
		{
			case STARTING:
			case RUNNING:
				message = "Checking input objects...";
				break;

			case DONE:
				message = null;
				break;

			case FAILED:
				message = "Failed to load input elements (see log file)";
				warning = true;
				break;

			default:
				throw new IllegalStateException("Unexpected value: " + status);
		}

		// Only the DONE case leaves the message null, so empty inputs are reported only after
		// fetching has finished.
		if (StringUtils.isEmpty(message)) {
			List<String> emptyInputElements = model.getEmptyInputElements();
			if (!emptyInputElements.isEmpty()) {
				message = emptyInputElements.get(0) + " does not contain any valid elements";
				warning = true;
			}
		}

		// add a spacer label when there is no message

		JLabel label;

		// A single space keeps the row at text height so the layout does not jump when a message
		// appears later. Warnings lead with an icon, while progress text is centred without one.
		if (StringUtils.isEmpty(message)) label = new JLabel(" ");
		else if (warning) label = new JLabel(message, WARNING_ICON, SwingConstants.LEADING);
		else label = new JLabel(message, SwingConstants.CENTER);

		setupPanel.add(label, setupConstraints);
		setupConstraints.gridy++;
	}

	/**
	 * Adds the visible modes' radio buttons in the model's order, one per row inside a titled
	 * group.
	 */
	private void addSetupPanelGroupModes(GridBagConstraints setupConstraints)
	{
		JPanel groupModeGroup = createGroupPanel("Define batch units");

		mark(groupModeGroup, Color.RED);

		GridBagConstraints groupConstraints = newConstraints();

		BatchConfigurationStepModel model = getModel();
		List<BatchConfigurationMode> visibleModes = model.getVisibleModes();
		for (BatchConfigurationMode each : visibleModes) {
			JRadioButton radioButton = modeToRadioButton.get(each);
			groupModeGroup.add(radioButton, groupConstraints);
			groupConstraints.gridy++;
		}

		setupPanel.add(groupModeGroup, setupConstraints);
		setupConstraints.gridy++;
	}

	/**
	 * Skipped when no input element needs a metadata table. Name labels appear only when there are
	 * two or more input elements; with a single element, its selector fills column 0 on its own.
	 */
	private void addSetupPanelMetadataTables(GridBagConstraints setupConstraints)
	{
		List<WorkflowElement> inputElements = getModel().getInputElementsWithMetadataSelection();
		if (inputElements.isEmpty()) return;

		JPanel metadataTableGroup = createGroupPanel("Select metadata");

		mark(metadataTableGroup, Color.YELLOW);

		GridBagConstraints metadataTableConstraints = newConstraints();
		for (WorkflowElement inputElement : inputElements) {

			String tooltip = "<html>Select a metadata table with associations to all input data selected for '" +
				inputElement.getName() + "'.<br>The metadata table will be used for defining how the inputs" +
				" should be grouped into batch units.</html>";

			if (inputElements.size() > 1) {
				metadataTableConstraints.weightx = LABEL_WEIGHT;
				JLabel label = new JLabel("For " + inputElement.getName());
				label.setToolTipText(tooltip);
				metadataTableGroup.add(label, metadataTableConstraints);
				metadataTableConstraints.gridx = 1;
			}

			metadataTableConstraints.weightx = VALUE_WEIGHT;
			// The selector is present because updateMetadataTableSelectors ran earlier in updateUI
			// for the same list of input elements.
			MetadataValueSourceSelector metadataTableSelector = inputElementToMetadataSelector.get(inputElement);
			JComponent metadataComponent = metadataTableSelector.getComponent();
			metadataComponent.setToolTipText(tooltip);
			metadataTableGroup.add(metadataComponent, metadataTableConstraints);
			metadataTableConstraints.gridy++;

			metadataTableConstraints.gridx = 0;
		}

		setupPanel.add(metadataTableGroup, setupConstraints);
		setupConstraints.gridy++;
	}

	/**
	 * Returns early when there is nothing to show. Otherwise it adds one titled panel per cluster
	 * of each top-level group, in order, and records each panel under its cluster key for
	 * refreshForCluster.
	 */
	private void addSetupPanelMetadataColumns(GridBagConstraints setupConstraints, BatchConfigurationStepModel model)
	{
		if (metadataColumnToSelector.isEmpty() && clustersWithPerInputElementIteration.isEmpty()) return; // no column selection widgets

		clusterToColumnPanel.clear();

		Collection<BatchUnitGraph.NodeClusterGroup> topLevelGroups = model.getTopLevelGroups();
		for (BatchUnitGraph.NodeClusterGroup topLevelGroup : topLevelGroups) {

			Map<BatchUnitGraph.NodeCluster.EqualityKey, JPanel> clusterPanels = createClusterPanels(topLevelGroup, model);

			for (Map.Entry<BatchUnitGraph.NodeCluster.EqualityKey, JPanel> entry : clusterPanels.entrySet()) {
				BatchUnitGraph.NodeCluster.EqualityKey clusterKey = entry.getKey();
				JPanel clusterPanel = entry.getValue();

				setupPanel.add(clusterPanel, setupConstraints);
				setupConstraints.gridy++;

				clusterToColumnPanel.put(clusterKey, clusterPanel);
			}
		}
	}

	private Map<BatchUnitGraph.NodeCluster.EqualityKey, JPanel> createClusterPanels(BatchUnitGraph.NodeClusterGroup topLevelGroup, BatchConfigurationStepModel model)
	{
		// The LinkedHashMap keeps the group's cluster order, so the panels are stacked in that
		// order.
		Map<BatchUnitGraph.NodeCluster.EqualityKey, JPanel> clusterMap = new LinkedHashMap<>();

		List<BatchUnitGraph.NodeCluster> clusters = topLevelGroup.getClusters();
		for (BatchUnitGraph.NodeCluster cluster : clusters) {

			JPanel clusterGroup = createClusterPanel(model, cluster);
			clusterMap.put(cluster.getKey(), clusterGroup);
		}
		return clusterMap;
	}

	/**
	 * Gives each cluster its own titled panel, with fresh constraints so that its rows start at
	 * (0,0).
	 */
	private JPanel createClusterPanel(BatchConfigurationStepModel model, BatchUnitGraph.NodeCluster cluster)
	{
		JPanel clusterGroup = createGroupPanel(cluster.getCaption());

		GridBagConstraints clusterConstraints = newConstraints();

		addMetadataColumnsForGroup(cluster, clusterGroup, clusterConstraints, model);
		return clusterGroup;
	}

	/**
	 * Fills a cluster panel in one of three ways: a per-input iteration label, a nested-iteration
	 * label, or an optional primary input row followed by a label and combo row for each column
	 * selection key. Each branch leaves gridx at 0 and gridwidth at 1 when it returns.
	 */
	private void addMetadataColumnsForGroup(BatchUnitGraph.NodeCluster cluster,
											JPanel metadataColumnGroup,
											GridBagConstraints metadataColumnConstraints,
											BatchConfigurationStepModel model)
	{
		// A cluster that iterates per input element gets no column selectors, only a label
		// spanning both columns.
		if (clustersWithPerInputElementIteration.contains(cluster.getKey())) {

			// instead you get per input element iteration

			metadataColumnConstraints.gridwidth = 2;

			JLabel label = new JLabel("Batch units on " + cluster.getCaption() + " will be determined by the name of input elements");
			String tooltipText = "When there are multiple workflow input elements going into an iterate the batch units will be defined by the input elements and have their names. Metadata is ignored.";
			label.setToolTipText(tooltipText);
			metadataColumnGroup.add(label, metadataColumnConstraints);

			metadataColumnConstraints.gridwidth = 1;
			metadataColumnConstraints.gridy++;
			return;
		}

		// The model reports this cluster as nested inside a per-input iteration, so it also gets
		// only a spanning label.
		if (model.isNestedInPerInputElementIteration(cluster)) {

			// instead you get per input element iteration

			metadataColumnConstraints.gridwidth = 2;

			JLabel label = new JLabel("Batch units on " + cluster.getCaption() + " will be per input data as grouped by outer iteration");
			String tooltipText = "In a nested iteration starting with multiple workflow inputs elements going into an iterate the batch units in the inner loop will take the input data one by one.";
			label.setToolTipText(tooltipText);
			metadataColumnGroup.add(label, metadataColumnConstraints);

			metadataColumnConstraints.gridwidth = 1;
			metadataColumnConstraints.gridy++;
			return;
		}

		List<WorkflowElement> inputElements = cluster.getInputElements();
		// A primary input only needs choosing when the cluster has two or more input elements.
		if (inputElements.size() > 1) {
			metadataColumnConstraints.weightx = LABEL_WEIGHT;
			metadataColumnGroup.add(new JLabel("Primary input"), metadataColumnConstraints);
			metadataColumnConstraints.gridx = 1;
			metadataColumnConstraints.weightx = VALUE_WEIGHT;
			// The combo exists because updatePrimaryInputElementSelectors creates one for every
			// cluster returned by getAllClusters.
			JComboBox<InputElementItem> primaryWorkflowInputSelector = clusterToPrimaryInputElementSelector.get(cluster.getKey());
			metadataColumnGroup.add(primaryWorkflowInputSelector, metadataColumnConstraints);
			metadataColumnConstraints.gridy++;

			metadataColumnConstraints.gridx = 0;
		}

		Collection<MetadataColumnSelectionKey> selectionKeys = model.getColumnSelectionKeys(cluster);
		for (MetadataColumnSelectionKey selectionKey : selectionKeys) {
			// The widget was created by addMissingMetadataColumnSelectors for every key that
			// getColumnSelectionKeys reports.
			MetadataColumnSelectorWidget selector = metadataColumnToSelector.get(selectionKey);

			metadataColumnConstraints.weightx = LABEL_WEIGHT;
			JLabel label = selector.getLabel();
			metadataColumnGroup.add(label, metadataColumnConstraints);
			metadataColumnConstraints.gridx = 1;
			metadataColumnConstraints.weightx = VALUE_WEIGHT;
			JComboBox<String> comboBox = selector.getComboBox();
			metadataColumnGroup.add(comboBox, metadataColumnConstraints);
			metadataColumnConstraints.gridy++;

			metadataColumnConstraints.gridx = 0;
		}
	}

	/**
	 * Recomposes just one cluster's panel, for example after its primary input changes. It logs
	 * and returns when no panel was recorded for the key, and returns silently when the model
	 * finds no group containing the cluster.
	 */
	public void refreshForCluster(BatchUnitGraph.NodeCluster cluster)
	{
		// Look for the corresponding group panel:

		BatchUnitGraph.NodeCluster.EqualityKey lookForKey = cluster.getKey();
		JPanel groupPanel = clusterToColumnPanel.get(lookForKey);
		if (groupPanel == null) {
			LOGGER.warn("No group panel for " + cluster);
			return;
		}

		// re composite:

		BatchConfigurationStepModel model = getModel();

		BatchUnitGraph.NodeClusterGroup containingGroup = model.findClusterGroupWith(cluster);
		if (containingGroup == null) return;

		// update state:

		addMissingMetadataColumnSelectors(cluster);

		// re-compose the group panel:

		JComboBox<InputElementItem> primaryWorkflowInputSelector = clusterToPrimaryInputElementSelector.get(lookForKey);
		// removeAll takes the combo off the panel and with it the keyboard focus, so focus is
		// noted here and requested again once the combo is back.
		boolean wasFocusOwner = primaryWorkflowInputSelector.isFocusOwner();

		groupPanel.removeAll();
		addMetadataColumnsForGroup(cluster, groupPanel, newConstraints(), model);
		groupPanel.revalidate();
		groupPanel.repaint();

		// Newly created widgets start enabled, so enabledness is applied again to all widgets.
		updateEnabledness();

		if (wasFocusOwner) {
			primaryWorkflowInputSelector.requestFocus();
		}
	}

	/**
	 * The combo model reads its columns from the step model on every call. updateUI reinstalls the
	 * combo's look-and-feel delegate so it shows the current list, and then the model's selection
	 * is applied again.
	 */
	public void refreshForMetadataColumnSelection(MetadataColumnSelectionKey columnSelectionKey)
	{
		// Look for the corresponding combo box

		MetadataColumnSelectorWidget selector = metadataColumnToSelector.get(columnSelectionKey);

		if (selector == null) {
			LOGGER.warn("No selector widget for " + columnSelectionKey + "; got for " + metadataColumnToSelector.keySet());
			return;
		}

		// re-set:

		JComboBox<String> comboBox = selector.getComboBox();
		comboBox.updateUI();

		setSelectionFromModel(selector, columnSelectionKey);
	}

	/**
	 * Selects the model's column only when it is among the current items. If the combo then has no
	 * selection, it picks index 0. For example, with ["Select column...", "Sample", "Lane"] and
	 * the model holding "Run", index 0 is selected, and the listener then clears the model's
	 * column.
	 */
	private void setSelectionFromModel(MetadataColumnSelectorWidget widget, MetadataColumnSelectionKey columnSelectionKey)
	{
		// update the combo box's selection choice from the model:

		JComboBox<String> comboBox = widget.getComboBox();
		String selectedColumn = getModel().getSelectedColumn(columnSelectionKey);
		if (selectedColumn != null && isSelectionAvailable(comboBox, selectedColumn)) {
			comboBox.setSelectedItem(selectedColumn);
		}
		int selectedIndex = comboBox.getSelectedIndex();
		if (selectedIndex < 0) {
			// MetadataColumnSelectorModel.getColumns always returns at least one item (the locked
			// column, a reason text, or the placeholder), so index 0 exists.
			comboBox.setSelectedIndex(0);
		}
	}

	private static boolean isSelectionAvailable(JComboBox<String> comboBox, String selection)
	{
		// A linear scan using equals. The caller has already checked that selection is non-null.
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			String item = comboBox.getItemAt(i);
			if (selection.equals(item)) return true;
		}
		return false;
	}

	/**
	 * Changes only the label's icon and tooltip: an info icon while validation is pending, a
	 * warning icon carrying the message, or the normal state.
	 */
	public void refreshForMetadataColumnValidation(MetadataColumnSelectionKey columnSelectionKey)
	{
		// Find the selection widget:

		MetadataColumnSelectorWidget selector = metadataColumnToSelector.get(columnSelectionKey);

		if (selector == null) {
			LOGGER.warn("No selector widget for " + columnSelectionKey + " when updating validation message; got for " + metadataColumnToSelector.keySet());
			return;
		}

		// Set the validation message:

		BatchConfigurationStepModel model = getModel();

		if (model.isSelectedColumnValidationPending(columnSelectionKey)) {
			selector.setInfo("Currently validating column selection");
		}
		else {
			String validateMessage = model.getSelectedColumnValidationMessage(columnSelectionKey);
			if (validateMessage != null) {
				selector.setWarning(validateMessage);
			}
			else {
				selector.clearWarning();
			}
		}
	}

	/**
	 * Going back is always allowed and skips the commit. Going forward commits the iterate
	 * settings; a CommitIterateSettingsException joins its messages into an error dialog and
	 * returns false so the wizard stays on this step. Other exceptions propagate.
	 */
	public boolean commit()
	{
		BatchConfigurationStepModel model = getModel();

		boolean movingBackwards = model.getModel().isMovingBackwards();
		if (movingBackwards) return true; // allow

		try {
			model.commitIterateSettings();
			return true;
		}
		catch (CommitIterateSettingsException e) {
			Collection<String> messages = e.getMessages();
			String msg = WorkflowErrorUtils.joinMessages(messages);

			JComponent parent = getUI();
			ClcMessages.showError(parent, "Cannot guide workflow iterations by metadata", msg);
			return false;
		}
	}

	@Override
	public JComponent getUI()
	{
		// The same panel instance is returned throughout; rebuilds only replace its contents.
		return setupPanel;
	}

	/**
	 * The model's single flag enables or disables every selector. Primary input combos and column
	 * combos are also disabled when the model reports their selection as locked, while metadata
	 * table selectors follow the flag alone.
	 */
	private void updateEnabledness()
	{
		BatchConfigurationStepModel model = getModel();
		boolean columnSelectionEnabled = model.isRequiresColumnSelections();

		for (MetadataValueSourceSelector selector : inputElementToMetadataSelector.values()) {
			JComponent metadataComponent = selector.getComponent();
			metadataComponent.setEnabled(columnSelectionEnabled);
		}

		for (Map.Entry<BatchUnitGraph.NodeCluster.EqualityKey, JComboBox<InputElementItem>> entry : clusterToPrimaryInputElementSelector.entrySet()) {
			BatchUnitGraph.NodeCluster.EqualityKey key = entry.getKey();

			boolean selectionLocked = model.isPrimaryInputElementLocked(key);
			boolean thisPrimaryInputSelectorEnabled = columnSelectionEnabled && !selectionLocked;

			JComboBox<?> primaryInputSelector = entry.getValue();
			primaryInputSelector.setEnabled(thisPrimaryInputSelectorEnabled);
		}

		for (Map.Entry<MetadataColumnSelectionKey, MetadataColumnSelectorWidget> entry : metadataColumnToSelector.entrySet()) {
			MetadataColumnSelectionKey selectionKey = entry.getKey();

			boolean selectionLocked = model.isSelectionLocked(selectionKey);
			boolean thisColumnSelectorEnabled = columnSelectionEnabled && !selectionLocked;

			MetadataColumnSelectorWidget columnSelector = entry.getValue();
			columnSelector.setEnabled(thisColumnSelectorEnabled);
		}
	}

	@Override
	public BatchConfigurationStepModel getModel()
	{
		// The constructor only accepts a BatchConfigurationStepModel, which is what makes this
		// cast hold.
		return (BatchConfigurationStepModel) super.getModel();
	}

	// Static utilities

	private static GridBagConstraints newConstraints()
	{
		// A new object is made for each container because the helpers change gridx, gridy,
		// gridwidth and weightx as they add rows. It starts at cell (0,0) and fills horizontally
		// with weight 1.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		return constraints;
	}

	private static JPanel createGroupPanel(String title)
	{
		// A GridBagLayout panel framed by a titled border. Used for the mode group, the metadata
		// group and each cluster.
		JPanel panel = new JPanel(new GridBagLayout());
		TitledBorder border = BorderFactory.createTitledBorder(title);
		panel.setBorder(border);
		return panel;
	}

	private static void mark(JComponent component, Color color)
	{
	}

	// Private classes

	private class BatchConfigurationModeListener implements ChangeListener
	{
		/**
		 * A change listener on a radio button fires for rollover, arming and pressing as well as
		 * selection. The loop therefore looks up the selected button each time, and the
		 * ButtonGroup ensures at most one mode is written.
		 */
		@Override
		public void stateChanged(ChangeEvent e)
		{
			// find the selected radio button:

			for (Map.Entry<BatchConfigurationMode, JRadioButton> entry : modeToRadioButton.entrySet()) {
				JRadioButton radioButton = entry.getValue();
				if (radioButton.isSelected()) {
					BatchConfigurationMode mode = entry.getKey();
					getModel().setConfigurationMode(mode);
				}
			}

			updateEnabledness();
		}
	}

	/**
	 * Wraps a workflow element for the primary input combo. Its equals and hashCode delegate to
	 * the element, so a new wrapper matches the listed one, and toString supplies the shown text.
	 */
	private static class InputElementItem
	{
		private final WorkflowElement inputElement;

		public InputElementItem(WorkflowElement inputElement)
		{
			this.inputElement = inputElement;
		}

		public WorkflowElement getInputElement()
		{
			return inputElement;
		}

		@Override
		public int hashCode()
		{
			return inputElement.hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof InputElementItem) {
				WorkflowElement thatInputElement = ((InputElementItem) obj).getInputElement();
				return inputElement.equals(thatInputElement);
			}
			return false;
		}

		@Override
		public String toString()
		{
			return inputElement.toString();
		}
	}

	/**
	 * Reads the selection from the cached combo rather than from the event. The combo can fire for
	 * both the deselect and the select of one change; since each call reads the current item, both
	 * calls write the same value.
	 */
	private class PrimaryWorkflowInputListener implements ItemListener
	{
		private final BatchUnitGraph.NodeCluster cluster;

		public PrimaryWorkflowInputListener(BatchUnitGraph.NodeCluster cluster)
		{
			this.cluster = cluster;
		}

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			JComboBox<InputElementItem> selector = clusterToPrimaryInputElementSelector.get(cluster.getKey());
			InputElementItem item = (InputElementItem) selector.getSelectedItem();

			BatchConfigurationStepModel model = getModel();
			if (item != null) {
				WorkflowElement inputElement = item.getInputElement();
				model.setPrimaryInputElement(cluster, inputElement);
			}
			else {
				model.clearPrimaryInputElement(cluster);
			}
		}
	}

	/**
	 * Answers from the cluster's input elements on every call and wraps each element on demand.
	 */
	private static class PrimaryWorkflowInputSelectorModel extends AbstractComboBoxModel<InputElementItem>
	{
		private static final long serialVersionUID = 1L;

		private final BatchUnitGraph.NodeCluster cluster;

		public PrimaryWorkflowInputSelectorModel(BatchUnitGraph.NodeCluster cluster)
		{
			this.cluster = cluster;
		}

		@Override
		public int getSize()
		{
			return cluster.getInputElements().size();
		}

		@Override
		public InputElementItem getElementAt(int index)
		{
			WorkflowElement inputElement = cluster.getInputElements().get(index);
			return new InputElementItem(inputElement);
		}
	}

	/**
	 * A label and combo pair for one selection key. The locked flag is fixed at construction, and
	 * a locked widget shows a lock icon whenever no warning or info is set.
	 */
	private class MetadataColumnSelectorWidget
	{
		private final JLabel label;
		private final JComboBox<String> comboBox;

		private final boolean locked;

		public MetadataColumnSelectorWidget(MetadataColumnSelectionKey selectionKey)
		{
			this.label = new JLabel(selectionKey.getDescription());
			this.comboBox = new JComboBox<>(new MetadataColumnSelectorModel(selectionKey));
			comboBox.addItemListener(new MetadataColumnListener(selectionKey));

			BatchConfigurationStepModel model = getModel();
			this.locked = model.isSelectionLocked(selectionKey);
			if (locked) markLocked();
		}

		public JLabel getLabel()
		{
			return label;
		}

		public JComboBox<String> getComboBox()
		{
			return comboBox;
		}

		/**
		 * Only the combo is disabled; the label stays active so its tooltip remains readable.
		 */
		public void setEnabled(boolean enabled)
		{
			comboBox.setEnabled(enabled);
		}

		public void setWarning(String msg)
		{
			label.setIcon(WARNING_ICON);
			label.setToolTipText(msg);
		}

		public void setInfo(String msg)
		{
			label.setIcon(INFO_ICON);
			label.setToolTipText(msg);
		}

		private void markLocked()
		{
			label.setIcon(LOCK_ICON);
		}

		/**
		 * Restores the lock icon for locked widgets instead of removing every icon.
		 */
		public void clearWarning()
		{
			if (locked) markLocked();
			else label.setIcon(null);

			label.setToolTipText(null);
		}
	}

	/**
	 * Pushes a user's column pick into the model and clears the selection when a placeholder or
	 * reason text is picked.
	 */
	private class MetadataColumnListener implements ItemListener
	{
		private final MetadataColumnSelectionKey selectionKey;

		public MetadataColumnListener(MetadataColumnSelectionKey selectionKey)
		{
			this.selectionKey = selectionKey;
		}

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			// The widget is found through the map, which is why it must be registered before any
			// selection is made on its combo.
			MetadataColumnSelectorWidget selector = metadataColumnToSelector.get(selectionKey);
			JComboBox<String> comboBox = selector.getComboBox();
			String selectedItem = (String) comboBox.getSelectedItem();

			BatchConfigurationStepModel model = getModel();
			if (!METADATA_COLUMN_NON_SELECTIONS.contains(selectedItem)) {
				model.setSelectedColumn(selectionKey, selectedItem);
			}
			else {
				model.clearSelectedColumn(selectionKey);
			}
		}
	}

	/**
	 * Computes its items from the step model on every getSize and getElementAt call, so it needs
	 * no change events to reflect new columns. For example, available columns ["Sample", "Lane"]
	 * give three items: "Select column...", "Sample", "Lane".
	 */
	private class MetadataColumnSelectorModel extends AbstractComboBoxModel<String>
	{
		private static final long serialVersionUID = 1L;

		private final MetadataColumnSelectionKey selectionKey;

		public MetadataColumnSelectorModel(MetadataColumnSelectionKey selectionKey)
		{
			this.selectionKey = selectionKey;
		}

		@Override
		public int getSize()
		{
			Collection<String> columns = getColumns();
			return columns.size();
		}

		@Override
		public String getElementAt(int index)
		{
			List<String> columns = getColumns();
			return columns.get(index);
		}

		private List<String> getColumns()
		{
			BatchConfigurationStepModel model = getModel();

			// A locked selection offers only the column already chosen, so the combo cannot be
			// used to change it.
			if (model.isSelectionLocked(selectionKey)) {
				String selectedColumn = model.getSelectedColumnOrFail(selectionKey);
				return Collections.singletonList(selectedColumn);
			}

			Collection<String> availableColumnsFor = model.getAvailableColumnsFor(selectionKey);
			// With no columns available, the single item is the text giving the reason, which the
			// listener treats as no selection.
			if (availableColumnsFor.isEmpty()) {
				BatchConfigurationStepModel.MetadataColumnsUnavailableReason reason = model.getNoAvailableColumnsReason(selectionKey);
				String reasonDescription = describeNoAvailableColumnsReason(reason);
				return Collections.singletonList(reasonDescription);
			}

			// One extra slot for the placeholder, which goes first so that index 0 never stands
			// for a real column.
			List<String> result = new ArrayList<>(availableColumnsFor.size() + 1);
			result.add(SELECT_METADATA_COLUMN);
			result.addAll(availableColumnsFor);
			return result;
		}

		/**
		 * Each reason maps to a string in METADATA_COLUMN_NON_SELECTIONS. NO_UNUSED_COLUMNS is
		 * shown as the nesting-level message. A reason not listed throws IllegalArgumentException,
		 * and a null reason makes the switch throw a NullPointerException.
		 */
		private String describeNoAvailableColumnsReason(BatchConfigurationStepModel.MetadataColumnsUnavailableReason reason)
		{
			switch (reason) {
				case TABLE_NOT_SELECTED:
					return SELECT_METADATA_TABLE;

				case TABLE_NOT_SELECTED_FOR_PRIMARY_INPUT:
					return SELECT_METADATA_TABLE_PRIMARY_INPUT;

				case NO_COMMON_COLUMNS:
					return NO_COMMON_COLUMNS;

				case NO_UNUSED_COLUMNS:
					return NOT_ENOUGH_COLUMNS;

				case FAILED_TO_GET_COLUMNS:
					return FAILED_TO_GET_COLUMNS;

				case FAILED_TO_GET_COLUMNS_FOR_PRIMARY:
					return FAILED_TO_GET_COLUMNS_FOR_PRIMARY;

				case UNEXPECTED_REASON:
					return UNEXPECTED;

				default:
					throw new IllegalArgumentException("Unexpected unavailable-reason " + reason);
			}
		}
	}
}
