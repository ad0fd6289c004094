/*
 * Supplies per-element parameters for a batch run of a workflow. getParameters tries special cases
 * first. When the batch has an export subdirectory name, each element that registers an output
 * directory gets a copy of its parameters in which every output-directory URL is extended by the
 * sanitized subdirectory name, cached per element unique id. The element with id
 * "externally_set_metadata" gets fresh parameters carrying the batch's result metadata entries.
 * Any other element uses the batch's copied configured parameters, or else its own parameters.
 * getWorkflow picks the metadata-supporting workflow from the context whenever metadata entries
 * exist.
 */
package com.zalvevio.progene.workflow.execution.batch.support;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.metadata.ExternallySetMetadataParameters;
import com.zalvevio.api.clc.base.workflow.metadata.MetadataColumnAndValue;
import com.zalvevio.api.clc.persistence.file.ContainerUtils;
import com.zalvevio.api.clc.workflow.outputdirectory.AlgoWithOutputDirectoryRegistrant;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.progene.workflow.execution.batch.BatchDefinition;
import com.zalvevio.progene.workflow.execution.batch.BatchExportCommons;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDecider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public abstract class AbstractWorkflowBatchParameterisedWorkflow implements ParameterisedWorkflow {

	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, AbstractWorkflowBatchParameterisedWorkflow.class);

	/**
	 * Export-adjusted parameters keyed by element unique id, so repeated lookups return the same
	 * object instead of rebuilding it and appending the subdirectory again.
	 */
	private final Map<String, WorkflowElementBeanParameterInternal> snapshotOfExportParameters = new HashMap<>();
	protected final WorkflowBatchDecider.WorkflowBatchSetContext ctx;
	protected final Map<String, WorkflowElementBeanParameterInternal> copiedConfiguredParameters;
	private final String exportSubDirectoryName;
	private final Collection<? extends MetadataColumnAndValue> resultMetadataEntries;

	public AbstractWorkflowBatchParameterisedWorkflow(
			String batchName, BatchDefinition definition,
			Map<String, WorkflowElementBeanParameterInternal> copiedConfiguredParameters,
			Collection<? extends MetadataColumnAndValue> resultMetadataEntries,
			WorkflowBatchDecider.WorkflowBatchSetContext ctx
			) {
		this.ctx = ctx;
		this.copiedConfiguredParameters = copiedConfiguredParameters;
		// May be null, in which case getParametersInner skips the export-directory rewriting
		// entirely.
		exportSubDirectoryName = ctx.getExportSubDirectoryName(definition, batchName);
		this.resultMetadataEntries = resultMetadataEntries;
	}

	/**
	 * Returns null when no special case applies, and getParameters takes null to mean it should
	 * fall back to the runtime or configured parameters.
	 */
	protected WorkflowElementBeanParameterInternal getParametersInner(WorkflowElement element) {
		String uniqueId = element.getUniqueId();
		if (exportSubDirectoryName != null) {
			AlgoWithOutputDirectoryRegistrant outputDirectoryRegistrant = BatchExportCommons.getAlgoWithOutputDirectoryRegistrantIfExists(element);
			if (outputDirectoryRegistrant != null) {
				// The snapshot is built on the first lookup and reused, so later changes to the
				// configured parameters for this element are not picked up.
				WorkflowElementBeanParameterInternal existingSnapshot = snapshotOfExportParameters.get(uniqueId);
				if(existingSnapshot != null) {
					return existingSnapshot;
				}
				AlgoParameters algoParameters = getAlgoParametersForExport(element, outputDirectoryRegistrant);
				WorkflowElementBeanParameterInternal newSnapshot = WorkflowElementBeanParameterInternal.createFrom(algoParameters);
				snapshotOfExportParameters.put(uniqueId, newSnapshot);
				return newSnapshot;
			}
		}
		// Not cached: the metadata parameters are rebuilt on every call from defaults plus
		// resultMetadataEntries.
		if("externally_set_metadata".equals(uniqueId)) {
			AlgoParameters algoParameters = new AlgoParameters();
			ExternallySetMetadataParameters p = new ExternallySetMetadataParameters(algoParameters);
			p.setToDefault();
			p.setMetadataEntries(resultMetadataEntries);
			return WorkflowElementBeanParameterInternal.createFrom(algoParameters);
		}
		return null;
	}

	@Override
	public WorkflowElementBeanParameterInternal getParameters(WorkflowElement element) {
		WorkflowElementBeanParameterInternal fromInner = getParametersInner(element);
		if(fromInner != null) {
			return fromInner;
		}
		return getRuntimeOrConfiguredParameters(element);
	}

	/**
	 * A configured entry wins even when its value is null, because the test is containsKey rather
	 * than a null check.
	 */
	private WorkflowElementBeanParameterInternal getRuntimeOrConfiguredParameters(WorkflowElement element) {
		String uniqueId = element.getUniqueId();
		if (copiedConfiguredParameters.containsKey(uniqueId)) {
			return copiedConfiguredParameters.get(uniqueId);
		}
		else {
			return WorkflowElementBeanParameterInternal.getFrom(element);
		}
	}

	private AlgoParameters getAlgoParametersForExport(WorkflowElement element, AlgoWithOutputDirectoryRegistrant outputDirectoryRegistrant) {
		WorkflowElementBeanParameterInternal parameters = getRuntimeOrConfiguredParameters(element);
		Map<String, Parameter<?>> configuredParameters = parameters.getInternalAlgoParameters();
		// A shallow copy, so the Parameter objects are shared with the configured map; changed
		// URLs therefore go into newly created Parameter instances instead of being set on the
		// existing ones.
		Map<String, Parameter<?>> copyOfParameters = new HashMap<>(configuredParameters);
		AlgoParameters algoParameters = new AlgoParameters();
		algoParameters.restoreFromMap(copyOfParameters);
		// Keys with no ClcUrl parameter are logged and skipped, and keys whose URL value is unset
		// are skipped silently.
		Collection<String> filesKeys = outputDirectoryRegistrant.getOutputDirectoryFileKeys(element.getCommandId(), copyOfParameters.keySet());
		for (String filesKey : filesKeys) {
			Parameter<ClcUrlBean> configuredParameter = algoParameters.getClcUrl(filesKey);
			if (configuredParameter == null) {
				LOGGER.warn("No output destination parameter for " + element.getName() + " at key " + filesKey + ", had for " + copyOfParameters.keySet());
				continue;
			}
			ClcUrlBean selectedOutputDirectory = configuredParameter.getValue();
			if (selectedOutputDirectory == null) {
				continue;
			}
			// Example: old URL "a/out" with sanitized name "B1" gives "a/out/B1", while "a/out/"
			// gives "a/out/B1/", so the trailing separator is kept.
			String sanitized = ContainerUtils.getLegalName(exportSubDirectoryName, false);
			String oldUrl = selectedOutputDirectory.getUrl();
			String separator = "/";
			String url;
			if (oldUrl.endsWith(separator)) {
				url = oldUrl + sanitized + separator;
			}
			else {
				url = oldUrl + separator + sanitized;
			}

			ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
			// The new parameter copies the option, descriptions, value definition and mandatory
			// flag, and changes only the value.
			ClcUrlBean newSelectedOutputDirectory = pf.createClcUrl(sanitized, url);
			Parameter<ClcUrlBean> copyOfParameter = 
					pf.createClcUrlParameter(
							configuredParameter.getOption(), 
							configuredParameter.getShortDescription(), 
							configuredParameter.getLongDescription(), 
							configuredParameter.getValueDefinition(), 
							configuredParameter.isMandatory(), 
							newSelectedOutputDirectory
							);
			algoParameters.putClcUrl(filesKey, copyOfParameter);
		}
		return algoParameters;
	}

	@Override
	public Workflow getWorkflow() {
		// The metadata entries are delivered through the "externally_set_metadata" element, so a
		// non-empty list needs the workflow variant that contains it.
		if(!resultMetadataEntries.isEmpty()) {
			return ctx.getWorkflowSupportingExternallySetMetadata();
		}
		else {
			return ctx.getWorkflow();
		}
	}
}
