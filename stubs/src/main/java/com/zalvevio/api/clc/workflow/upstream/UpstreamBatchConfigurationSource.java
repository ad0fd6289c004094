// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.upstream;

import com.zalvevio.api.base.workflow.WorkflowElement;

import java.util.List;

/** Something upstream of an Iterate element (e.g. imported metadata) that supplies the columns to batch by. */
public interface UpstreamBatchConfigurationSource {
    String getSourceCaption();

    boolean isSupplyingIterateColumns(WorkflowElement iterateElement);

    UpstreamBatchConfigurationIterateColumns getIterateColumns(WorkflowElement iterateElement);

    /** Identifies where columns come from; implementations define equals and hashCode. */
    interface OriginKey {
    }

    interface UpstreamBatchConfigurationIterateColumns {
        String getColumnSourceDescription();

        List<String> getColumns();

        OriginKey getOriginKey();
    }
}
