/*
 * Builds the configuration data for one workflow element: its parameters, the keys to show, and
 * the key checkers. Parameters come from a pluggable function. Interpreters come from the
 * overridable getAlgoInterpreters. WorkflowWorkbenchTool filters the keys, using an
 * input-multiplicity source that forwards to a second pluggable function. Keys flagged as ignored
 * for the current configuration mode are then dropped. The one-argument constructor chooses EDIT
 * mode, converts elements through WorkflowBaseTool, and supplies no multiplicity.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.algorithm.parameter.keys.WorkflowSettingsForKey;
import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.progene.workflow.util.WorkflowInputMultiplicitySource;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

public class WorkflowElementConfigurationSource {
	
	private final WorkbenchManager manager;
	private final WorkflowConfigurationMode configurationMode;
	private final Function<WorkflowElement, AlgoParameters> algoParametersSource;
	private final Function<WorkflowElement, DoubleInt> inputElementMultiplicitySource;
	
	/**
	 * Adapts the multiplicity function to the interface getFilteredKeys expects; being an inner
	 * class, it reads the outer field on each call.
	 */
	private final WorkflowInputMultiplicitySource workflowInputMultiplicitySource = new WorkflowElementConfigurationAsInputMultiplicitySource();
	
	
	public WorkflowElementConfigurationSource( WorkbenchManager manager, 
											   WorkflowConfigurationMode configurationMode, 
											   Function<WorkflowElement, AlgoParameters> algoParametersSource, 
											   Function<WorkflowElement, DoubleInt> inputElementMultiplicitySource ) {
		this.manager = manager;
		this.configurationMode = configurationMode;
		this.algoParametersSource = algoParametersSource;
		this.inputElementMultiplicitySource = inputElementMultiplicitySource;
	}
	
	public WorkflowElementConfigurationSource( WorkbenchManager manager ) {
		this( manager, WorkflowConfigurationMode.EDIT, new DefaultAlgoParametersSource(), new DefaultInputElementMultiplicitySource() );
	}
	
	public WorkflowElementConfigurationObject getConfigurationData( WorkflowElement element ) {
		return internalElementConfiguration(element);
	}
	
	private WorkflowElementConfigurationObject internalElementConfiguration( WorkflowElement element ) {
		// Parameters come first because both interpreter lookup and key filtering take them as
		// input.
		AlgoParameters parameters = algoParametersSource.apply(element);
		Collection<? extends AlgoParametersInterpreter> inter = getAlgoInterpreters( element, parameters );
		Collection<Key<?>> filteredKeys = WorkflowWorkbenchTool.getFilteredKeys(element, parameters, inter, workflowInputMultiplicitySource);
		Collection<Key<?>> keys = selectKeysToNotIgnore( filteredKeys );
		// Each interpreter is mapped to a key checker, and interpreters that map to null are left
		// out of the list.
		Collection<KeyChecker> checkers = IterableTools.getMappedAndNullFilteredList(inter, WorkflowWorkbenchTool.toKeyChecker(manager));
		return new WorkflowElementConfigurationObject(keys, checkers, parameters );
	}

	/**
	 * Protected so a subclass can supply other interpreters; the keys and checkers built from the
	 * result follow whatever it returns.
	 */
	protected Collection<? extends AlgoParametersInterpreter> getAlgoInterpreters( WorkflowElement element, AlgoParameters parameters ) {
		return WorkflowWorkbenchTool.getInterpreters( element, manager, parameters );
	}

	/**
	 * Keeps the input order; for example keys [a, b, c] with only b ignored in the current mode
	 * give [a, c].
	 */
	private Collection<Key<?>> selectKeysToNotIgnore( Collection<Key<?>> keys ) {
		Collection<Key<?>> result = new ArrayList<>( keys.size() );
		for( Key<?> key : keys ) {
			if( isIgnoreKeyByWorkflowSettings(key, configurationMode) ) {
				continue;
			}
			result.add(key);
		}
		return result;
	}

	/**
	 * EDIT and EDIT_NO_WORKFLOW_ROLE both use the configure-time flag, and EXECUTE uses the
	 * runtime flag. Any other mode throws IllegalArgumentException, including one added to the
	 * enum later without a case here.
	 */
	public static boolean isIgnoreKeyByWorkflowSettings( Key<?> key, WorkflowConfigurationMode configurationMode ) {
		WorkflowSettingsForKey workflowSettings = key.getWorkflowSettings();
		switch( configurationMode ) {
			case EDIT :
			case EDIT_NO_WORKFLOW_ROLE :
				return workflowSettings.isIgnoreAtConfigure();
			case EXECUTE :
				return workflowSettings.isIgnoreAtRuntime();
			default :
				throw new IllegalArgumentException("Unexpected configuration mode " + configurationMode );
		}
	}
	
	private class WorkflowElementConfigurationAsInputMultiplicitySource implements WorkflowInputMultiplicitySource {

		@Override
		public DoubleInt getWorkflowInputMultiplicity( WorkflowElement wfInputElement ) {
			return inputElementMultiplicitySource.apply(wfInputElement);
		}

	}
	
	
	
	/**
	 * Only the outer class can create it. Keys and checkers are returned as unmodifiable views of
	 * the stored collections, while parameters are returned as the same object.
	 */
	public static class WorkflowElementConfigurationObject {
		private final Collection<Key<?>> keys;
		private final Collection<KeyChecker> keyCheckers;
		private final AlgoParameters parameters;
		
		private WorkflowElementConfigurationObject( Collection<Key<?>> keys, Collection<KeyChecker> checkers, AlgoParameters parameters ) {
			this.keys = keys;
			this.keyCheckers = checkers;
			this.parameters = parameters;
		}

		public Collection<Key<?>> getKeys() {
			return Collections.unmodifiableCollection(keys);
		}

		public Collection<KeyChecker> getKeyCheckers() {
			return Collections.unmodifiableCollection(keyCheckers);
		}

		public AlgoParameters getParameters() {
			return parameters;
		}
	}
	
	
	
	/**
	 * Default parameter source: converts the element with WorkflowBaseTool.toAlgoParameters.
	 */
	public static class DefaultAlgoParametersSource implements Function<WorkflowElement, AlgoParameters> {
		@Override
		public AlgoParameters apply( WorkflowElement t ) {
			return WorkflowBaseTool.toAlgoParameters(t);
		}
	}
	
	/**
	 * Returns null for every element, so key filtering gets no multiplicity value from this
	 * default.
	 */
	public static class DefaultInputElementMultiplicitySource implements Function<WorkflowElement, DoubleInt> {
		@Override
		public DoubleInt apply( WorkflowElement t ) {
			return null;
		}
	}
}
