/*
 * Pairs a guide's reference data set with usage rows, one for each relevant element;
 * WorkflowGuideReferenceDataUsageHelper builds it. The list passed in is stored and returned as
 * is, so later changes to that list show through getRows.
 */
package com.zalvevio.progene.workflow.guide.refdatausage;

import com.zalvevio.api.clc.workflow.guide.refdata.WorkflowGuideReferenceDataSet;

import java.util.List;

public class ReferenceDataUsage<E, I> {
    private final WorkflowGuideReferenceDataSet referenceDataSet;
    private final List<? extends ReferenceDataUsageRow<E, I>> rows;

    public ReferenceDataUsage(WorkflowGuideReferenceDataSet referenceDataSet, List<? extends ReferenceDataUsageRow<E, I>> rows) {
        this.referenceDataSet = referenceDataSet;
        this.rows = rows;
    }

    public WorkflowGuideReferenceDataSet getReferenceDataSet() {
        return referenceDataSet;
    }

    public List<? extends ReferenceDataUsageRow<E, I>> getRows() {
        return rows;
    }
}
