/*
 * Builds the toolbar of the workflow editor: an add button on the left, Run and Installation
 * buttons on the right, and a validation message list in the middle. The panel listens for
 * validation, execution and dirty-state events. Each event updates the latest validation result or
 * one of two volatile flags, then queues work through Edt.execute to recompute the buttons and
 * repopulate the list. Run is enabled only when no validation is in progress, no execution is
 * running and the result is valid. Install additionally requires a saved workflow. Clicking a list
 * entry that belongs to an element selects that element in the graph editor.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionEvent;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionListener;
import com.zalvevio.api.clc.gui.components.list.StyledList;
import com.zalvevio.api.clc.gui.components.list.StyledListEntry;
import com.zalvevio.api.clc.workflow.validation.ValidationListener;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject.WorkflowElementValidation;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.ClcObjectListener;
import com.zalvevio.api.free.datatypes.ClcObjectLockOwner;
import com.zalvevio.api.free.gui.CLCStyles;
import com.zalvevio.api.free.gui.icon.ClcIconButton;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;

/**
 * This panel holds the control buttons and the validation list which are shown when editing a workflow.
 * 
 * It shows the validation state of a workflow and lets the user run it.
 */
final class WorkflowControllButtonsPanel extends JPanel implements ValidationListener, WorkflowExecutionListener,
 ClcObjectListener {
	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, WorkflowControllButtonsPanel.class);
	
	static final String NAME = "editor_top_panel";

	private static final long serialVersionUID = -3272420040904417560L;

	/**
	 * Dark green, used for the "Validation successful" entry.
	 */
	private static final Color VALIDATION_OK = new Color(0, 100, 0);

	private static final Color VALIDATION_FAILED = CLCStyles.COLOR_ERROR;

	private JButton testButton;

	private JButton addButton;

	private JButton installButton;

	/**
	 * Latest validation result; each validationChanged replaces it, and the EDT tasks and the list
	 * read it.
	 */
	private WorkflowValidationObject validation = new WorkflowValidationObject();

	private final WorkflowEditorActionProvider actionProvider;

	private final ValidationList styledList;

	private final EditableWorkflow workflow;

	/**
	 * True between validationStarts and validationChanged. It is written by listener callbacks and
	 * read inside tasks passed to Edt.execute, and volatile makes each write visible to those
	 * tasks.
	 */
	private volatile boolean isInValidation;

	/**
	 * False while a workflow execution is running. Volatile for the same reason as isInValidation.
	 */
	private volatile boolean executionFinished = true;

	/**
	 * Handed to every list entry so that selecting an entry can select its element.
	 */
	private final WorkflowGraphEditor workflowGraphEditor;

	/**
	 * The constructor for the panel
	 * 
	 * @param actionProvider
	 *            the editor's action provider
	 * @param workflow
	 *            the workflow being edited
	 * @param workflowGraphEditor
	 *            the graph editor
	 */
	WorkflowControllButtonsPanel(final WorkflowEditorActionProvider actionProvider, final EditableWorkflow workflow, final WorkflowGraphEditor workflowGraphEditor) {
		this.actionProvider = actionProvider;
		this.workflow = workflow;
		this.workflowGraphEditor = workflowGraphEditor;
		this.styledList = new ValidationList();
		setName(WorkflowControllButtonsPanel.NAME);

		initPanel();
	}

	private void initPanel() {
		setLayout(new BorderLayout());

		// Add the left hand part of the panel
		final JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 20, 5));
		addButton = new ClcIconButton("Add Element...", new DefaultClcIcon("actions/add"));
		addButton.setName("add");
		addButton.addActionListener(actionProvider.addElementAction());
		leftPanel.add(addButton);
		add(leftPanel, BorderLayout.WEST);

		// Add the right hand part of the panel
		final JPanel rightPanel = new JPanel();
		testButton = new ClcIconButton("Run...", new DefaultClcIcon("actions/forward_or_next"));
		testButton.addActionListener(actionProvider.testRunAction());
		testButton.setName("Run");
		// Run and Installation start disabled and are only enabled by the first computation in
		// enableTestAndRunButton; Add starts enabled.
		testButton.setEnabled(false);
		rightPanel.add(testButton);

		installButton = new ClcIconButton("Installation...", new DefaultClcIcon("actions/installed_workflow_action"));
		installButton.addActionListener(actionProvider.createInstallerAction());
		// Goes through setInstallEnabled so the provider's installer action stays in step with the
		// button.
		setInstallEnabled(false);
		installButton.setName("Install");
		rightPanel.add(installButton);

		add(rightPanel, BorderLayout.EAST);

		// The validation list
		styledList.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		add(styledList, BorderLayout.CENTER);
	}

	private void setInstallEnabled(final boolean enabled) {
		installButton.setEnabled(enabled);
		actionProvider.setInstallerActionEnabled(enabled);
	}

	/**
	 * Takes the new validation result and updates the buttons and the validation list
	 */
	public void validationChanged(final WorkflowValidationObject validation) {
		// Cleared before enableTestAndRunButton, whose check reads this flag.
		isInValidation = false;
		this.validation = validation;
		// The current execution state is passed, so a validation result does not re-enable the
		// buttons while an execution is running.
		enableTestAndRunButton(executionFinished);
		setValidationLabel();
	}

	/**
	 * Uses one line of height 25, or 55 once more than one message exists. Element validations are
	 * counted, not their errors, so one element with three errors plus no total messages counts as
	 * 1 and gives 25, while one element plus one total message counts as 2 and gives 55.
	 */
	private void adjustPanelHeight(WorkflowValidationObject validation) {
		int h = 25;
		if(validation.getTotalValidation().size() + validation.getValidations().size() > 1) {
			h = 55;
		}
		styledList.setPreferredSize(new Dimension(getPreferredSize().width, h));
	}

	/**
	 * Validation starts, so that the label can show the current validation
	 */
	public void validationStarts() {
		// Set before repopulating so the list shows only "Performing validation".
		isInValidation = true;
		setValidationLabel();
		enableTestAndRunButton(false);
	}

	/**
	 * Repopulates the list and resizes it on the event thread, using whatever validation object is
	 * current at run time.
	 */
	private void setValidationLabel() {
		Edt.execute(new Runnable() {
			public void run() {
				WorkflowControllButtonsPanel.this.styledList.populate();
				adjustPanelHeight(validation);
			};
		});
	}

	/**
	 * The flags, validation and dirty state are read when the task runs, not when it is queued.
	 * For example, a valid, saved workflow with no validation and no execution running enables
	 * both buttons. The same workflow while dirty enables Run but disables Installation, whose
	 * tooltip then says the workflow must be saved.
	 */
	private void enableTestAndRunButton(final boolean isExecutionFinished) {
		Edt.execute(new Runnable() {

			public void run() {
				final boolean testEnabled = !isInValidation && isExecutionFinished && validation.isValid();
				final boolean installEnabled = testEnabled && !workflow.isDirty();
				testButton.setEnabled(testEnabled);
				setInstallEnabled(installEnabled); // keeps the button and the installer action in sync
				testButton.setToolTipText(getButtonsTooltip(isExecutionFinished, testEnabled));
				installButton.setToolTipText(getButtonsTooltip(isExecutionFinished, installEnabled));
			}
		});

	}

	/**
	 * Returning null removes the tooltip. Each reason that currently holds is appended, so several
	 * lines can show at once.
	 */
	private String getButtonsTooltip(final boolean isExecutionFinished, final boolean enabled) {
		if (enabled) {
			return null;
		}
		String toolTip = "<html>Button is disabled because:";
		if (!validation.isValid()) {
			toolTip += "<br>the validation is not successful";
		}

		if (workflow.isDirty()) {
			toolTip += "<br>the workflow must be saved";
		}

		if (!isExecutionFinished) {
			toolTip += "<br>workflow is executed";
		}

		if (isInValidation) {
			toolTip += "<br>workflow is validated";
		}
		toolTip += "</html>";
		return toolTip;
	}

	/**
	 * Parts of the editor window should not be validated during execution
	 */
	public void startExecution() {
		// Set before the task is queued so any button computation that follows already sees the
		// execution as running.
		executionFinished = false;
		Edt.execute(new Runnable() {

			public void run() {
				setButtonsEnable(false);
			}
		});
	}

	// TODO maybe we should listen to changes?
	/**
	 * Parts of the editor window should not be validated during execution
	 */
	public void startExecute(final WorkflowExecutionEvent workflowEvent) {}

	/**
	 * Parts of the editor window should not be validated during execution
	 */
	public void finishExecute(final WorkflowExecutionEvent workflowEvent) {}

	/**
	 * Parts of the editor window should not be validated during execution
	 */
	public void finishedExecution(final List<Throwable> errors) {
		// The errors list is not used; this only marks the end of the execution and re-enables the
		// buttons.
		executionFinished = true;
		Edt.execute(new Runnable() {

			public void run() {
				setButtonsEnable(true);
			}
		});
	}

	/**
	 * Add is toggled directly, while Run and Installation are still subject to the full check.
	 * Callers pass the same value they just stored in executionFinished.
	 */
	private void setButtonsEnable(final boolean enabled) {
		addButton.setEnabled(enabled);
		enableTestAndRunButton(enabled);
	}

	public void objectChanged(final ClcObject object) {}

	/**
	 * The dirty state affects both the "must be saved" entry and whether Installation can be
	 * enabled, so both are refreshed.
	 */
	public void dirtyChanged(final ClcObject object, final boolean newDirtyValue) {
		setValidationLabel();
		enableTestAndRunButton(executionFinished); // check if saved
	}

	public void ownerChanged(final ClcObject model, final ClcObjectLockOwner newOwner) {}

	public void fieldsChanged(final ClcObject object, final boolean objectDiscarded) {}

	/**
	 * List whose entries are rebuilt from the panel's current flags and validation on every
	 * populate.
	 */
	private final class ValidationList extends StyledList {

		private static final long serialVersionUID = 1L;

		ValidationList() {
			setName("workflow.validation.list");
		}

		/**
		 * Exposes select to the entries' mouse listener, which sits outside this list.
		 */
		private void selectEntry(final String id) {
			select(id);
		}

		@Override
		protected void doPopulate() throws Exception {
			runOnEdtAndWait(new Runnable() {

				public void run() {
					// While validating, the list holds only this entry, even if older results
					// exist.
					if (isInValidation) {
						addEntry(new ValidationListEntry(ValidationList.this, "Performing validation", Color.BLACK, workflowGraphEditor));
					} else {
						Collection<WorkflowElementValidation> validations = WorkflowControllButtonsPanel.this.validation.getValidations();
						for (WorkflowElementValidation elementValidation : validations) {
							Collection<String> errors = elementValidation.getErrors();
							for (String errorMessage : errors) {
								// One entry per error, so an element with two errors gets two
								// rows.
								EditableWorkflowElement element = (EditableWorkflowElement) elementValidation.getElement();
								addEntry(new ValidationListEntry(styledList, element, errorMessage, VALIDATION_FAILED,
										workflowGraphEditor));
							}
						}
						for (String string : WorkflowControllButtonsPanel.this.validation.getTotalValidation()) {
							addEntry(new ValidationListEntry(styledList, string, VALIDATION_FAILED, workflowGraphEditor));
						}

						if (workflow.isDirty()) {
							addEntry(new ValidationListEntry(ValidationList.this, "The workflow must be saved", VALIDATION_FAILED,
									workflowGraphEditor));
						} else if (WorkflowControllButtonsPanel.this.validation.isValid()) {
							addEntry(new ValidationListEntry(ValidationList.this, "Validation successful", new DefaultClcIcon(
									"buttons/blue_checkmark"), VALIDATION_OK, workflowGraphEditor));
						}
						
						// Fallback for a state with no messages that is neither dirty nor valid,
						// so the list is never left blank.
						if (entries.isEmpty()) {
							// this shouldn't happen
							LOGGER.warn("Got no entries, so the workflow is neither valid nor not valid");
							addEntry(new ValidationListEntry(ValidationList.this, "No entries (unexpected)", VALIDATION_FAILED,
								workflowGraphEditor));
					}
				}
				};
			});
		}
	}
	
	/**
	 * One row of the validation list: a label with an icon and colored text, optionally tied to a
	 * workflow element.
	 */
	private final static class ValidationListEntry extends StyledListEntry {

		private static final long serialVersionUID = 1L;

		private final Color color;

		private final String text;

		private final Icon icon;

		private final EditableWorkflowElement element;

		private final WorkflowGraphEditor workflowGraphEditor;

		private JLabel comp;

		// For when a non-WorkflowElement message is to be displayed
		ValidationListEntry(StyledList parentList, String id, Color color, WorkflowGraphEditor workflowGraphEditor) {
			this(parentList, id, new DefaultClcIcon("actions/workflow"), color, id, null, workflowGraphEditor);
		}

		// For when a non-WorkflowElement message is to be displayed
		ValidationListEntry(StyledList parentList, String id, Icon icon, Color color, WorkflowGraphEditor workflowGraphEditor) {
			this(parentList, id, icon, color, id, null, workflowGraphEditor);
		}

		ValidationListEntry(StyledList parentList, EditableWorkflowElement element, String message,
			Color color, WorkflowGraphEditor workflowGraphEditor) {
			// An element with unique id e1, name Trim and message "Missing input" gets id
			// "e1.Missing input" and text "Trim: Missing input". A repeated message on the same
			// element therefore repeats the id.
			this(parentList, element.getUniqueId() + "." + message, element.getIcon(), color, element.getName() + ": " + message, element, workflowGraphEditor);
		}

		private ValidationListEntry(StyledList styledList, String id, Icon icon, Color color, String text, 
			EditableWorkflowElement element, WorkflowGraphEditor workflowGraphEditor) {
			super(styledList, id);
			this.icon = icon;
			this.color = color;
			this.text = text;
			this.element = element;
			this.workflowGraphEditor = workflowGraphEditor;
			// Called only after every field is assigned, because init reads them to build the
			// label.
			init();
			setBorder(null);
		}

		@Override
		public void select() {
			super.select();
			if (element != null) {
				workflowGraphEditor.setSelection(element);
			}
			comp.setBackground(parentList.getSelectedColor());
		}

		@Override
		public void unselect() {
			super.unselect();
			comp.setBackground(parentList.getBaseColor());
		}

		@Override
		public void mouseEntered(final MouseEvent e) {
			super.mouseEntered(e);
			// Hover color is applied only to unselected rows, so the selection highlight stays
			// visible.
			if (!selected) {
				comp.setBackground(parentList.getHoverColor());
			}
		}

		@Override
		public void mouseExited(final MouseEvent e) {
			super.mouseExited(e);
			if (!selected) {
				comp.setBackground(parentList.getBaseColor());
			}
		}

		@Override
		protected void init() {
			setLayout(new FlowLayout(FlowLayout.LEFT));

			comp = new JLabel(text);

			comp.setToolTipText(StringTools.getTooltipText(text));
			comp.setName(id + ".text");
			comp.setForeground(color);
			comp.setIcon(icon);
			comp.setOpaque(true);
			comp.setBackground(parentList.getBaseColor());
			// The label covers the entry and receives the mouse events, so this listener forwards
			// them. A click selects by id through the list, which ends in select for this entry.
			comp.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(final MouseEvent e) {
					((ValidationList) parentList).selectEntry(getId());
				}

				@Override
				public void mouseEntered(final MouseEvent e) {
					if (!selected) {
						ValidationListEntry.this.mouseEntered(e);
					}
				}

				@Override
				public void mouseExited(final MouseEvent e) {
					if (!selected) {
						ValidationListEntry.this.mouseExited(e);
					}
				}
			});
			add(comp);

			setName(id);
		}
	}
}
