/*
 * Builds a Swing editor that shows the configuration of every element in a workflow as one
 * filterable list, with OK, Cancel and Reset buttons and a parameter export panel. createMainPanel
 * gives the same WorkflowConfigurationEditorList to the panel, the filter field and the buttons,
 * so filtering, applying and resetting all act on what is shown. It then registers a workflow
 * listener that re-prepares the panel or moves its selection when workflow events arrive. The
 * configPanel field is shared by that listener, the mount listener and reload, and stays null
 * until createMainPanel has run.
 */
package com.zalvevio.progene.workflow.editor.configurationEditor;

import com.zalvevio.api.base.persistence.model.PersistenceModelMountListener;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.datatypes.framework.listener.NameChangedEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;
import com.zalvevio.progene.base.workflow.event.WorkflowSelectionEvent;
import com.zalvevio.progene.workflow.editor.AbstractWorkflowEditor;
import com.zalvevio.progene.workflow.editor.WorkflowParameterExportComponent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The WorkflowConfigurationEditor is the editor shown for editing the
 * configurations of a workflow.
 * 
 * 
 */
public class WorkflowConfigurationEditor extends AbstractWorkflowEditor {

	public static final String PLUGIN_GROUP = "progene";

	/**
	 * @{inheritDoc}
	 */
	public String getSideTitle() {
		return "Workflow Configuration Editor";
	}

	/**
	 * This editor is not the default editor.
	 * 
	 * @return <code>false</code>
	 */
	public boolean isDefaultEditor() {
		return false;
	}

	/**
	 * @{inheritDoc}
	 */
	public String getName() {
		return "Workflow Configuration";
	}

	/**
	 * @{inheritDoc}
	 */
	public double getVersion() {
		return 0.1;
	}

	/**
	 * @{inheritDoc}
	 */
	public String getClassKey() {
		return "theWorkflowConfigurationEditor";
	}

	/**
	 * Gets the Contex Help key.
	 * 
	 * @return "WorkflowEditor"
	 */
	public String getClcHelpId() {
		return "WorkflowEditor";
	}

	/**
	 * Set only by createMainPanel; reload checks it for null, so mount notifications that arrive
	 * before the panel exists are ignored.
	 */
	private WorkflowConfigurationEditorPanel configPanel;

	/**
	 * @{inheritDoc}
	 */
	@Override
	protected PersistenceModelMountListener createPersistenceModelMountListener() {
		// A mount change reloads the panel, which rebuilds it and then reselects the element the
		// user last clicked.
		return new PersistenceModelMountListener() {
			public void mountChanged() {
				reload();
			}
		};
	}

	/**
	 * Creates a panel containing the editor for workflow element configuration.
	 * 
	 * @return the main panel of this editor
	 */
	@Override
	protected JComponent createMainPanel() {
		// One list instance is shared by the panel, the button panel and the filter panel, so
		// every control operates on the same entries.
		WorkflowConfigurationEditorList workflowConfigurationEditorList = new WorkflowConfigurationEditorList(
				workflow, manager);
		configPanel = new WorkflowConfigurationEditorPanel(
				workflowConfigurationEditorList);
		configPanel.prepare();
		workflow.addListener(reloadConfigurationEditor());

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(configPanel, BorderLayout.CENTER);
		mainPanel.add(createButtonPanel(configPanel,
				workflowConfigurationEditorList), BorderLayout.SOUTH);
		mainPanel.add(createFilterPanel(workflowConfigurationEditorList),
				BorderLayout.NORTH);
		return mainPanel;
	}

