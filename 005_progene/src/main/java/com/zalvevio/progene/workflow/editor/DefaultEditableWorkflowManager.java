/*
 * Edits one editable workflow graph for the editor: it adds and removes elements, inputs, outputs,
 * groups and connections, configures elements through wizard dialogs, lets the user pick tools
 * from a dialog built on the action trees, and builds snippets. Most changes run inside an undo
 * block on the shared workflow and add a HistoryEntry naming what changed. Elements taken from
 * another workflow are rebuilt through WorkflowFactory, with their parameters, roles and parameter
 * names merged from the source by copyParams. Their connections are then rebuilt by matching
 * unique ids against the rebuilt elements. Adding or removing parameter connections also rewrites
 * the targets' parameter roles and values.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBeanImpl;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.MapOfSets;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.PredicateTools;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowLockingFacade;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.clc.workflows.BaseInstalledWorkflow;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObjectListener;
import com.zalvevio.api.free.datatypes.ClcUndoableEdit;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.dialog.TextObservable;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowInstallation;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationBuilder;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListener;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMemorizer;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.plugins.workflow.AbstractWorkflowElement;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.editor.ElementState;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilter;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterFactory;
import com.zalvevio.progene.workflow.editor.graph.DefaultWorkflowGraphMarkable;
import com.zalvevio.progene.workflow.editor.graph.WorkflowAddElementHelper;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphComponentFacade;
import com.zalvevio.progene.workflow.editor.graph.WorkflowStructureCollector;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;
import com.zalvevio.progene.workflow.manager.WorkflowPreview;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidations;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Instance state is the edited workflow, the action trees shared by the filter methods and the
 * tool dialog, the element factory, the workbench manager and the last non-empty tool selection.
 * Only that last field changes after construction.
 */
