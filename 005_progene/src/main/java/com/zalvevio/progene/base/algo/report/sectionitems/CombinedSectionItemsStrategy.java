package com.zalvevio.progene.base.algo.report.sectionitems;

/**
 * Lists the parts of a combined report that can be left out, for the report types of the input.
 */
public interface CombinedSectionItemsStrategy {

    /**
     * Adds the items for input.getReportTypes() to the input; a parent item is added before its
     * children.
     */
    void populate(CombinedSectionItemsStrategyInput input);
}