	/**
	 * Create a panel for filtering the list of configuration options.
	 * 
	 * @param workflowConfigurationEditorList
	 *            the configuration editor list
	 * @return the filter panel
	 */
	private JPanel createFilterPanel(
			final WorkflowConfigurationEditorList workflowConfigurationEditorList) {
		JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		filterPanel.add(new JLabel("Filter Elements: "));
		final JTextField field = new JTextField(40);
		// The callback runs only after a one-second pause in typing, because each typed key
		// restarts a non-repeating timer. It then passes the raw field text, which the list trims
		// and lowercases before filtering.
		new TextChangedNotifier().addNotificationTo(field, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				workflowConfigurationEditorList.filter(field.getText());
			}
		});
		filterPanel.add(field);
		return filterPanel;
	}

	/**
	 * Creates a workflow change listener that will reload the configuration
	 * editor when appropriate.
	 * 
	 * @return the listener
	 */
	private ObjectListener reloadConfigurationEditor() {
		return new ObjectListener() {
			public void eventOccurred(ObjectEvent event) {
				// A rename only re-prepares the panel and does not call selectCurrent, unlike
				// reload.
				if (event instanceof NameChangedEvent) {
					configPanel.prepare();
				} else if (event instanceof WorkflowSelectionEvent) {
					WorkflowSelectionEvent ev = (WorkflowSelectionEvent) event;
					List<EditableWorkflowElement> selectedElements = ev
							.getSelectedElements();
					// The list follows the workflow selection only when exactly one element is
					// selected; selecting none or several leaves the list's selection unchanged.
					if (selectedElements.size() == 1) {
						configPanel.select(selectedElements.get(0));
					}
				} else if (event instanceof WorkflowChangeEvent) {
					WorkflowChangeEvent changeEvent = (WorkflowChangeEvent) event;
					// Only the change types listed below trigger a reload, and there is no default
					// case, so any other change type leaves the editor as it is.
					switch (changeEvent.getChangeType()) {
					case ADD:
					case CONFIGURED:
					case REMOVE:
					case MIGRATION:
					case PARAMETER_NAMES:
					case UNDO_MIGRATION:
					case LOCKING_CHANGED:
					case CONNECTED:
					case UNCONNECTED:
						reload();
					}
				}
			}
		};
	}

	/**
	 * Creates the button panel presented in the bottom of the workflow
	 * configuration editor.
	 * 
	 * @param configPanel
	 *            the configuration panel
	 * @param editorList
	 *            the editor list the panel should operate on
	 * @return the button panel ready to be placed
	 */
	private JPanel createButtonPanel(
			final WorkflowConfigurationEditorPanel configPanel,
			final WorkflowConfigurationEditorList editorList) {
		JPanel buttonPanel = new JPanel(new BorderLayout());

		JPanel controlPanel = new JPanel();

		JButton finishButton = new JButton("OK");
		finishButton.setToolTipText("Applies the configuration");
		finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK commits every model through the list, which then rebuilds itself from the
				// result.
				editorList.applyConfiguration();
			}
		});
		controlPanel.add(finishButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.setToolTipText("Resets to the last configuration");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel commits nothing; it re-prepares the panel so the list is repopulated,
				// which drops edits that were never applied.
				configPanel.prepare();
			}
		});
		controlPanel.add(cancelButton);

		JButton resetButton = new JButton("Reset");
		resetButton.setToolTipText("Reset to CLC Standard Settings");
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reset restores factory settings only for elements that pass the current filter,
				// so a narrowed filter limits what is reset.
				editorList.resetConfiguration();
			}
		});
		controlPanel.add(resetButton);

		buttonPanel.add(controlPanel, BorderLayout.WEST);

		// The export component sees the workflow through an adapter: parameters are read from each
		// element with WorkflowElementBeanParameterInternal.getFrom, and getWorkflow returns the
		// editor's workflow field at the moment it is called.
		final WorkflowParameterExportComponent exportComponent = new WorkflowParameterExportComponent(
				new ParameterisedWorkflow() {
					
					@Override
					public Object getParameters(WorkflowElement element) {
						return WorkflowElementBeanParameterInternal
								.getFrom(element);
					}

					@Override
					public Workflow getWorkflow() {
						return workflow;
					}
				}, manager);
		buttonPanel.add(exportComponent.createExportPanel(), BorderLayout.EAST);

		// The three buttons and the export controls are enabled only while the list has entries;
		// the list switches them through its listEmpty property.
		final List<JComponent> enablableElements = CreateList.of(finishButton,
				cancelButton, resetButton);
		enablableElements.addAll(exportComponent.getEnableableElements());
		editorList.addPropertyListenerElements(enablableElements);
		return buttonPanel;
	}

	/**
	 * @{inheritDoc}
	 */
	public ClcIcon getMenuIcon() {
		return new DefaultClcIcon("editors/workflow_configuration");
	}

	/**
	 * @{inheritDoc}
	 */
	public int getPreferredLocation() {
		return 0;
	}

	/**
	 * Reload the configuration editor if it has been created.
	 */
	private void reload() {
		// If configPanel has not been created yet, nothing is reloaded.
		if (configPanel != null) {
			configPanel.prepare();
			configPanel.selectCurrent();
		}
	}
}
