/*
 * Contributes an upstream wizard step when a workflow has Import Metadata connected to Iterate.
 * addWizardStepsIfApplicable collects those definitions and bundles them with the input's
 * parameter source and receiver into a handle. It then registers a step provider. When the
 * provider later builds its step, it installs an ImportMetadataAsUpstreamBatchConfigurationSource
 * for the single element on the receiver. It then returns either the default step for that element
 * or the next step unchanged.
 */
package com.zalvevio.progene.workflow.metadata.importer;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.upstream.UpstreamAlgoParametersSource;
import com.zalvevio.api.clc.workflow.upstream.UpstreamBatchConfigurationSource;
import com.zalvevio.api.clc.workflow.upstream.UpstreamBatchConfigurationSourceReceiver;
import com.zalvevio.api.clc.workflow.upstream.UpstreamOfBatchContributor;
import com.zalvevio.api.clc.workflow.upstream.UpstreamOfBatchContributorInput;
import com.zalvevio.api.clc.workflow.upstream.UpstreamStepProvider;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

import java.util.Collection;

public class ImportMetadataUpstreamContributor implements UpstreamOfBatchContributor {

    /**
     * Shared instance; the contributor keeps no state between calls.
     */
    public static final ImportMetadataUpstreamContributor INSTANCE = new ImportMetadataUpstreamContributor();


    @Override
    public void addWizardStepsIfApplicable(UpstreamOfBatchContributorInput input) {
        Workflow workflow = input.getWorkflow();
        Collection<ImportMetadataDefinition> definitions = ImportMetadataDefinitions.getImportMetadataDefinitions(workflow);
        // With no qualifying connections nothing is registered and the wizard is left unchanged.
        if(definitions.size() > 0) {
            UpstreamAlgoParametersSource algoParametersSource = input.getAlgoParametersSource();
            UpstreamBatchConfigurationSourceReceiver upstreamBatchConfigurationSourceReceiver = input.getUpstreamBatchConfigurationSourceReceiver();
            ImportMetadataHandle handle = new ImportMetadataHandle(definitions, algoParametersSource, upstreamBatchConfigurationSourceReceiver);
            input.addUpstreamStepProvider(new ImportMetadataStepProvider(handle, input));
        }
    }



    /**
     * Defers the work until the wizard chain is built, so the batch configuration source is
     * created from the handle at that time rather than when the contributor runs.
     */
    private static class ImportMetadataStepProvider implements UpstreamStepProvider {

        private final ImportMetadataHandle handle;
        private final UpstreamOfBatchContributorInput contributorInput;

        public ImportMetadataStepProvider(ImportMetadataHandle handle, UpstreamOfBatchContributorInput contributorInput) {
            this.handle = handle;
            this.contributorInput = contributorInput;
        }

        @Override
        public ClcWizardStepModel buildUpstreamStep(ClcWizardStepModel next) {
            Collection<ImportMetadataDefinition> definitions = handle.getDefinitions();
            // Zero definitions cannot reach here, since the provider is registered only when at
            // least one exists; two or more, for example two Import Metadata elements both wired
            // to Iterate, fail here.
            if(definitions.size() != 1) {
                throw new IllegalStateException("Only one Import Metadata going to Iterate allowed");
            }
            ImportMetadataDefinition definition = definitions.iterator().next();
            WorkflowElement element = definition.getImportMetadataElement();
           UpstreamBatchConfigurationSource upstreamBatchConfigurationSource = new ImportMetadataAsUpstreamBatchConfigurationSource(element, handle.getAlgoParametersSource());
           // The receiver gets the source before the step decision below, so it is set even when
           // no extra step is added.
           handle.getUpstreamBatchConfigurationSourceReceiver().setSource(upstreamBatchConfigurationSource);
            // When the element has no keys to check, the chain continues with next and no step is
            // inserted for it.
            if(!contributorInput.hasKeysToCheck(element)) {
                return next;
            }
            return contributorInput.buildDefaultStep(element, next);
        }

    }

}
