package com.zalvevio.progene.base.workflow.metadata.importer;

import com.zalvevio.api.base.session.ApplicationContext;

/**
 * The Import Metadata element as it runs after the workflow was rewritten for grouping by
 * metadata: it imports the metadata like {@link ImportMetadataAlgo}, under its own key.
 */
public class ImportMetadataGroupingRuntimeAlgo extends ImportMetadataAlgo {

    public static final String RUNTIME_CLASS_KEY = "wf_import_metadata_grouping_runtime";

    public ImportMetadataGroupingRuntimeAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return RUNTIME_CLASS_KEY;
    }
}
