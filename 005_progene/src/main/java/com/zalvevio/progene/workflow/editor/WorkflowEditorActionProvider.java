/*
 * Supplies the Swing actions for a workflow editor. The test-run action is created lazily by
 * testRunAction, registered with the workbench action manager, and reused after that. The
 * installer action reads its enabled state through a supplier backed by a mutable flag. The
 * add-element action delegates to the editable workflow manager. addWorkflowExectionListener and
 * cleanUp use runAction directly, so they expect testRunAction to have been called first, because
 * that is the only place runAction is created.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionListener;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.execution.GenericWorkflowAction;

import java.awt.event.ActionEvent;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;

public class WorkflowEditorActionProvider {
	
	private final EditableWorkflow workflow;
	private final WorkbenchManager manager;
	private final EditableWorkflowManager workflowManager;
	
	/**
	 * Null until the first testRunAction call, then the same instance for every later call.
	 */
	private GenericWorkflowAction runAction;
	
	WorkflowEditorActionProvider( EditableWorkflow workflow, WorkbenchManager manager, EditableWorkflowManager workflowManager ) {
		this.workflow = workflow;
		this.manager = manager;
		this.workflowManager = workflowManager;
	}
	
	private void initRunAction( EditableWorkflow workflow, WorkbenchManager manager ) {
		// The facade result is cast, so it must be a GenericWorkflowAction; any other type throws
		// ClassCastException here.
		runAction = (GenericWorkflowAction) WorkflowActionFacade.getInstance().newTestWorkflowAction( workflow );
		runAction.init(manager);
		manager.getActionManager().registerAction(runAction);
	}

	void addWorkflowExectionListener( WorkflowExecutionListener listener ) {
		runAction.addWorkflowExecutionListener(listener);
	}
	
	public AbstractAction testRunAction() {
		if (runAction == null) {
			initRunAction( workflow, manager );
		}
		return runAction;
	}
	
	void cleanUp() {
		// Undoes the registerAction in initRunAction by looking the action up through its class
		// key.
		manager.getActionManager().deRegisterAction(runAction.getClassKey());
	}
	
	private boolean installerEnabled = false;
	public void setInstallerActionEnabled( boolean enabled ) {
		this.installerEnabled = enabled;
	}
	/**
	 * Reads installerEnabled on each call instead of capturing it, so later
	 * setInstallerActionEnabled calls also affect installer actions created earlier.
	 */
	private BooleanSupplier installerEnabledSupplier = new BooleanSupplier() {
		@Override
		public boolean getAsBoolean() {
			return installerEnabled;
		}
	};
	
	public AbstractAction createInstallerAction() {
		return new WorkflowInstallationFromEditorAction(manager, workflow, installerEnabledSupplier);
	}
	
	/**
	 * Each call returns a new action; every one of them calls addNewElementsFromDialog on the same
	 * workflow manager.
	 */
	public AbstractAction addElementAction() {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				workflowManager.addNewElementsFromDialog();
			}
		};
	}
}