public final class DefaultEditableWorkflowManager implements EditableWorkflowManager {

	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, "DefaultEditableWorkflowManager");

	/**
	 * configure writes this bean into every ClcUrlBean-typed parameter that an incoming parameter
	 * connection feeds, and keeps it there only while the configuration runs. Afterwards configure
	 * rebuilds the same parameters with a null bean.
	 */
	private static final ClcUrlBeanImpl CONNECTED_PARAMETER_BEAN = new ClcUrlBeanImpl("dummy", "clc://dummy");
	
	private final EditableWorkflow workflow;
	/**
	 * Every filter added or removed through this manager is applied to each tree in this list, and
	 * the tool dialog opener prepares each of them before building the dialog.
	 */
	private final List<NameAndTree> actionTrees;
	private final DefaultEditableWorkflowElementFactory workflowElementFactory;
	private final WorkbenchManager manager;
	/**
	 * Holds the last non-empty selection returned by the tool dialog and is handed to the next
	 * dialog. It starts as an empty list, and a cancelled or empty selection leaves it unchanged.
	 */
	private Collection<ClcPlugin> previousSelected = CreateList.of();

	/**
	 * These defaults feed the overloads that take no flag. SUPPORT_MIGRATING_DEFAULT feeds the
	 * public addActions, PRESERVE_VERSION_DEFAULT the one-argument element builders, and
	 * INCLUDE_CONNECTIONS_WITH_DANGLING_CHANNELS_DEFAULT the two-argument connection builder and
	 * the nested-workflow source path. With all three false, invalid elements are skipped and
	 * unresolved handlers stay null.
	 */
	public static final boolean SUPPORT_MIGRATING_DEFAULT = false;
	private static final boolean PRESERVE_VERSION_DEFAULT = false;
	private static final boolean INCLUDE_CONNECTIONS_WITH_DANGLING_CHANNELS_DEFAULT = false;

	/**
	 * Keeps the given references as they are. The action tree list is read again each time a
	 * filter method or the dialog opener runs.
	 */
	public DefaultEditableWorkflowManager(EditableWorkflow workflow, List<NameAndTree> actionTrees,
			DefaultEditableWorkflowElementFactory workflowElementFactory, WorkbenchManager manager) {
		this.workflow = workflow;
		this.actionTrees = actionTrees;
		this.workflowElementFactory = workflowElementFactory;
		this.manager = manager;
	}

	@Override
	public void createSnippet(WorkflowStructureCollector workflowStructureCollector) {
		final JPanel mainPanel = new JPanel(new BorderLayout());
		
		WorkflowGraphComponentFacade facade = new WorkflowGraphComponentFacade();
		// The component is built before the dialog opens, so the preview shows exactly what would
		// be serialized when the user confirms.
		final EditableWorkflow component = createWorkflowComponent(workflowStructureCollector);
		DefaultWorkflowGraphMarkable simpleView = facade.createSimpleWorkflowView(component);
		// If the graph facade returns no view for the component, an empty preview fills the centre
		// instead.
		if (simpleView != null) {
			mainPanel.add(simpleView.getGraphComponent(), BorderLayout.CENTER);
		} else {
			mainPanel.add(WorkflowPreview.showEmptyPreview(), BorderLayout.CENTER);
		}
		
		// This one constraints object is mutated and reused for every cell. Row 0 holds the label
		// and a name field spanning two columns, row 1 holds the label and two radio buttons, and
		// row 2 holds glue.
		GridBagConstraints left = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0);
		
		JPanel configurationPanel = new JPanel(new GridBagLayout());
		final JTextField nameField = new JTextField();
		nameField.setPreferredSize(new Dimension(200, nameField.getPreferredSize().height));

		configurationPanel.add(new JLabel("Name: "), left);
		left.gridx++;
		left.gridwidth = 2;
		configurationPanel.add(nameField, left);
		
		// gridwidth must go back to 1 here, or every later cell would still span two columns
		// because the constraints object is shared.
		left.gridwidth = 1;
		left.gridx = 0;
		left.gridy++;
		configurationPanel.add(new JLabel("Include configuration: "), left);
		left.gridx++;
		ButtonGroup buttonGroup = new ButtonGroup();
		JRadioButton yesParameters = new JRadioButton("yes", true);
		buttonGroup.add(yesParameters);
		JRadioButton noParameters = new JRadioButton ("no");
		buttonGroup.add(noParameters);
		configurationPanel.add(yesParameters, left);
		left.gridx++;
		configurationPanel.add(noParameters, left);
		
		left.gridy++;
		left.gridx = 0;
		// Only the glue row gets weights, so it takes all spare space and keeps the fields packed
		// at the top left.
		left.weightx = 1.0;
		left.weighty = 1.0;
		configurationPanel.add(Box.createGlue(), left);
		
		
		ClcWizardStepLayout panelLayout = new ClcWizardStepLayout();
		panelLayout.addComponentGroup("Snippet", configurationPanel, 1);
		mainPanel.add(panelLayout, BorderLayout.WEST);
		// The anonymous subclass reaches super.confirmPressed only after a successful name check.
		// For a rejected name the method returns without it, and the dialog stays open for another
		// try.
		final ClcDialog dialog = new ClcDialog(manager.getCurrentMainFrame(), "OK", "Cancel", null) {
			
			private static final long serialVersionUID = -1077501939963470230L;

			@Override
			protected void confirmPressed() {
				
				// The name is trimmed, so the name check and the stored name never carry leading
				// or trailing blanks.
				String theName = nameField.getText().trim();
				
				// The check runs against an empty group list with the label "snippet". A null
				// result is treated like a false one and rejects the name.
				ExplainedBoolean newName = WorkflowGraphTool.checkNewName(theName, mainPanel, CreateList.<EditableWorkflowGroup>of(), "snippet", null, null);
				
				if (newName != null && newName.getValue()) {
					// The rename sits in a no-undo block, so naming the snippet component adds
					// nothing to its undo history.
					component.startNoUndoBlock();
					component.setName(theName);
					component.endNoUndoBlock();
					// The cast requires the workbench's workflow manager to be a
					// WorkbenchWorkflowManager; any other type throws ClassCastException at
					// confirm time.
					WorkbenchWorkflowManager workflowManager = (WorkbenchWorkflowManager) manager.getWorkflowManager();
					BaseWorkflow installSnippet = new BaseWorkflow(new WorkflowSerializer().serialize(component));
					WorkflowInstallation snippet = workflowManager.installSnippet(new BaseInstalledWorkflow(installSnippet, CreateList.<String>of()));
					// A duplicate only shows its errors. super.confirmPressed below still runs, so
					// the dialog closes even when the install reports a duplicate.
					if (snippet.isDuplicate()) {
						ClcMessages.showError(manager.getCurrentMainFrame(), "Duplicate", IterableTools.toString(snippet.errors(), ", "));
					}
					super.confirmPressed();
				}
			}
		};
		
		dialog.setTitle("Creating a new snippet");
		dialog.setComponent(mainPanel);
		Dimension prefSize = mainPanel.getPreferredSize();
		// The width is the preferred width plus 150, capped at 1024, and the height is the
		// preferred height plus 200, capped at 768; adding 0.5 before the int cast rounds. For
		// example, 700 by 500 gives 850 by 700, and 950 by 600 gives 1024 by 768.
		dialog.setPreferredSize(new Dimension((int)(Math.min(prefSize.getWidth() + 150, 1024) + 0.5), (int) (Math.min(prefSize.getHeight() + 200, 768) + 0.5)));
		dialog.pack();
		dialog.setModal(true);
		dialog.setLocationRelativeTo(manager.getCurrentMainFrame());
		dialog.setVisible(true);
	}

	/**
	 * Builds elements, inputs and outputs before any connection, because createWorkflowConnections
	 * resolves both ends by unique id within the combined list. A connection whose end was skipped
	 * as invalid is dropped.
	 */
	private EditableWorkflow createWorkflowComponent(WorkflowStructureCollector workflowStructureCollector) {
		EditableWorkflow component = WorkflowFactory.getInstance().createWorkflow();
		Collection<EditableWorkflowElement> all = CreateList.of();
		Collection<EditableWorkflowElement> elements = createWorkflowElements(workflowStructureCollector.getElements());
		all.addAll(elements);
		Collection<EditableWorkflowElement> inputs = createWorkflowInputs(workflowStructureCollector.getInputs());
		all.addAll(inputs);
		Collection<EditableWorkflowElement> outputs = createWorkflowOutputs(workflowStructureCollector.getOutputs());
		all.addAll(outputs);
		Collection<EditableWorkflowConnection> connections = createWorkflowConnections(workflowStructureCollector.getConnections(), all);
		// Filling the new component happens in a no-undo block, so the snippet starts with no undo
		// steps.
		component.startNoUndoBlock();
		component.addElements(elements);
		component.addWorkflowInputs(inputs);
		component.addWorkflowOutputs(outputs);
		component.addConnections(connections);
		// A fresh random id gives the snippet its own identity, separate from the workflow it was
		// taken from.
		component.setUniqueId(UUID.randomUUID().toString());
		component.endNoUndoBlock();
		return component;
	}

	/**
	 * The one- and two-argument builders for elements, inputs and outputs all end in the
	 * three-argument createWorkflowElements. Only inputs pass onlyKnownParameters false, so source
	 * parameters that a freshly created input lacks are still carried over.
	 */
	private Collection<EditableWorkflowElement> createWorkflowElements(Collection<? extends WorkflowElement> base) {
		return createWorkflowElements(base, PRESERVE_VERSION_DEFAULT);
	}

	private Collection<EditableWorkflowElement> createWorkflowElements(Collection<? extends WorkflowElement> base, boolean preserveVersion) {
		return createWorkflowElements(base, true, preserveVersion);
	}

	private Collection<EditableWorkflowElement> createWorkflowInputs(Collection<? extends WorkflowElement> base) {
		return createWorkflowInputs(base, PRESERVE_VERSION_DEFAULT);
	}

	private Collection<EditableWorkflowElement> createWorkflowInputs(Collection<? extends WorkflowElement> base, boolean preserveVersion) {
		return createWorkflowElements(base, false, preserveVersion);
	}

	private Collection<EditableWorkflowElement> createWorkflowOutputs(Collection<? extends WorkflowElement> base) {
		return createWorkflowOutputs(base, PRESERVE_VERSION_DEFAULT);
	}

	private Collection<EditableWorkflowElement> createWorkflowOutputs(Collection<? extends WorkflowElement> base, boolean preserveVersion) {
		return createWorkflowElements(base, true, preserveVersion);
	}

	/**
	 * For each source element, creates a new element from its class key and name, adopts it into
	 * the workbench and checks validity. It then merges internal parameters, roles and parameter
	 * names from the source into it. Elements that fail the check are logged and left out of the
	 * result, which can therefore be shorter than the input.
	 */
	private Collection<EditableWorkflowElement> createWorkflowElements(Collection<? extends WorkflowElement> base, boolean onlyKnownParameters, boolean preserveVersion) {
		Collection<EditableWorkflowElement> newElements = CreateList.of();
		for (WorkflowElement source : base) {
			EditableWorkflowElement element = WorkflowFactory.getInstance().createWorkflowElement(source.getClassKey(), source.getName());
			if (preserveVersion) {
				// The source version is set before adoption and before the validity state is read
				// below. Without preserveVersion the element keeps whatever version the factory
				// gave it.
				element.setVersionNoEdit(source.getVersion());
			}
			WorkflowWorkbenchTool.adoptWorkflowElement(element, manager);
			// An element whose only problem is WRONG_VERSION is still accepted, but only when
			// preserveVersion asked for the source version to be kept.
			boolean allowableInvalidVersion = preserveVersion && ElementState.WRONG_VERSION == element.getValidState();
			boolean elementValid = element.isValid() || allowableInvalidVersion;
			if(!elementValid) {
				LOGGER.info("Creating: skipping invalid workflow element " + element.getName() + ": " + element.getValidState());
				continue;
			}
			// Parameters come from both sides: the new element's own internal parameters are the
			// base, and the source's are merged over them.
			WorkflowElementBeanParameterInternal newElementParam = WorkflowElementBeanParameterInternal.getFrom(element);	
			Map<String,Parameter<?>> targetElementInternal = newElementParam.getInternalAlgoParameters();
			WorkflowElementBeanParameterInternal sourceElementParam = WorkflowElementBeanParameterInternal.getFrom(source);
			Map<String, Parameter<?>> sourceElementInternal = sourceElementParam.getInternalAlgoParameters();

			// Only this merge logs differences, at trace level. The role and name merges below are
			// silent.
			Map<String, Parameter<?>> newElementInternal = copyParams(targetElementInternal, sourceElementInternal, onlyKnownParameters, true);
			element.setParameters(WorkflowElementBeanParameterInternal.createFrom(newElementInternal));

			Map<String,WorkflowRole> targetRoles;
			// For an element kept despite WRONG_VERSION, the IgnoreIsValid getters supply the
			// target maps for roles and names.
			if(allowableInvalidVersion)
				targetRoles = element.getParametersByRoleIgnoreIsValid();
			else
				targetRoles = element.getParametersByRole();
			Map<String,WorkflowRole> sourceRoles = source.getParametersByRole();
			Map<String, WorkflowRole> newRoles = copyParams(targetRoles, sourceRoles, onlyKnownParameters, false);
			element.setParametersByRole(newRoles);

			Map<String,String> targetParameterNames;
			if(allowableInvalidVersion)
				targetParameterNames = element.getParameterNamesIgnoreIsValid();
			else
				targetParameterNames = element.getParameterNames();
			Map<String,String> sourceParameterNames = source.getParameterNames();
			Map<String, String> newParameterNames = copyParams(targetParameterNames, sourceParameterNames, onlyKnownParameters, false);
			element.setParameterNames(newParameterNames);

			// The execution number is copied from the source after all parameter maps are set.
			element.setExecutionNumber(WorkflowWorkbenchTool.getExecutionNumber(source));
			newElements.add(element);
		}
		return newElements;
	}

	/**
	 * Returns a new map with the target's entries, overwritten by the source's. With
	 * onlyKnownParameters set, source keys that the target lacks are skipped. For example, target
	 * {a=1, b=2} and source {b=9, c=7} give {a=1, b=9} when onlyKnownParameters is set and {a=1,
	 * b=9, c=7} when it is not. Neither input map is changed.
	 */
	private static <T> Map<String, T> copyParams(Map<String, T> inTarget, Map<String, T> inSource, boolean onlyKnownParameters, boolean logDiffs) {
		Map<String, T> result = new HashMap<>();
		result.putAll(inTarget);
		// The containsAll test spares the per-key loop when every target key also appears in the
		// source. Otherwise each target-only key, such as a above, is logged as new.
		if (logDiffs && !inSource.keySet().containsAll(inTarget.keySet())) {
			for (String targetKey : inTarget.keySet()) {
				if (!inSource.containsKey(targetKey)) {
					LOGGER.trace("Adding new parameter " + targetKey + " that was not in the original");
				}
			}
		}
		for (Map.Entry<String, T> entry : inSource.entrySet()) {
			String sourceKey = entry.getKey();
			// A skipped key is logged only when logDiffs is set. When onlyKnownParameters is
			// false, source-only keys such as c fall through to the put.
			if (!inTarget.containsKey(sourceKey) && onlyKnownParameters) {
				if (logDiffs) {
					LOGGER.trace("Skipping parameter " + sourceKey + " that is currently not available in tool");
				}
				continue;
			}
			result.put(sourceKey, entry.getValue());
		}
		return result;
	}

	@Override
	public void setConnectionOrder(final EditableWorkflowConnection connection, final int rank) {
		final int oldRank = connection.getPriority();
		workflow.postEdit(new ClcUndoableEdit(workflow) {
			
			private static final long serialVersionUID = 1L;

			@Override
			protected void performUndo() throws CannotUndoException {
				setConnectionOrder(connection, oldRank); 
			}
			
			@Override
			protected void performRedo() throws CannotRedoException {
				setConnectionOrder(connection, rank);
			}
		});
		// The priority is set after the edit is posted. The change event then reports the
		// connection with its new value.
		connection.setPriority(rank);
		workflow.fireEvent(WorkflowChangeEvent.connectionChanged(workflow, CreateList.of(connection), WorkflowChangeEvent.ChangeType.CONNECTION_PRIORITY));
		workflow.setDirty(true);
	}

	@Override
	public void addActionFilter(WorkflowActionFilter actionFilter) {
		for (NameAndTree nameAndTree : actionTrees) {
			nameAndTree.tree.addActionFilter(actionFilter);
		}
	}

	@Override
	public void removeActionFilter(WorkflowActionFilter actionFilter) {
		for (NameAndTree nameAndTree : actionTrees) {
			nameAndTree.tree.removeActionFilter(actionFilter);
		}
	}

	@Override
	public void configure(EditableWorkflowElement workflowElement) {
		boolean allowsLocking = WorkflowLockingFacade.getInstance().allowsLocking(workflowElement.getClassKey());
		Collection<EditableWorkflowConnection> sourceConnections = WorkflowTool.findConnectionForTarget(workflow, workflowElement);
		// These are the connections whose target is this element. Only their PARAMETER-type input
		// handlers affect anything, through getAffectedKeys.
		changeParametersDueToConnections(sourceConnections, CONNECTED_PARAMETER_BEAN);
		// The wizard is given every connection in the workflow, not just this element's, and its
		// first step comes unchanged from SELF.
		if (allowsLocking) {
			WorkflowConfigurationBuilder builder = getDefaultBuilder(CreateList.of(workflowElement), SELF, new DefaultConfigurationListener(workflow, manager, this), workflow.getWorkflowConnections());
			showConfigurationDialog(CreateList.of(workflowElement), "Configure "+workflowElement.getName(), builder);
		} else {
			onlyConfigure(workflowElement);
		}
		// This reset runs once the dialog call returns. If an exception escapes from configuring,
		// it is skipped and the bean stays in place.
		changeParametersDueToConnections(sourceConnections, null);
	}

	/**
	 * Uses the element's own configure dialog. A null result, or one equal to the current
	 * parameters, leaves the workflow untouched, so no empty undo step is created.
	 */
	private void onlyConfigure(EditableWorkflowElement workflowElement) {
		WorkflowElementBeanParameterInternal configure = workflowElement.configure();
		WorkflowElementBeanParameterInternal old = WorkflowElementBeanParameterInternal.getFrom(workflowElement);
		if (configure != null && !configure.equals(old)) {
			workflow.startUndoBlock("configuring element " + workflowElement.getName());
			configureElement(workflowElement, configure, old);
			workflow.endUndoBlock();
		}
	}

	@Override
	public void configureElement(EditableWorkflowElement workflowElement, WorkflowElementBeanParameterInternal newParameters, WorkflowElementBeanParameterInternal oldParameters) {
		if (WorkflowBaseTool.isInputAction(workflowElement)) {
			changeInputElementName(workflowElement, newParameters);
		}
		workflowElement.setParameters(newParameters);
		HistoryEntry entry = new HistoryEntry("Configured "+workflowElement.getName(), manager);
		boolean hasContents = WorkflowHistoryTool.enrichConfigurationHistory(entry, oldParameters, newParameters);
		if (hasContents) {
			workflow.addHistory(entry);
		}
	}

	/**
	 * Renames an input only when its list of input URLs changed and its current name starts with
	 * one of the two input template names, so a name the user chose is kept. For more than three
	 * URLs the name shows a count, such as the template name followed by (5 elements). For up to
	 * three it lists them, such as (a, b) for URLs named a and b.
	 */
	private static void changeInputElementName(EditableWorkflowElement workflowElement, WorkflowElementBeanParameterInternal newParameters) {
		List<ClcUrlBean> newValues = new InputWorkflowElementInterpreter(WorkflowBaseTool.toAlgoParameters(newParameters)).inputKey.getAll();
		List<ClcUrlBean> oldValues = new InputWorkflowElementInterpreter(WorkflowBaseTool.toAlgoParameters(workflowElement)).inputKey.getAll();
		String name = workflowElement.getName();
		// The rename always uses INPUT_TEMPLATE_PLUGIN's name, even when the current name starts
		// with the configured template's name.
		if (!Null.equals(newValues, oldValues) && startsWithInputDefaultName(name)) {
			String inName = WorkflowBaseTool.INPUT_TEMPLATE_PLUGIN.getName();
			if (newValues.size() > 3) {
				workflowElement.setName(inName+" (" + newValues.size() + " elements)");
			} else {
				workflowElement.setName(inName+ " (" + urlsAsName(newValues) + ")");
			}
		}
	}

	/**
	 * An automatic name such as the template name followed by (a, b) still matches this prefix
	 * test, so later changes to the input list rename the element again.
	 */
	private static boolean startsWithInputDefaultName(String name) {
		return name.startsWith(WorkflowBaseTool.INPUT_TEMPLATE_PLUGIN.getName()) || name.startsWith(WorkflowBaseTool.CONFIGURED_INPUT_TEMPLATE_PLUGIN.getName());
	}

	/**
	 * Joins the getName values of the beans with ", ".
	 */
	private static String urlsAsName(List<ClcUrlBean> all) {
		return IterableTools.toString(all, ", ", new Mapper<ClcUrlBean, String>() {
			@Override
			public String getMappingOf(ClcUrlBean object) {
				return object.getName();
			}
		});
	}

	@Override
	public void configureGroup(final EditableWorkflowGroup group, final List<EditableWorkflowGroup> sameGroups) {
		DefaultConfigurationListener listener = new DefaultConfigurationListener(workflow, manager, this);
		WorkflowConfigurationBuilder.FirstStepProvider provider = SELF;
		if (sameGroups.size() > 0) {
			provider = new WorkflowConfigurationBuilder.FirstStepProvider() {
				@Override
				public ClcWizardStepModel buildFirstStep(ClcWizardStepModel step) {
					return new GroupStepModel(step, sameGroups, listener);
				}
			};
		}
		showConfiguration(group.getElements(), provider, listener, "Configure " + group.getName());
	}

	private void showConfiguration(List<EditableWorkflowElement> elements, WorkflowConfigurationBuilder.FirstStepProvider provider, DefaultConfigurationListener listener, String name) {
		WorkflowConfigurationBuilder builder = getDefaultBuilder(elements, provider, listener, workflow.getWorkflowConnections());
		showConfigurationDialog(elements, name, builder);
	}

	/**
	 * When the builder has no steps, an information message lists the elements instead of opening
	 * an empty wizard, and the finish listener never runs.
	 */
	private void showConfigurationDialog(Collection<EditableWorkflowElement> elements, String title, WorkflowConfigurationBuilder builder) {

		if (builder.getNumberOfSteps() == 0) {
			noConfigurableElements(elements);
			return;
		}

		builder.finishAndShowDialog(title);
	}

	/**
	 * Every configuration wizard here is built the same way: CREATOR role, EDIT mode, the
	 * new-configuration validations, no memorizer, the given listener run on finish and the given
	 * first-step provider. The connections are all of the workflow's for element and group
	 * configuration, and only the new one for a pre-configured input.
	 */
	private WorkflowConfigurationBuilder getDefaultBuilder(Collection<EditableWorkflowElement> elements, WorkflowConfigurationBuilder.FirstStepProvider provider, WorkflowConfigurationListener listener, Collection<EditableWorkflowConnection> connections) {
		return WorkflowConfigurationFacade.getInstance()
		  .getConfigurationBuilder(elements, manager, WorkflowRole.CREATOR)
		  .whenFinished(listener)
		  .validateWith(WorkflowConfigurationValidations.newConfigurationValidation())
		  .memorize(WorkflowConfigurationMemorizer.NO_MEMORIZER)
		  .firstStepIs(provider)
		  .configurationMode(WorkflowConfigurationMode.EDIT)
		  .connections(connections);
	}

	private void noConfigurableElements(Collection<EditableWorkflowElement> elements) {
		ClcMessages.showInformation(manager.getCurrentMainFrame(), "No configurable parameters found for " + IterableTools.toString(elements, ", "), "Information");
	}

	@Override
	public void addNewElementsFromDialog() { 
		addActionFilter(WorkflowActionFilterFactory.getPreconfiguredActionFilter());
		addActions(getSelectedActionsFromDialog(true));
		removeActionFilter(WorkflowActionFilterFactory.getPreconfiguredActionFilter());
	}

	@Override
	public void addActions(Collection<? extends ClcPlugin> actions) {
		addActions(actions, SUPPORT_MIGRATING_DEFAULT);
	}

	/**
	 * The whole batch is added under one undo block, so a single undo reverts every element,
	 * input, output and nested workflow added by this call.
	 */
	private void addActions(Collection<? extends ClcPlugin> actions, boolean supportMigrating) {
		workflow.startUndoBlock("Add new elements");
		addClcPlugins(actions, supportMigrating);
		workflow.endUndoBlock();
	}

	/**
	 * Splits the plugins by kind. Workflow objects, and actions that IS_WORKFLOW identifies as
	 * workflows, are expanded at once through addWorkflow. All other plugins are collected and
	 * added together at the end, after every nested workflow.
	 */
	private void addClcPlugins(Collection<? extends ClcPlugin> actions, boolean supportMigrating) {
		List<ClcPlugin> normalWorkflowElements = new ArrayList<> ();
		for (ClcPlugin clcPlugin: actions) {
			// A Workflow instance is used directly, while a workflow action first has to be
			// resolved to its Workflow through WorkflowActionFacade.
			if(clcPlugin instanceof Workflow) {
				Workflow wf = (Workflow) clcPlugin;
				addWorkflow(wf, supportMigrating);
			} else if (IS_WORKFLOW.doesInclude(clcPlugin)) {
				Workflow wf = WorkflowActionFacade.getInstance().getWorkflow((ClcAction) clcPlugin);
				addWorkflow(wf, supportMigrating);
			}
			else 
				normalWorkflowElements.add(clcPlugin);
		}
		// The list may be empty here. addNormalWorkflowElement then adds nothing.
		addNormalWorkflowElement(normalWorkflowElements);
	} 

	/**
	 * The template plugins are recognised by identity, not equality. Each input or output template
	 * becomes its own add call, with its own undo block and history entry. Every other element is
	 * gathered into one addWorkflowElements call, which is skipped when nothing remains.
	 */
	private void addNormalWorkflowElement(List<ClcPlugin> clcPlugins) {
		List<EditableWorkflowElement> workflowElements = new ArrayList<> ();
		for (ClcPlugin clcPlugin: clcPlugins) {
			EditableWorkflowElement newElement = (EditableWorkflowElement) actionToElement().getMappingOf(clcPlugin);
			if (clcPlugin == WorkflowBaseTool.INPUT_TEMPLATE_PLUGIN) {
				addWorkflowInputs(CreateList.of(newElement));
			} else if (clcPlugin == WorkflowBaseTool.OUTPUT_TEMPLATE_PLUGIN) {
				addWorkflowOutputs(CreateList.of(newElement));
			} else
				workflowElements.add(newElement);
		}
		if (!workflowElements.isEmpty()) {
			addWorkflowElements(workflowElements);
		}
	}

	@Override
	public void addNewElements(AddNewElementsSettings addNewElementsSettings, ClcPlugin[] clcPlugins) {
		if (Null.isEmpty(clcPlugins)) {
			return;
		}
		// This one flag controls both whether nested workflows keep their elements' versions and
		// whether their connections may keep handlers that the new elements do not declare.
		boolean includeConnectionsWithDanglingChannels = addNewElementsSettings.isSupportMigrating();
		if (clcPlugins.length <= 1  && !IS_WORKFLOW.doesInclude(clcPlugins[0])) {
			addActions(CreateList.of(clcPlugins[0]), includeConnectionsWithDanglingChannels);
		} else {
			addActions(Arrays.asList(clcPlugins), includeConnectionsWithDanglingChannels);
		}
	}

	/**
	 * Writes one history entry per call, with each element's name as a separate parameter entry.
	 */
	private void addHistory(String type, Collection<? extends Named> elements) {
		HistoryEntry entry = new HistoryEntry(type, manager);
		for (Named each : elements) {
			entry.addParameterEntry(each.getName());
		}
		workflow.addHistory(entry);
	}

	/**
	 * All three add methods ignore the whole batch when checkNull rejects it. Otherwise the
	 * workflow change and its history entry share one undo block.
	 */
	@Override
	public void addWorkflowOutputs(Collection<EditableWorkflowElement> outputs) {
		if (checkNull(outputs)) {
			return;
		}
		workflow.startUndoBlock("add workflow outputs");
		workflow.addWorkflowOutputs(outputs);
		addHistory("Added workflow outputs", outputs);
		workflow.endUndoBlock();
	}
	
	@Override
	public void addWorkflowInputs(Collection<EditableWorkflowElement> inputs) {
		if (checkNull(inputs)) {
			return;
		}
		workflow.startUndoBlock("add workflow inputs");
		workflow.addWorkflowInputs(inputs);
		addHistory("Added workflow inputs", inputs);
		workflow.endUndoBlock();
	}
	
	@Override
	public void addWorkflowElements(Collection<EditableWorkflowElement> elements) {
		if (checkNull(elements)) {
			return;
		}
		workflow.startUndoBlock("add elements");
		workflow.addElements(elements);
		addHistory("Added workflow elements", elements);
		workflow.endUndoBlock();
	}

	/**
	 * Returns true when Null.isEmpty reports the collection empty or when any element is null. One
	 * null element therefore rejects the whole batch.
	 */
	private static boolean checkNull(Collection<?> collection) {
		return Null.isEmpty(collection) || IterableTools.satisfyAny(collection, PredicateTools.NULL);
	}

	/**
	 * The history entry gets two parameter entries per group: the group's name and its elements
	 * joined with ", ".
	 */
	@Override
	public void addWorkflowGroups(Collection<EditableWorkflowGroup> groups) {
		if (checkNull(groups)) {
			return;
		}
		workflow.startUndoBlock("add groups");
		workflow.addWorkflowGroups(groups);
		HistoryEntry entry = new HistoryEntry("Grouped elements", manager);
		for (EditableWorkflowGroup each : groups) {
			entry.addParameterEntry("group name", each.getName());
			entry.addParameterEntry("elements", IterableTools.toString(each.getElements(), ", "));
		}
		workflow.addHistory(entry);
		workflow.endUndoBlock();
	}

	/**
	 * The remove methods call isEmpty directly, so a null collection throws NullPointerException,
	 * unlike the add methods, which use checkNull. Elements are ungrouped first so no group keeps
	 * a removed element. Unlike the adds, these open no undo block of their own.
	 */
	@Override
	public void removeElements(Collection<? extends EditableWorkflowElement> workflowElements) {
		if (workflowElements.isEmpty()) {
			return;
		}
		ungroup(workflowElements);
		workflow.removeElements(workflowElements);
		addHistory("Removed workflow elements", workflowElements);
	}

	@Override
	public void removeWorkflowOutputs(Collection<EditableWorkflowElement> outputs) {
		if (outputs.isEmpty()) {
			return;
		}
		ungroup(outputs);
		workflow.removeWorkflowOutputs(outputs);
		addHistory("Removed workflow outputs", outputs);
	}

	@Override
	public void removeWorkflowInputs(Collection<EditableWorkflowElement> inputs) {
		if (inputs.isEmpty()) {
			return;
		}
		ungroup(inputs);
		workflow.removeWorkflowInputs(inputs);
		addHistory("Removed workflow inputs", inputs);
	}

	/**
	 * Detaches each element from its group and collects the groups left with no elements. A
	 * history entry is written even when none of the elements was grouped.
	 */
	@Override
	public void ungroup(Collection<? extends EditableWorkflowElement> workflowElements) {
		Collection<EditableWorkflowGroup> emptyGroups = CreateList.of();
		for (EditableWorkflowElement wElement : workflowElements) {
			EditableWorkflowGroup workflowGroup = wElement.getWorkflowGroup();
			if (workflowGroup != null) {
				workflowGroup.removeElement(wElement);
				if (workflowGroup.isEmpty()) {
					emptyGroups.add(workflowGroup);
				}
			}
		}
		addHistory("Ungrouped elements", workflowElements);
		// Empty groups are removed in a no-undo block, so this step leaves no separate entry in
		// the undo history.
		if (emptyGroups.size() > 0) {
			workflow.startNoUndoBlock();
			workflow.removeWorkflowGroups(emptyGroups);
			workflow.endNoUndoBlock();
		}
	}

	@Override
	public boolean addConnection(EditableWorkflowConnection connection) {
		return addConnections(CreateList.of(connection));
	}
	
	/**
	 * Inside one undo block, it first clears the target parameters that the connections will feed,
	 * then sets their roles to CREATOR, and only then adds the connections. The result is false
	 * only when checkNull rejects the input.
	 */
	@Override
	public boolean addConnections(Collection<EditableWorkflowConnection> connections) {
		if (checkNull(connections)) {
			return false;
		}
		workflow.startUndoBlock("add connections");
		changeParameterDueToConnections(connections);
		changeLockingDueToConnections(connections, true);
		workflow.addConnections(connections);
		HistoryEntry entry = new HistoryEntry("Connected workflow elements", manager);
		fillHistoryFromConnection(connections, entry);
		workflow.addHistory(entry);
		workflow.endUndoBlock();
		return true;
	}

	/**
	 * For each connection, asks WorkflowGraphTool which configured parameter sits behind the
	 * target's input handler and empties its values. Handlers with no such parameter are left
	 * alone.
	 */
	private static void changeParameterDueToConnections(Collection<EditableWorkflowConnection> connections) {
		for (EditableWorkflowConnection each : connections) {
			EditableWorkflowElement target = each.getTarget();
			Key<?> key = WorkflowGraphTool.getConfiguredParameterKey(target, each.getInputReference());
			if (key != null) {
				clearParameter(target, key.getUniqueKey());
			}
		}
	}

	/**
	 * Rebuilds the ClcUrlBean-typed parameters that connections feed so that they carry the given
	 * bean. Other parameter types and unknown keys are left unchanged. Each target element's
	 * update happens with all workflow listeners detached and the dirty flag saved, so the change
	 * fires no workflow events and leaves the dirty state as it was.
	 */
	private void changeParametersDueToConnections(Collection<EditableWorkflowConnection> connections, ClcUrlBean bean) {
		MapOfSets<EditableWorkflowElement, String> affectedKeys = getAffectedKeys(connections);
		for (Map.Entry<EditableWorkflowElement, Set<String>> entry: affectedKeys) {
			EditableWorkflowElement element = entry.getKey();
			// A new map is built from the current parameters, so the element's own parameters
			// change only through the setParameters call below.
			HashMap<String, Parameter<?>> parameterMap = new HashMap<> (WorkflowBaseTool.toAlgoParameters(element).asMap());
			for (String pKey: entry.getValue()) {
				Parameter<?> param = parameterMap.get(pKey);
				// The keys are the input handlers' class keys from getAffectedKeys, looked up
				// directly as parameter keys.
				if (param != null && param.getType().equals(ClcUrlBean.class))
					parameterMap.put(pKey, getNewDummyConnectionParameter(bean, param));
			}		
			
			// Both listener kinds are copied out before being removed. They are put back only
			// after setParameters, and the dirty flag is restored last.
			workflow.startNoUndoBlock();
			boolean dirty = workflow.isDirty();
			ClcObjectListener[] clcObjectListeners = workflow.getClcObjectListeners();
			ObjectListener[] listeners = workflow.getListeners();
			workflow.removeAllListeners();
			workflow.removeAllClcObjectListeners();
			element.setParameters(WorkflowElementBeanParameterInternal.createFrom(parameterMap));
			for (ObjectListener objectListener : listeners) {
				workflow.addListener(objectListener);	
			}
			for (ClcObjectListener clcObjectListener : clcObjectListeners) {
				workflow.addClcObjectListener(clcObjectListener);
			}
			workflow.setDirty(dirty);
			workflow.endNoUndoBlock();
		}		
	}

	/**
	 * Builds a new URL parameter that copies the option, both descriptions, the value definition
	 * and the mandatory flag of the given one, with bean as its value. The unchecked cast relies
	 * on the caller having checked that getType equals ClcUrlBean.class.
	 */
	private static Parameter<ClcUrlBean> getNewDummyConnectionParameter(ClcUrlBean bean, Parameter<?> param) {
		Parameter<ClcUrlBean> parameter = (Parameter<ClcUrlBean>) param;
		return ParameterFactoryManager.getParameterFactory().createClcUrlParameter(parameter.getOption(), parameter.getShortDescription(), parameter.getLongDescription(), parameter.getValueDefinition(), parameter.isMandatory(), bean);
	}
	
	/**
	 * When connections are added, every parameter they feed gets the CREATOR role. When they are
	 * removed, a fed parameter gets ENDUSER only when no other connection into the element still
	 * uses that key. All other role entries are copied unchanged, and keys absent from the
	 * element's current role map are never added.
	 */
	private void changeLockingDueToConnections(Collection<EditableWorkflowConnection> connections, boolean add) {
		WorkflowRole role = add ? WorkflowRole.CREATOR : WorkflowRole.ENDUSER;
		MapOfSets<EditableWorkflowElement, String> connectedKeysByElement = getAffectedKeys(connections);
		for (Map.Entry<EditableWorkflowElement, Set<String>> entry : connectedKeysByElement) {
			EditableWorkflowElement element = entry.getKey();
			Map<String, WorkflowRole> newRoles = CreateMap.of();
			for (Map.Entry<String, WorkflowRole> currentRoleMapping : element.getParametersByRole().entrySet()) {
				String key = currentRoleMapping.getKey();
				if( entry.getValue().contains(key) ) {
					if (add) {
						newRoles.put(key, role);
					} else if (connectionCountForKey(connections, element, key) == 0){
						newRoles.put(key, role);
					} else {
						newRoles.put(key, currentRoleMapping.getValue());
					}
				} else {
					newRoles.put(key, currentRoleMapping.getValue());
				}
			}
			element.setParametersByRole(newRoles);
		}
	}

	/**
	 * Groups the input handler class keys of PARAMETER-type connections by target element. The
	 * sets collapse duplicate keys, and connections with a null input handler or another connected
	 * type are ignored.
	 */
	private static MapOfSets<EditableWorkflowElement, String> getAffectedKeys(Collection<EditableWorkflowConnection> connections) {
		MapOfSets<EditableWorkflowElement, String> connectedKeysByElement = MapOfSets.createEmpty();
		for (EditableWorkflowConnection each : connections) {
			EditableWorkflowHandler inputReference = each.getInputReference();
			if (inputReference != null && inputReference.getConnectedType() == WorkflowHandler.ConnectedType.PARAMETER) {
				connectedKeysByElement.add(each.getTarget(), inputReference.getClassKey());
			} 
		}
		return connectedKeysByElement;
	}

	/**
	 * Counts the target's current connections that use the key, after subtracting the connections
	 * that are about to be removed. It must therefore run before they leave the workflow, as
	 * removeConnections ensures.
	 */
	private int connectionCountForKey(Collection<EditableWorkflowConnection> connectionsToRemove, final WorkflowElement element, String key) {
		Collection<WorkflowConnection> existingConnections = WorkflowTool.findConnectionForTarget(workflow, element);
		existingConnections.removeAll(connectionsToRemove);
		int count = 0;
		for (WorkflowConnection connection : existingConnections) {
			if ( key.equals(connection.getInputReference().getClassKey())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The undo block is opened on the workflow passed in, while the removals act on this manager's
	 * workflow. Groups go first, then connections, so their role updates run while both ends are
	 * still present, then elements, inputs and outputs.
	 */
	@Override
	public void removeAll(EditableWorkflow workflow) {
		workflow.startUndoBlock("Remove all");
		removeGroups(CreateList.from(workflow.getWorkflowGroups()));
		removeConnections(CreateList.from(workflow.getWorkflowConnections()));
		removeElements(CreateList.from(workflow.getWorkflowElements()));
		removeWorkflowInputs(CreateList.from(workflow.getWorkflowInputs()));
		removeWorkflowOutputs(CreateList.from(workflow.getWorkflowOutputs()));
		workflow.endUndoBlock();
	}

	/**
	 * The raw cast lets groups be passed as Named to addHistory, which lists each group's name.
	 */
	@Override
	public void removeGroups(Collection<EditableWorkflowGroup> workflowGroups) {
		if (workflowGroups.isEmpty()) {
			return;
		}
		workflow.removeWorkflowGroups(workflowGroups);
		addHistory("Removed groups", (Collection) workflowGroups);
	}

	/**
	 * Roles are updated before the removal because connectionCountForKey reads the workflow's
	 * current connections and subtracts these.
	 */
	@Override
	public void removeConnections(Collection<EditableWorkflowConnection> connections) {
		if (connections.isEmpty()) {
			return;
		}
		changeLockingDueToConnections(connections, false);
		workflow.removeConnections(connections);
		HistoryEntry entry = new HistoryEntry("Removed a connection", manager);
		fillHistoryFromConnection(connections, entry);
		workflow.addHistory(entry);
	}

	/**
	 * Each connection adds a from entry and a to entry, built from the element names and handler
	 * names. A null input handler is written as workflow output and a null output handler as
	 * workflow input.
	 */
	private static void fillHistoryFromConnection(Collection<EditableWorkflowConnection> connections, HistoryEntry entry) {
		for (EditableWorkflowConnection each : connections) {
			String paramTarget = each.getTarget().getName();
			String paramSource = each.getSource().getName();
			WorkflowHandler inputReference = each.getInputReference();
			WorkflowHandler outputReference = each.getOutputReference();
			String inputRefName = inputReference == null ? "workflow output" : inputReference.getName();
			String outputRefName = outputReference == null ? "workflow input" : outputReference.getName();
			entry.addParameterEntry("from", paramSource+" (" + outputRefName + ")");
			entry.addParameterEntry("to", paramTarget+" ("+inputRefName + ")");
		}
	}

	/**
	 * Adds a new element that feeds target through the given handlers, expanding workflow actions
	 * into their contents. The target's parameter behind inputHandler is cleared in every case,
	 * even while a pre-configured input still waits for its dialog.
	 */
	@Override
	public void addNewElementAsSourceWithConnection(EditableWorkflowElement target, ClcPlugin plugin, EditableWorkflowHandler outputHandler, EditableWorkflowHandler inputHandler, String name) {
		if (IS_WORKFLOW.doesInclude(plugin)) {
			addWorkflowAsSourceWithConnection(target, plugin, outputHandler, inputHandler);
		} else {
			EditableWorkflowElement newElement = workflowElementFactory.create(plugin, name);
			SourceElementConnector elementConnector = new SourceElementConnector(inputHandler, outputHandler, target);
			// A configured input template is added only after its wizard finishes. Any other
			// plugin is added immediately together with its connection.
			if (plugin == WorkflowBaseTool.CONFIGURED_INPUT_TEMPLATE_PLUGIN) {
				addPreConfiguredInputToWorkflow(newElement, elementConnector);
			} else {
				addToWorkflow(newElement, elementConnector.newConnection(newElement));
			}
		}
		clearParameter(target, inputHandler.getClassKey());
	}

	/**
	 * The connection is created before the wizard and passed to the builder as its only
	 * connection. The element joins the workflow only when configurationDone runs. If the builder
	 * has no steps, the information message is shown and the element is never added.
	 */
	private void addPreConfiguredInputToWorkflow(final EditableWorkflowElement newElement, SourceElementConnector elementConnector) {
		final EditableWorkflowConnection newConnection = elementConnector.newConnection(newElement);
		List<EditableWorkflowElement> element = CreateList.of(newElement);
		final DefaultConfigurationListener listener = new DefaultConfigurationListener(workflow, manager, this) {
			@Override
			public void configurationDone() {
				try {
					// The configuration result and the addition run together on the event thread,
					// inside one undo block, so a single undo removes both.
					Edt.executeAndWait(() -> {
						workflow.startUndoBlock("pre configured workflow input");
						super.configurationDone();
						addToWorkflow(newElement, newConnection);
						workflow.endUndoBlock();
					});
				} catch (InterruptedException e) {
					ClcLogger.getLogger(ClcLogger.Workflow, DefaultEditableWorkflowManager.class).info("Interrupted while adding a pre-configured input");
				}
			}
		};
		WorkflowConfigurationBuilder builder = getDefaultBuilder(element, SELF, listener, CreateList.of(newConnection));
		// Disallowing empty objects means the wizard will not finish with an empty input.
		builder.allowEmptyObjects(false);
		String title = "Configure "+newElement.getName();
		// An element named after the configured input template is titled with the plain input
		// template's name.
		if (newElement.getName().equals(WorkflowBaseTool.CONFIGURED_INPUT_TEMPLATE_PLUGIN.getName())) {
			title = "Configure "+WorkflowBaseTool.INPUT_TEMPLATE_PLUGIN.getName();
		}
		showConfigurationDialog(element, title, builder);
	}
	
	/**
	 * Rebuilds only the inner workflow's elements, not its inputs or outputs. Internal connections
	 * to an output therefore resolve to null and are dropped. A connection into an output action
	 * whose handler types equal outputHandler's types also yields a direct connection from the
	 * rebuilt inner source to target through inputHandler.
	 */
	private void addWorkflowAsSourceWithConnection(EditableWorkflowElement target, ClcPlugin action, EditableWorkflowHandler outputHandler, EditableWorkflowHandler inputHandler) {
		Workflow innerWorkflow = WorkflowActionFacade.getInstance().getWorkflow((ClcAction) action);
		workflow.startUndoBlock("add workflow");
		Collection<EditableWorkflowElement> innerWorkflowElements = createWorkflowElements(innerWorkflow.getWorkflowElements());
		Collection<? extends WorkflowConnection> workflowConnections = innerWorkflow.getWorkflowConnections();
		Collection<EditableWorkflowConnection> innerWorkflowConnections = CreateList.of();
		for (WorkflowConnection each : workflowConnections) {
			// Connections from input actions are not rebuilt, because no inner inputs exist here
			// to connect from.
			if (!WorkflowBaseTool.isInputAction(each.getSource())) {
				EditableWorkflowConnection con = doCreateWorkflowConnection(innerWorkflowElements, each, INCLUDE_CONNECTIONS_WITH_DANGLING_CHANNELS_DEFAULT);
				if (con != null) {
					innerWorkflowConnections.add(con);
				}
			}
			WorkflowHandler outputReference = each.getOutputReference();
			// Types must match exactly through equals, so an output with a different but
			// compatible type list is not linked to the target.
			if (WorkflowBaseTool.isOutputAction(each.getTarget()) && outputReference.getTypes().equals(outputHandler.getTypes())) {
				EditableWorkflowElement source = IterableTools.filter(innerWorkflowElements, pedant(each.getSource()));
				EditableWorkflowHandler handler = getHandler(outputReference, source.getOutputHandlers());
				if (handler.getClassKey().equals(outputReference.getClassKey())) {
					innerWorkflowConnections.add(WorkflowFactory.getInstance().createWorkflowConnection(source, target, inputHandler, handler));
				}
			}
		}
		addHelper().withElements(innerWorkflowElements).withConnections(innerWorkflowConnections).done();
		workflow.endUndoBlock();
	}

	/**
	 * Acts only on AbstractWorkflowElement instances and on parameter ids present in the internal
	 * map; any other case does nothing.
	 */
	private static void clearParameter(EditableWorkflowElement workflowElement, String parameterId) {
		if (workflowElement instanceof AbstractWorkflowElement) {
			AbstractWorkflowElement element = (AbstractWorkflowElement) workflowElement;
			WorkflowElementBeanParameterInternal parameters = element.getParameters();
			Map<String, Parameter<?>> paramMap = parameters.getInternalAlgoParameters();
			Parameter<?> paramToClear = paramMap.get(parameterId);
			if (paramToClear != null) {
				// The parameter object is emptied in place, and the same bean is then passed back
				// to setParameters so the element applies the change.
				paramToClear.setValues(Collections.emptyList());
				element.setParameters(parameters);
			}
		}
	}

	/**
	 * The element is routed to inputs, outputs or plain elements by its action kind, and is added
	 * with its one connection in a single helper call.
	 */
	private void addToWorkflow(EditableWorkflowElement element, EditableWorkflowConnection connection) {
		WorkflowAddElementHelper addHelper = addHelper().withConnections(CreateList.of(connection));
		List<EditableWorkflowElement> elements = CreateList.of(element);
		if (WorkflowBaseTool.isInputAction(element)) {
			addHelper.withInputs(elements);
		} else if (WorkflowBaseTool.isOutputAction(element)) {
			addHelper.withOutputs(elements);
		} else {
			addHelper.withElements(elements);
		}
		addHelper.done();
	}

	/**
	 * A workflow action is expanded whole, with its inputs and outputs. The first inner connection
	 * from a workflow input whose input handler types equal inputHandler's types is replaced by a
	 * connection from source through outputHandler, and that input element is dropped. If none
	 * matches, every inner input stays and nothing links to source. Any other plugin becomes a
	 * single new target of source.
	 */
	@Override
	public void addNewElementAsTargetWithConnection(EditableWorkflowElement source, ClcPlugin action, EditableWorkflowHandler outputHandler, EditableWorkflowHandler inputHandler, String name) {
		if (IS_WORKFLOW.doesInclude(action)) {
			Workflow innerWorkflow = WorkflowActionFacade.getInstance().getWorkflow((ClcAction) action);
			workflow.startUndoBlock("Add workflow");
			Collection<EditableWorkflowElement> all = CreateList.of();
			Collection<EditableWorkflowElement> elements = createWorkflowElements(innerWorkflow.getWorkflowElements());
			all.addAll(elements);
			Collection<EditableWorkflowElement> inputs = createWorkflowInputs(innerWorkflow.getWorkflowInputs());
			all.addAll(inputs);
			Collection<EditableWorkflowElement> outputs = createWorkflowOutputs(innerWorkflow.getWorkflowOutputs());
			all.addAll(outputs);
			Collection<EditableWorkflowConnection> connections = createWorkflowConnections(innerWorkflow.getWorkflowConnections(), all);
			Iterator<EditableWorkflowConnection> iterator = connections.iterator();
			EditableWorkflowConnection newConnection = null;
			while (iterator.hasNext()) {
				EditableWorkflowConnection con = iterator.next();
				// Only connections that start at a workflow input are candidates, and the break
				// means at most one is redirected.
				if (con.isWorkflowInput()) {
					if (inputHandler.getTypes().equals(con.getInputReference().getTypes())) {
						// The input element is dropped here, and the iterator removes its
						// connection, so the new connection takes over that connection's target
						// and input handler.
						inputs.remove(con.getSource());
						newConnection = WorkflowFactory.getInstance().createWorkflowConnection(source, con.getTarget(), con.getInputReference(), outputHandler);
						iterator.remove();
						break;
					}
				}
			}
			// The redirected connection is appended after the loop, so adding to the list never
			// disturbs the iteration.
			if (newConnection != null) {
				connections.add(newConnection);
			}
			addHelper().withInputs(inputs).withOutputs(outputs).withElements(elements).withConnections(connections).done();
			workflow.endUndoBlock();
		} else {
			addElementWithConnection(action, name, new TargetElementConnector(inputHandler, outputHandler, source));
		}
	}

	/**
	 * Each call returns a fresh helper bound to this workflow, the manager and this manager.
	 * Callers chain with calls on it and must end with done.
	 */
	private WorkflowAddElementHelper addHelper() {
		return WorkflowAddElementHelper.create(workflow, manager, this);
	}

	private static Collection<EditableWorkflowConnection> createWorkflowConnections(Collection<? extends WorkflowConnection> workflowConnections, Collection<EditableWorkflowElement> allElements) {
		return createWorkflowConnections(workflowConnections, allElements, INCLUDE_CONNECTIONS_WITH_DANGLING_CHANNELS_DEFAULT);
	}

	/**
	 * Connections whose ends cannot be resolved come back as null from doCreateWorkflowConnection
	 * and are left out, so the result can be shorter than the input.
	 */
	private static Collection<EditableWorkflowConnection> createWorkflowConnections(Collection<? extends WorkflowConnection> workflowConnections, Collection<EditableWorkflowElement> allElements, boolean includeConnectionsWithDanglingChannels) {
		Collection<EditableWorkflowConnection> innerWorkflowConnections = CreateList.of();
		for (WorkflowConnection workflowConnection : workflowConnections) {
			EditableWorkflowConnection con = doCreateWorkflowConnection(allElements, workflowConnection, includeConnectionsWithDanglingChannels);
			if (con != null) {
				innerWorkflowConnections.add(con);
			}
		}
		return innerWorkflowConnections;
	}
	
	/**
	 * supportMigrating drives both version preservation for elements, inputs and outputs and the
	 * keeping of handlers the new elements lack. No undo block is opened here, so the caller
	 * provides one, as addActions does.
	 */
	private void addWorkflow(Workflow innerWorkflow, boolean supportMigrating) {
		Collection<EditableWorkflowElement> all = CreateList.of();
		Collection<? extends WorkflowElement> sourceElements = innerWorkflow.getWorkflowElements();
		boolean preserveVersion = supportMigrating;
		Collection<EditableWorkflowElement> elements = createWorkflowElements(sourceElements, preserveVersion);
		all.addAll(elements);
		Collection<? extends WorkflowElement> sourceInputs = innerWorkflow.getWorkflowInputs();
		Collection<EditableWorkflowElement> inputs = createWorkflowInputs(sourceInputs, preserveVersion);
		all.addAll(inputs);
		Collection<? extends WorkflowElement> sourceOutputs = innerWorkflow.getWorkflowOutputs();
		Collection<EditableWorkflowElement> outputs = createWorkflowOutputs(sourceOutputs, preserveVersion);
		all.addAll(outputs);
		Collection<? extends WorkflowConnection> sourceConnections = innerWorkflow.getWorkflowConnections();
		boolean includeConnectionsWithDanglingChannels = supportMigrating;
		Collection<EditableWorkflowConnection> connections = createWorkflowConnections(sourceConnections, all, includeConnectionsWithDanglingChannels);
		WorkflowAddElementHelper addHelper = addHelper();
		addHelper.withInputs(inputs);
		addHelper.withOutputs(outputs);
		addHelper.withElements(elements);
		addHelper.withConnections(connections);
		addHelper.done();
	}

	/**
	 * Finds both ends among the rebuilt elements by unique id and returns null if either is
	 * missing. Handlers are looked up by class key on the rebuilt ends. A null reference leaves
	 * the handler null. The source's priority is copied onto the new connection.
	 */
	private static EditableWorkflowConnection doCreateWorkflowConnection(Collection<EditableWorkflowElement> innerWorkflowElements,
																		 WorkflowConnection connection,
																		 boolean includeConnectionsWithDanglingChannels) {
		EditableWorkflowElement theSource = IterableTools.filter(innerWorkflowElements, pedant(connection.getSource()));
		EditableWorkflowElement theTarget = IterableTools.filter(innerWorkflowElements, pedant(connection.getTarget()));
		if (theSource != null && theTarget != null) {
			EditableWorkflowHandler outHandler = null;
			WorkflowHandler outputReference = connection.getOutputReference();
			if (outputReference != null) {
				String outputReferenceClassKey = outputReference.getClassKey();
				outHandler = theSource.findOutputHandler(outputReferenceClassKey);
				// When the new source lacks the handler, the class key is not blank and dangling
				// channels are allowed, a handler is rebuilt from the reference. Otherwise the
				// handler stays null, and the connection is still created without it.
				if(outHandler == null && StringUtils.isNotBlank(outputReferenceClassKey) && includeConnectionsWithDanglingChannels) {
					outHandler = toEditable(outputReference);
				}
			}
			EditableWorkflowHandler inHandler = null;
			WorkflowHandler inputReference = connection.getInputReference();
			if (inputReference != null) {
				String inputReferenceClassKey = inputReference.getClassKey();
				inHandler = theTarget.findInputHandler(inputReferenceClassKey);
				if(inHandler == null && StringUtils.isNotBlank(inputReferenceClassKey) && includeConnectionsWithDanglingChannels) {
					inHandler = toEditable(inputReference);
				}
			}

			// The factory takes the input handler before the output handler, which is the reverse
			// of the order in which they were resolved above.
			EditableWorkflowConnection editableConnection = WorkflowFactory.getInstance().createWorkflowConnection(theSource, theTarget, inHandler, outHandler);
			editableConnection.setPriority(connection.getPriority());
			return editableConnection;
		}
		return null;
	}

	/**
	 * Creates a new handler from all eight descriptive fields of the given one: class key, name,
	 * description, modifying flag, multiplicity, connected type, types and subtypes.
	 */
	private static EditableWorkflowHandler toEditable(WorkflowHandler handler) {
		return WorkflowFactory.getInstance().createWorkflowHandler(handler.getClassKey(),
				handler.getName(),
				handler.getDescription(),
				handler.isModifying(),
				handler.getMultiplicity(),
				handler.getConnectedType(),
				handler.getTypes(),
				handler.getSubtypes());
	}

	/**
	 * Looks in base for a handler with the same class key as ref, through IterableTools.filter,
	 * and returns null when ref is null.
	 */
	private static EditableWorkflowHandler getHandler(WorkflowHandler ref, final Collection<? extends EditableWorkflowHandler> base) {
		if (ref != null) {
			return IterableTools.filter(base, new Filter<EditableWorkflowHandler>() {
				@Override
				public boolean doesInclude(EditableWorkflowHandler object) {
					return object.getClassKey().equals(ref.getClassKey());
				}
			});
		}
		return null;
	}

	/**
	 * Matches editable elements by unique id equality with the given element. The rebuilt elements
	 * are matched against source elements this way.
	 */
	private static Filter<EditableWorkflowElement> pedant(WorkflowElement sourceE) {
		return new Filter<EditableWorkflowElement>() {
			@Override
			public boolean doesInclude(EditableWorkflowElement object) {
				return object.getUniqueId().equals(sourceE.getUniqueId());
			}
		};
	}

	/**
	 * The element is created from the plugin under the given name, and the connector decides on
	 * which side of the fixed element it is attached.
	 */
	private EditableWorkflowElement addElementWithConnection(ClcPlugin plugin, String name, ElementConnector elementConnector) {
		EditableWorkflowElement newElement = workflowElementFactory.create(plugin, name);
		addToWorkflow(newElement, elementConnector.newConnection(newElement));
		return newElement;
	}

	/**
	 * Links a new element to a fixed one. newConnection with an element builds the link. The other
	 * three methods describe rerouting an existing connection through the fixed element: whether
	 * it is redundant, which of its ends is dropped, and its replacement.
	 */
	private interface ElementConnector {
		EditableWorkflowConnection newConnection(EditableWorkflowElement element);
		boolean isObsoleteConnection(EditableWorkflowConnection connection);
		EditableWorkflowElement getObsoleteElement(EditableWorkflowConnection connection);
		EditableWorkflowConnection newConnection(EditableWorkflowConnection connection);
	}

	/**
	 * Holds the two handlers and the fixed element that the subclasses connect new elements to.
	 */
	private static abstract class AbstractElementConnector implements ElementConnector {

		protected final EditableWorkflowHandler inputChannel;
		protected final EditableWorkflowHandler outputChannel;
		protected final EditableWorkflowElement element;

		private AbstractElementConnector(EditableWorkflowHandler inputChannel, EditableWorkflowHandler outputChannel, EditableWorkflowElement element) {
			this.inputChannel = inputChannel;
			this.outputChannel = outputChannel;
			this.element = element;
		}

		/**
		 * A connection counts as redundant when the channel's name equals the element's name and
		 * the other channel has the same types.
		 */
		protected final static boolean isRedundantConnection(WorkflowHandler channel, WorkflowHandler otherChannel, EditableWorkflowElement element) {
			return channel.getName().equals(element.getName()) && otherChannel.getTypes().equals(channel.getTypes());
		}
	}

	/**
	 * Here the fixed element is the source, and every new element becomes a target fed through
	 * outputChannel into inputChannel.
	 */
	private static final class TargetElementConnector extends AbstractElementConnector {

		private TargetElementConnector(EditableWorkflowHandler inputChannel, EditableWorkflowHandler outputChannel, EditableWorkflowElement source) {
			super(inputChannel, outputChannel, source);
		}

		@Override
		public EditableWorkflowConnection newConnection(EditableWorkflowElement other) {
			return WorkflowFactory.getInstance().createWorkflowConnection(element, other, inputChannel, outputChannel);
		}

		/**
		 * Only a connection whose source is a workflow input can be obsolete, judged by comparing
		 * inputChannel with the connection's input handler.
		 */
		@Override
		public boolean isObsoleteConnection(EditableWorkflowConnection connection) {
			EditableWorkflowElement source = getObsoleteElement(connection);
			return source.isInput() && isRedundantConnection(inputChannel, connection.getInputReference(), source);
		}

		@Override
		public EditableWorkflowElement getObsoleteElement(EditableWorkflowConnection connection) {
			return connection.getSource();
		}

		/**
		 * Moves the connection's start to the fixed element through outputChannel, keeping its
		 * target and input handler.
		 */
		@Override
		public EditableWorkflowConnection newConnection(EditableWorkflowConnection connection) {
			return WorkflowFactory.getInstance().createWorkflowConnection(element, connection.getTarget(), connection.getInputReference(), outputChannel);
		}
	}

	/**
	 * The mirror of TargetElementConnector: here the fixed element is the target, and new elements
	 * feed it.
	 */
	private final class SourceElementConnector extends AbstractElementConnector {

		private SourceElementConnector(EditableWorkflowHandler inputChannel, EditableWorkflowHandler outputChannel, EditableWorkflowElement target) {
			super(inputChannel, outputChannel, target);
		}

		@Override
		public EditableWorkflowConnection newConnection(EditableWorkflowElement other) {
			return WorkflowFactory.getInstance().createWorkflowConnection(other, element, inputChannel, outputChannel);
		}

		/**
		 * Only a connection whose target is a workflow output can be obsolete, judged by comparing
		 * outputChannel with the connection's output handler.
		 */
		@Override
		public boolean isObsoleteConnection(EditableWorkflowConnection connection) {
			EditableWorkflowElement target = getObsoleteElement(connection);
			return target.isOutput() && isRedundantConnection(outputChannel, connection.getOutputReference(), target);
		}

		@Override
		public EditableWorkflowElement getObsoleteElement(EditableWorkflowConnection connection) {
			return connection.getTarget();
		}

		/**
		 * Moves the connection's end to the fixed element through inputChannel, keeping its source
		 * and output handler.
		 */
		@Override
		public EditableWorkflowConnection newConnection(EditableWorkflowConnection connection) {
			return WorkflowFactory.getInstance().createWorkflowConnection(connection.getSource(), element, inputChannel, connection.getOutputReference());
		}
	}


	/**
	 * The opener prepares the trees and builds the dialog under a busy message that can be
	 * cancelled. Then the dialog's selection is returned. The search filter is removed on every
	 * return path. Cancelling or a failed open returns an empty list, and previousSelected changes
	 * only for a non-empty selection.
	 */
	@Override
	public Collection<ClcPlugin> getSelectedActionsFromDialog(final boolean allowMultipleSelection) {
		final Activity activity = new ProgressMeasurer();
		final AtomicReference<WorkflowActionsDialog> reference = new AtomicReference<> ();
		// The filter is added before the busy message starts, so it is already in place while the
		// opener prepares the trees.
		addActionFilter(WorkflowActionFilterFactory.getSearchFilter());
		BusyDialog.showBusyMessageWithLabelAndCancelOption("Loading tools", manager.getCurrentMainFrame(), new TextObservable(), activity, true, new WorkflowActionsDialogOpener(allowMultipleSelection, reference, activity));
		try {
			// An InterruptedException from checkStop ends the call with an empty list, without
			// reading the reference.
			activity.checkStop();
		} catch (InterruptedException e) {
			removeActionFilter(WorkflowActionFilterFactory.getSearchFilter());
			return Collections.emptyList();
		}
		WorkflowActionsDialog workflowActionsDialog = reference.get();
		// A null reference means the opener caught and logged an exception before storing a
		// dialog.
		if (workflowActionsDialog == null) {
			removeActionFilter(WorkflowActionFilterFactory.getSearchFilter());
			return Collections.emptyList();
		}
		Collection<ClcPlugin> selectedActions = workflowActionsDialog.getSelectedActions();
		removeActionFilter(WorkflowActionFilterFactory.getSearchFilter());
		// A null or empty selection is returned as is but not remembered, so the next dialog again
		// receives the last real selection.
		if (!Null.isEmpty(selectedActions)) {
			previousSelected = selectedActions;
		}
		return selectedActions;
	}
	
	/**
	 * Renaming to the same name returns without an undo block or history. Otherwise the rename and
	 * an entry with old and new names share one undo block.
	 */
	@Override
	public void renameWorkflowElement(EditableWorkflowElement workflowElement, String newName) {
		if (workflowElement.getName().equals(newName)) {
			return;
		}
		workflow.startUndoBlock("rename element");
		String oldName = workflowElement.getName();
		workflowElement.setName(newName);
		HistoryEntry entry = new HistoryEntry("Renamed element", manager);
		entry.addParameterEntry("old name: "+oldName);
		entry.addParameterEntry("new name: "+newName);
		workflow.addHistory(entry);
		workflow.endUndoBlock();
		
	}
	
	/**
	 * Returns a new mapper on each call. Each plugin becomes a factory-made element named after
	 * the plugin.
	 */
	private Mapper<ClcPlugin, EditableWorkflowElement> actionToElement() {
		return new Mapper<ClcPlugin, EditableWorkflowElement>() {
			@Override
			public EditableWorkflowElement getMappingOf(ClcPlugin source) {
				return workflowElementFactory.create(source, source.getName());
			}
		};
	}

	/**
	 * Prepares each action tree for rendering, giving each an equal share of the progress, then
	 * builds the dialog on the event thread and stores it in the shared reference. With four
	 * trees, each child activity is worth 0.25 and is set complete after its tree is prepared. An
	 * empty tree list skips the loop, so no division by its size happens.
	 */
	private final class WorkflowActionsDialogOpener implements Runnable {
		
		private final boolean allowMultipleSelection;
		private final AtomicReference<WorkflowActionsDialog> reference;
		private final Activity activity;

		private WorkflowActionsDialogOpener(boolean allowMultipleSelection, AtomicReference<WorkflowActionsDialog> reference, Activity activity) {
			this.allowMultipleSelection = allowMultipleSelection;
			this.reference = reference;
			this.activity = activity;
		}
		
		@Override
		public void run() {
			Callable<WorkflowActionsDialog> callable = new Callable<WorkflowActionsDialog>() {
			@Override
			public WorkflowActionsDialog call() {
				return new WorkflowActionsDialog(manager.getCurrentMainFrame(), actionTrees, allowMultipleSelection, previousSelected, manager.getUserSettingsManager());
			}
			};
			try {
				for (NameAndTree nameAndTree : actionTrees) {
					// Each tree's share is 1.0 divided by the number of trees, so the shares add
					// up to the whole progress.
					Activity childActivity = activity.getChildActivity(1.0/actionTrees.size());
					nameAndTree.tree.prepareForRendering(childActivity);
					childActivity.setProgress(1.0);
				}
				// executeAndWait blocks until the dialog is built on the event thread, so the
				// reference is set before run returns.
				reference.set(Edt.executeAndWait(callable));
			} catch (Exception e) {
				LOGGER.error("", e);
			}
		}
	}
	
	/**
	 * Pairs a label with its action tree. The fields are package-private and read directly, as the
	 * filter methods and the opener do with tree.
	 */
	public static class NameAndTree {
		
		final String name; final WorkflowActionTree tree;

		public NameAndTree(String name, WorkflowActionTree tree) {
			this.name = name;
			this.tree = tree;
		}
	}

	/**
	 * Accepts only AlgoAction instances that WorkflowActionFacade reports as workflow actions.
	 * Those are expanded into their inner workflow instead of being added as one element.
	 */
	private static final Filter<ClcPlugin> IS_WORKFLOW = new Filter<ClcPlugin>() {
		@Override
		public boolean doesInclude(ClcPlugin object) {
			return object instanceof AlgoAction && WorkflowActionFacade.getInstance().isWorkflowAction((ClcAction)object);
		}
	};
	
	/**
	 * Returns the wizard's default first step unchanged. configureGroup replaces it only when
	 * other groups of the same kind are given.
	 */
	private static final WorkflowConfigurationBuilder.FirstStepProvider SELF = new WorkflowConfigurationBuilder.FirstStepProvider() {
		@Override
		public ClcWizardStepModel buildFirstStep(ClcWizardStepModel step) {
			return step;
		}
	};
	
}
