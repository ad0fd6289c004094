/*
 * Builds configuration step models for every element of an editable workflow, groups them into one
 * entry per element, and shows only the entries whose element passes the current filter. Element
 * order is the workflow's ordered elements, then the workflow inputs, then the workflow outputs. A
 * normal populate makes doPopulate rebuild both the models and the entries. When filter() sets
 * applyingFilter, only the existing entries in allEntries are filtered again. applyConfiguration
 * and resetConfiguration change the models and then call rebuildList, which finishes the builder
 * with populate suppressed and then populates once. Whether the list is empty is published as a
 * "listEmpty" property change.
 */
package com.zalvevio.progene.workflow.editor.configurationEditor;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.gui.components.list.StyledList;
import com.zalvevio.api.clc.workflow.util.WorkflowElementOrdering;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.DefaultConfigurationListener;
import com.zalvevio.progene.workflow.editor.DefaultEditableWorkflowManager;
import com.zalvevio.progene.workflow.manager.configure.AbstractWorkflowConfigurationWidgetContainer;
import com.zalvevio.progene.workflow.manager.configure.ConfigurationViewBuilder;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationBuilderImpl;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationStepModel;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidations;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Special list to show the configurations of one Workflow.
 * 
 * 
 */
final class WorkflowConfigurationEditorList extends
		StyledList {

	private static final String LIST_EMPTY_PROPERTY = "listEmpty";
	private static final long serialVersionUID = 1L;
	private final WorkbenchManager manager;
	private final EditableWorkflow workflow;
	/**
	 * Null until the first populate runs buildModels; applyConfiguration and resetConfiguration
	 * iterate it, so they depend on an earlier populate.
	 */
	private List<WorkflowConfigurationStepModel> models;
	/**
	 * Holds every built entry whatever the filter says, so changing the filter only reselects from
	 * these and never rebuilds the models.
	 */
	private List<WorkflowConfigurationEditorListEntry> allEntries = List.of();
	private ConfigurationViewBuilder configurationBuilder;
	/**
	 * Kept trimmed and lowercased by filter(); when it is empty, every configurable element
	 * passes.
	 */
	private String filterText = "";
	private final JPanel noConfigurationRequired;
	private final JPanel noConfigurationMatches;
	/**
	 * Set when the user clicks an element's view and used by selectCurrent to restore that
	 * selection after a reload.
	 */
	private String currentElementId = null;
	/**
	 * Holds entries.isEmpty() as it was just before super.populate, and is used as the old value
	 * of the listEmpty property change.
	 */
	private boolean empty = true;
	/**
	 * Set only while filter() is calling populate; doPopulate reads it both before and inside its
	 * block run on the event dispatch thread.
	 */
	private volatile boolean applyingFilter = false;
	private boolean buildingConfig = false;

	WorkflowConfigurationEditorList(EditableWorkflow workflow,
			WorkbenchManager manager) {
		super();
		this.workflow = workflow;
		this.manager = manager;
		baseColor = hoverColor;
		this.noConfigurationRequired = createPlaceholderComponent("No configuration required");
		this.noConfigurationMatches = createPlaceholderComponent("No matches found");
		// The list starts with the "No configuration required" placeholder; populateEntries
		// switches to "No matches found" when a non-empty filter hides every entry.
		setEmptyComponent(noConfigurationRequired);
		setLoadingComponent(createPlaceholderComponent("Loading configurations"));
	}

    /**
     * @{inheritDoc}
     */
    @Override
    public Color getSelectedColor() {
        return getBaseColor();
    }

	
	/**
	 * Apply the currently configuration to the workflow elements.
	 */
	void applyConfiguration() {
		// Each model receives an equal share of the progress, 1/n of the total; with 4 models each
		// share is 0.25. The first commit that returns false stops the loop, so later models are
		// not committed. If models is empty the division gives Infinity, but the loop never runs.
		Activity activity = new ProgressMeasurer();
		BusyDialog.showBusyMessageWithProgress("Validating...",
				manager.getCurrentMainFrame(), activity, new Runnable() {
					public void run() {
						double childActivityFraction = (1d / (models.size()));
						for (final WorkflowConfigurationStepModel model : models) {
							Activity childActivity = activity
									.getChildActivity(childActivityFraction);
							if (!model.getView().commit(manager, childActivity, false)) {
								return;
							}
							childActivity.setProgress(1d);
						}
					}
				});
		// Called after the dialog call whatever the commit results were.
		rebuildList();
	}


	private void rebuildList() {
		// Runs on the event dispatch thread. buildingConfig makes any populate triggered during
		// finish() return at once, and the finally clears the flag even if finish() throws. In
		// that case the exception propagates and populate is not reached.
		Edt.execute(() -> {
			buildingConfig = true;
			try {
				configurationBuilder.finish();
			} finally {
				buildingConfig = false;
			}
			populate();
		});
	}


	/**
	 * Resets the configuration of all elements passing the filter to CLC
	 * standard settings.
	 */
	void resetConfiguration() {
		for (final WorkflowConfigurationStepModel each : models) {
			// Elements that are not editable or cannot be configured never pass the filter, so
			// they are never restored, even when the filter is empty.
			if (each.canRestore() && passesFilter(each.getElement())) {
				each.restoreToFactory();
			}
		}
		rebuildList();
	}

	/**
	 * Gets the ordered elements of the edited workflow.
	 * 
	 * @return the ordered workflow elements
	 */
	private List<EditableWorkflowElement> orderedElements() {
		return new WorkflowElementOrdering().orderElements(workflow);
	}

	private DefaultConfigurationListener createConfigurationListener() {
		return new DefaultConfigurationListener(workflow,
				manager, new DefaultEditableWorkflowManager(workflow, List.of(), null,
					manager));
	}

	@Override
	public void populate() {
		// Skipped while rebuildList is finishing the builder; rebuildList calls populate itself
		// afterwards.
		if (buildingConfig)
			return;
		empty = entries.isEmpty();
		super.populate();
	}


	protected void doPopulate() throws Exception {
		// Outside a filter pass, the models are rebuilt from the workflow every time. This model
		// building runs outside the block that runOnEdtAndWait hands to the event dispatch thread,
		// while the UI work runs inside it.
		if (!applyingFilter) {
			// Initializing. Build all models
			buildModels();
		}
		runOnEdtAndWait(() -> {
			if (!applyingFilter) {
				// Initializing. Build view/entries
				buildEntries();
			}
			populateEntries();
		});
	}

	/**
	 * Build the view/entries that will be displayed in the list.
	 */
	private void buildEntries() {
		List<WorkflowConfigurationEditorListEntry> entries = new ArrayList<>();
		List<JComponent> elementComponents = CreateList.of();
		WorkflowElement element = null;
		MouseListener mouseListener = null;

		// Consecutive models that share an element are collected into one entry. The pending group
		// is flushed when the element changes, and the last group after the loop. For example,
		// models A1, A2, B1 give entry A with two components and entry B with one.
		for (AlgoWizardStepModel each : models) {
			WorkflowConfigurationStepModel model = (WorkflowConfigurationStepModel) each;
			if (element != null && !element.equals(model.getElement())) {
				entries.add(new WorkflowConfigurationEditorListEntry(this,
						element, elementComponents));
				elementComponents = CreateList.of();
			}
			element = model.getElement();
			final String id = element.getUniqueId();
			AbstractWorkflowConfigurationWidgetContainer view = model
					.getView();
			// Each view records its element's id on mouse click or release so that selectCurrent
			// can find the element again.
			mouseListener = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					currentElementId = id;
					super.mouseClicked(e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					currentElementId = id;
					super.mouseReleased(e);
				}
			};
			view.addMouseListener(mouseListener);
			elementComponents.add(view.getUI());
			view.updateUI();
		}
		if (element != null) {
			entries.add(new WorkflowConfigurationEditorListEntry(this, element,
					elementComponents));
		}
		allEntries = entries;
	}

	/**
	 * Puts the entries in the list.
	 */
	void populateEntries() {
		// Entries are always chosen from allEntries. The property change reports the emptiness
		// captured in populate against the current state; java.beans fires nothing when the old
		// and new values are equal.
		List<WorkflowConfigurationEditorListEntry> filteredEntries = allEntries
				.stream().filter(entry -> passesFilter(entry.getElement()))
				.toList();
		if (filteredEntries.isEmpty()) {
			if (!"".equals(filterText)) {
				setEmptyComponent(noConfigurationMatches);
			} else {
				setEmptyComponent(noConfigurationRequired);
			}
		} else {
			filteredEntries.forEach(this::addEntry);
		}
		firePropertyChange(LIST_EMPTY_PROPERTY, empty, entries.isEmpty());
	}

	/**
	 * Build the configuration models.
	 */
	private void buildModels() {
		// The builder is configured for the CREATOR role and EDIT mode, with the workflow's
		// connections, configuration validation and a listener that is called when it finishes.
		List<EditableWorkflowElement> elements = CreateList
				.from(orderedElements());
		elements.addAll(workflow.getWorkflowInputs());
		elements.addAll(workflow.getWorkflowOutputs());
		WorkflowConfigurationBuilderImpl builder = (WorkflowConfigurationBuilderImpl)WorkflowConfigurationBuilderImpl
				.createFor(elements, manager, WorkflowRole.CREATOR)
				.whenFinished(createConfigurationListener())
				.connections(workflow.getWorkflowConnections())
				.configurationMode(WorkflowConfigurationMode.EDIT)
				.validateWith(WorkflowConfigurationValidations
						.newConfigurationValidation());
		configurationBuilder = new ConfigurationViewBuilder(
				builder);
		models = CreateList.of();
		// Force creation of all steps
		for (EditableWorkflowElement each : elements) {
			models.addAll(
					configurationBuilder.build(each, null));
		}
	}

	/**
	 * Tells if the element in the entry passes the filter.
	 * 
	 * @param element
	 *            the element to check.
	 * @return <code>true</code> if the element contains the filter name (or the
	 *         filter name is empty);
	 */
	private boolean passesFilter(WorkflowElement element) {
		if (!(element instanceof EditableWorkflowElement)) {
			return false;
		}
		if (!((EditableWorkflowElement) element).canBeConfigured()) {
			return false; // Some elements cannot be configured
		}
		// The match is case-insensitive because filterText is already lowercased. A filter of "
		// Trim " becomes "trim" and matches an element named "Trim Reads" or one whose algorithm
		// name contains "trim".
		return Null.isEmpty(filterText)
				|| element.getName().toLowerCase().contains(filterText)
				|| (element instanceof AlgoWorkflowElement && ((AlgoWorkflowElement) element)
						.getAlgoName().toLowerCase().contains(filterText));
	}


	/**
	 * Creates a component to tell the user the list is empty.
	 * 
	 * @param title
	 *            the title to put on the component
	 * @return the component
	 */
	private JPanel createPlaceholderComponent(String title) {
		JPanel emptyPanel = new JPanel(new GridBagLayout());
		emptyPanel.setOpaque(false);
		// The bold title sits in row 0, and row 1 holds an empty 11-point description label.
		GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0);

		final JLabel headline = new JLabel(title, SwingConstants.CENTER);
		headline.setOpaque(false);
		headline.setFont(headline.getFont().deriveFont(Font.BOLD));
		emptyPanel.add(headline, c);

		c.gridy = 1;

		JLabel descr = new JLabel("", SwingConstants.CENTER);
		descr.setOpaque(false);
		descr.setFont(descr.getFont().deriveFont(11f));
		emptyPanel.add(descr, c);

		return emptyPanel;
	}

	/**
	 * Filter all entries according to the provided text.
	 * 
	 * @param text
	 *            the text to use for filter
	 */
	void filter(String text) {
		if (text == null)
			return;
		// applyingFilter is set around populate so that doPopulate reuses the entries already
		// built instead of rebuilding models.
		filterText = text.trim().toLowerCase();
		applyingFilter = true;
		try {
			populate();
		} finally {
			applyingFilter = false;
		}
	}


	/**
	 * Retrieves the id of the element currently selected
	 * 
	 * @return the element id
	 */
	String getCurrentElementId() {
		return currentElementId;
	}

	/**
	 * Select the given entry, if the entry exists.
	 * 
	 * @param entryId
	 *            the entry to select.
	 */
	void selectEntry(String entryId) {
		// Nothing happens when the id is not among the entries now listed, for example when the
		// filter hides that element; currentElementId then stays unchanged.
		if (entryId != null && entries.containsKey(entryId)) {
			select(entryId);
			this.currentElementId = entryId;
		}
	}

	public void addPropertyListenerElements(List<JComponent> enablableElements) {
		for (JComponent jComponent : enablableElements) {
			// The initial enabled state follows the current entries, and the listener below keeps
			// it in step with every later listEmpty change.
			jComponent.setEnabled(!entries.isEmpty());
		}
		addPropertyChangeListener(LIST_EMPTY_PROPERTY,
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						boolean empty = ((Boolean) evt.getNewValue())
								.booleanValue();
						for (JComponent jComponent : enablableElements) {
							jComponent.setEnabled(!empty);
						}
					}
				});
	}
}
