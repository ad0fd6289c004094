package com.zalvevio.progene.base.workflow.metadata.importer;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.clc.base.workflow.control.parameter.IterateParameters;
import com.zalvevio.api.clc.base.workflow.control.parameter.IterateUnitsMode;
import com.zalvevio.api.clc.base.workflow.rewrite.WorkflowRewrite;
import com.zalvevio.api.clc.base.workflow.rewrite.WorkflowRewriteContributor;

import java.util.ArrayList;

/**
 * The workflow rewrite for Import Metadata: an Import Metadata element whose output goes into an
 * Iterate is run as {@link ImportMetadataGroupingRuntimeAlgo}, so that the imported metadata
 * groups the data elements into batch units; the Iterate then takes each group as a unit, as it
 * takes the objects of each input element. Stateless; the shared instance is registered.
 */
public final class ImportMetadataInWorkflowRewriteContributor implements WorkflowRewriteContributor {

    public static final ImportMetadataInWorkflowRewriteContributor INSTANCE = new ImportMetadataInWorkflowRewriteContributor();

    private ImportMetadataInWorkflowRewriteContributor() {
    }

    @Override
    public void contribute(WorkflowRewrite rewrite) {
        for (WorkflowConnection each : new ArrayList<>(rewrite.getWorkflow().getWorkflowConnections())) {
            if (!ImportMetadataIterateCommons.isImportMetadataToIterate(each)) {
                continue;
            }
            AlgoParameters iterate = rewrite.getParameters(each.getTarget());
            new IterateParameters(iterate).iterateUnitsMode.put(IterateUnitsMode.PER_INPUT_ELEMENT);
            rewrite.setParameters(each.getTarget(), iterate);
            rewrite.setCommand(each.getSource(), ImportMetadataGroupingRuntimeAlgo.RUNTIME_CLASS_KEY);
        }
    }
}
