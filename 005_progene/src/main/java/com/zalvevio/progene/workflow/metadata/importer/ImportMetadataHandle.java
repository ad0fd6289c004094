/*
 * Bundles what an Import Metadata wizard step needs: the Import Metadata definitions found in the
 * workflow, the source of upstream algorithm parameters, and the receiver that is handed the batch
 * configuration source. ImportMetadataUpstreamContributor builds one handle, and its step provider
 * reads all three when the step is built.
 */
package com.zalvevio.progene.workflow.metadata.importer;

import com.zalvevio.api.clc.workflow.upstream.UpstreamAlgoParametersSource;
import com.zalvevio.api.clc.workflow.upstream.UpstreamBatchConfigurationSourceReceiver;

import java.util.Collection;

public class ImportMetadataHandle {
    /**
     * Stored as given; the step provider requires this collection to hold exactly one definition.
     */
    private final Collection<ImportMetadataDefinition> definitions;
    private final UpstreamAlgoParametersSource algoParametersSource;
    private final UpstreamBatchConfigurationSourceReceiver upstreamBatchConfigurationSourceReceiver;

    public ImportMetadataHandle(Collection<ImportMetadataDefinition> definitions, UpstreamAlgoParametersSource algoParametersSource, UpstreamBatchConfigurationSourceReceiver upstreamBatchConfigurationSourceReceiver) {
        this.definitions = definitions;
        this.algoParametersSource = algoParametersSource;
        this.upstreamBatchConfigurationSourceReceiver = upstreamBatchConfigurationSourceReceiver;
    }


    public Collection<ImportMetadataDefinition> getDefinitions() {
        return definitions;
    }

    public UpstreamAlgoParametersSource getAlgoParametersSource() {
        return algoParametersSource;
    }

    public UpstreamBatchConfigurationSourceReceiver getUpstreamBatchConfigurationSourceReceiver() {
        return upstreamBatchConfigurationSourceReceiver;
    }
}
