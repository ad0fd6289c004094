/*
 * Services the configuration wizard offers a contributor. It exposes the workflow's connections,
 * the configuration mode and the workbench manager. It also provides factories for a step model,
 * its wizard state and a validator, which take the element and the parameter keys being
 * configured.
 */
package com.zalvevio.progene.workflow.manager.configure.contribute;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationStepModel;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationWizardState;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidator;

import java.util.Collection;

public interface WorkflowElementConfigContext {
	
	/**
	 * The mute adapter passes these connections to add-ons deciding whether an element is muted.
	 */
	public Collection<? extends WorkflowConnection> getConnections();
	
	/**
	 * `MuteWorkflowElementConfigContributor` only acts when this is EXECUTE.
	 */
	public WorkflowConfigurationMode getConfigurationMode();
	
	public WorkbenchManager getManager();
	
	/**
	 * The new step model is given `nextStep`, the step that follows it in the wizard.
	 */
	public WorkflowConfigurationStepModel createStepModel(WorkflowElement element, AlgoParameters algoParameters, ClcWizardStepModel nextStep);
	
	public WorkflowConfigurationWizardState prepareState(WorkflowElement element, WorkflowConfigurationStepModel stepModel, Collection<Key<?>> algoKeys, Collection<KeyChecker> keyCheckers);
	
	public WorkflowConfigurationValidator createValidator(WorkflowElement element, Collection<Key<?>> algoKeys, WorkflowConfigurationWizardState state);
	
	public WizardContentsFactory getWizardContentsFactory();
	
}
