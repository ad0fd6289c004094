/*
 * Places the configuration list in its centre with padding and populates it on init and on
 * refresh. select and selectCurrent forward to the list's selectEntry by unique id; selectCurrent
 * reuses the id of the element the user last clicked.
 */
package com.zalvevio.progene.workflow.editor.configurationEditor;

import com.zalvevio.plugins.manager.panels.InitializablePanel;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;

/**
 * A panel to display the different options for configure a workflow.
 *
 */
final class WorkflowConfigurationEditorPanel extends InitializablePanel {

	private static final long serialVersionUID = 1L;
	private final WorkflowConfigurationEditorList configurationList;

	WorkflowConfigurationEditorPanel(
			WorkflowConfigurationEditorList workflowConfigurationEditorList) {
		this.configurationList = workflowConfigurationEditorList;
	}

	protected void doInit() {
		setLayout(new BorderLayout());
		configurationList.setOpaque(false);
		configurationList.setBorder(new EmptyBorder(10, 10, 10, 5));
		add(configurationList, BorderLayout.CENTER);
		configurationList.populate();
	}
	
	protected void doRefresh() {
		configurationList.populate();
	}

	void select(EditableWorkflowElement element) {
		configurationList.selectEntry(element.getUniqueId());
	}
	
	void selectCurrent() {
		configurationList.selectEntry(configurationList.getCurrentElementId());
	}
}
