/*
 * Adapts the batch configuration step and its batch metadata into the lookup that distribute and
 * collect control elements use. Questions about an iterate element are answered in two ways: by
 * finding the node cluster that holds the element in the configuration step's batch unit graph, or
 * by reading column names and values from the metadata. Only isConfigurationTrivial builds the
 * graph when it is missing, so the other methods rely on it having been built already.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.control.ControlWorkflowAsserts;
import com.zalvevio.api.clc.base.workflow.control.parameter.DistributeParameters;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;
import com.zalvevio.progene.base.workflow.control.distribute.UpstreamBeginIterate;
import com.zalvevio.progene.workflow.execution.SharedAlgoParametersSource;
import com.zalvevio.progene.workflow.execution.control.distribute.DistributeIterateLookup;

import java.util.ArrayList;
import java.util.List;

public class BatchConfigurationStepModelAsDistributeIterateLookup implements DistributeIterateLookup {

	public BatchConfigurationStepModelAsDistributeIterateLookup(
			BatchConfigurationStepModel configurationStep,
			BatchMetadatas batchMetadatas,
			SharedAlgoParametersSource algoParametersSource) {
		this.configurationStep = configurationStep;
		this.batchMetadatas = batchMetadatas;
		this.algoParametersSource = algoParametersSource;
	}

	@Override
	public boolean isConfigurationTrivial(CollectDefinition definition) {
		// findNodeClusterWith, reached here and through isPerInputElementIteration, needs the
		// graph, so it is built first if it does not exist yet.
		configurationStep.refreshBatchUnitGraphIfNotBuilt();
		UpstreamBeginIterate upstreamBeginIterate = definition.getUpstreamBeginIterate();
		if (isPerInputElementIteration(upstreamBeginIterate)) {
			WorkflowElement iterateElement = upstreamBeginIterate.getIterateElement();
			BatchUnitGraph.NodeCluster cluster = configurationStep.findNodeClusterWith(iterateElement);
			List<String> byInputNames = getInputElementBasedGroupNames(cluster);
			WorkflowElement collectElement = definition.getCollectElement();
			AlgoParameters algoParameters = algoParametersSource.getAlgoParametersForElement(collectElement);
			DistributeParameters p = new DistributeParameters(algoParameters);
			List<String> outputNames = p.outputs.getAll();
			// Checks that both lists hold the same names, ignoring order. For example, inputs [A,
			// B] and outputs [B, A] give true, while [A] against [A, B] gives false.
			return (byInputNames.containsAll(outputNames) && outputNames.containsAll(byInputNames));
		}
		// An iteration that is not per input element is never trivial.
		return false;
	}

	@Override
	public List<String> getGroupableColumnNames(UpstreamBeginIterate beginIterate) {
		WorkflowElement iterateElement = beginIterate.getIterateElement();
		List<String> iterateColumNames = batchMetadatas.getColumnNames(iterateElement);
		// Keeps the current iterating column plus every column that does not iterate. For example,
		// columns [Sample, Lane, Type] with iterating [Sample, Lane] and current column Sample
		// give [Sample, Type].
		if (!isPerInputElementIteration(beginIterate)) {
			List<String> result = new ArrayList<String>();
			String curIterateColumnName = getDefaultColumnName(beginIterate);
			List<String> iteratingColumnNames = batchMetadatas.getIteratingColumnNames(iterateElement);
			for (String iterateColumnName : iterateColumNames) {
				if (iterateColumnName.equals(curIterateColumnName)
					|| !iteratingColumnNames.contains(iterateColumnName)) {
					result.add(iterateColumnName);
				}
			}
			return result;
		}
		// For a per-input-element iteration, all columns are returned unfiltered.
		return iterateColumNames;
	}

	@Override
	public List<String> getMetadataValues(UpstreamBeginIterate beginIterate, String columnName) {
		WorkflowElement iterateElement = beginIterate.getIterateElement();
		return batchMetadatas.getColumnValues(iterateElement, columnName);
	}

	@Override
	public String getDefaultColumnName(UpstreamBeginIterate beginIterate) {
		WorkflowElement iterateElement = beginIterate.getIterateElement();
		return batchMetadatas.getIteratingColumnName(iterateElement);
	}

	private boolean isPerInputElementIteration(UpstreamBeginIterate beginIterate) {
		WorkflowElement iterateElement = beginIterate.getIterateElement();
		BatchUnitGraph.NodeCluster cluster = configurationStep.findNodeClusterWith(iterateElement);
		return configurationStep.isPerInputElementIteration(cluster);
	}

	private List<String> getInputElementBasedGroupNames(BatchUnitGraph.NodeCluster cluster) {
		List<WorkflowElement> inputElements = cluster.getInputElements();
		List<String> groupNames = new ArrayList<String>(inputElements.size());
		for (WorkflowElement inputElement : inputElements) {
			// The group names are the input element names, so the assertion guards the rule that
			// per-input grouping is by name.
			ControlWorkflowAsserts.assertPerInputElementIsByName();
			groupNames.add(inputElement.getName());
		}
		return groupNames;
	}

	private final BatchConfigurationStepModel configurationStep;
	private final BatchMetadatas batchMetadatas;
	private final SharedAlgoParametersSource algoParametersSource;
}
