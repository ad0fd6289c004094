package com.zalvevio.progene.workflow.execution.control.distribute;

import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;
import com.zalvevio.progene.workflow.execution.SharedAlgoParametersSource;

import java.util.List;

/**
 * An aggregation class using in the process of configuring the distribute nodes in the workflow
 * wizard.
 * 
 */
public class DistributeHandle {
	/**
	 * The list is stored and returned exactly as passed, not copied, so later changes by the
	 * caller are visible here.
	 */
	private final List<CollectDefinition> definitions;
	private final DistributeIterateLookupProvider distributeIterateLookupProvider;
	private final SharedAlgoParametersSource algoParametersSource;

	/**
	 * @param definitions The set of control nodes for which the configuration should be implemented,
	 *                    by adding a single handle.
	 * @param distributeIterateLookupProvider Used to find group information associated with the definitions in the "definitions"
	 *                    parameter.
	 * @param algoParametersSource Used to find lock information for workflow parameters.
	 */
	public DistributeHandle(List<CollectDefinition> definitions, 
			                DistributeIterateLookupProvider distributeIterateLookupProvider,
			                SharedAlgoParametersSource algoParametersSource) {
		this.definitions = definitions;
		this.distributeIterateLookupProvider = distributeIterateLookupProvider;
		this.algoParametersSource = algoParametersSource;
	}
	
	public List<CollectDefinition> getDefinitions() {
		return definitions;
	}
	
	public DistributeIterateLookupProvider getDistributeIterateLookupProvider() {
		// The provider itself is returned. Callers fetch the current lookup from it each time it
		// is needed.
		return distributeIterateLookupProvider;
	}
	
	public SharedAlgoParametersSource getAlgoParametersSource() {
		return algoParametersSource;
	}
}
