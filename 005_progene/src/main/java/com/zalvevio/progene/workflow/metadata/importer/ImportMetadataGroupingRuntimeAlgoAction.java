/*
 * Variant of the Import Metadata action that keeps the parent's name, icon and group handling but
 * reports its own class key and creates an ImportMetadataGroupingRuntimeAlgo instead.
 */
package com.zalvevio.progene.workflow.metadata.importer;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataGroupingRuntimeAlgo;

public class ImportMetadataGroupingRuntimeAlgoAction extends ImportMetadataAlgoAction {

    private static final long serialVersionUID = 1;

    @Override
    public String getClassKey() {
        return "wf_import_metadata_grouping_runtime";
    }

    @Override
    public Algo createAlgo() {
        return new ImportMetadataGroupingRuntimeAlgo(getManager());
    }
        

}
