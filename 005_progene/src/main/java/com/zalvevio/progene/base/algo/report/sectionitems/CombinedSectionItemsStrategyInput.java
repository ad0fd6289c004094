package com.zalvevio.progene.base.algo.report.sectionitems;

import com.zalvevio.api.clc.datatypes.report.table.ReportTableColumnIdentifier;
import com.zalvevio.api.free.datatypes.report.identifier.ReportElementIdentifier;
import com.zalvevio.progene.base.algo.report.CombinedSectionExcludeUnit.WildcardMode;
import com.zalvevio.progene.base.algo.report.ReportTypeOption;

import java.util.List;

/**
 * Receives the items a CombinedSectionItemsStrategy lists. Each add returns a reference to the new
 * item, to be passed as parent of its children.
 */
public interface CombinedSectionItemsStrategyInput {

    List<? extends ReportTypeOption> getReportTypes();

    /**
     * Applies to the items added after the call.
     */
    void setWildcardMode(WildcardMode wildcardMode);

    ItemReference addSection(String key, String caption);

    ItemReference addSubSection(String key, String caption, ItemReference sectionReference);

    ItemReference addSectionElement(ReportElementIdentifier elementIdentifier, String caption, ItemReference parentReference);

    ItemReference addTableColumn(ReportTableColumnIdentifier columnIdentifier, String caption, ItemReference parentReference);

    /**
     * Opaque handle on an added item.
     */
    interface ItemReference {
    }
}
