package com.zalvevio.progene.base.workflow.metadata.importer;

import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Import Metadata element as it runs after the workflow was rewritten for grouping by
 * metadata: it imports the metadata like {@link ImportMetadataAlgo}, under its own key, and hands
 * the elements on in groups, one per value of the grouping column (by default the first column),
 * each group a batch unit of the Iterate it feeds.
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

    @Override
    protected void postOutput(OutputHandler handler, Map<ClcObject, Map<String, String>> rows) throws InterruptedException {
        String column = new ImportMetadataParameters(getParameters()).groupingColumn.get();
        Map<String, List<ClcObject>> groups = new LinkedHashMap<>();
        for (Map.Entry<ClcObject, Map<String, String>> each : rows.entrySet()) {
            Map<String, String> row = each.getValue();
            String value = column == null ? row.values().iterator().next() : row.get(column);
            groups.computeIfAbsent(value, k -> new ArrayList<>()).add(each.getKey());
        }
        for (List<ClcObject> each : groups.values()) {
            handler.postOutputObjects(each, this);
        }
    }
}
