/*
 * Stores the left-out parts of a combined report as a multi-valued string key, with one unit
 * string form per value. It converts between those strings and CombinedSectionExcludeUnit objects.
 * It also carries the report ordering strategy given at construction and hands out the single
 * section builder based items strategy.
 */
package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.progene.base.algo.report.sectionitems.CombinedSectionItemsStrategy;
import com.zalvevio.progene.base.algo.report.sectionitems.SectionBuildersCombinedSectionItemsStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The parts left out of a combined report: one CombinedSectionExcludeUnit string per value.
 */
public class CombinedSectionsKey extends Key<String> {

    public static final String LOCAL_KEY = "exclude";

    private final OrderedReportStrategy orderedReportStrategy;

    /**
     * @param orderedReportStrategy the order in which the input reports are combined
     */
    public CombinedSectionsKey(AlgoParametersInterpreter interpreter, OrderedReportStrategy orderedReportStrategy) {
        super(interpreter, LOCAL_KEY, String.class);
        setShortDescription("Exclude");
        // The key can hold zero to any number of values, so an empty key means nothing is
        // excluded.
        setMultiplicity(0, Integer.MAX_VALUE);
        this.orderedReportStrategy = orderedReportStrategy;
    }

    public CombinedSectionItemsStrategy getItemsStrategy() {
        return SectionBuildersCombinedSectionItemsStrategy.INSTANCE;
    }

    public OrderedReportStrategy getOrderedReportStrategy() {
        return orderedReportStrategy;
    }

    /**
     * @throws IllegalArgumentException if a stored value is not the string form of a unit
     */
    public Collection<? extends CombinedSectionExcludeUnit> getExcludeUnits() {
        List<CombinedSectionExcludeUnit> result = new ArrayList<CombinedSectionExcludeUnit>();
        // Parsing is strict: one malformed stored value makes the whole call throw instead of
        // being skipped. Units come back in the stored order.
        for (String value : getAll()) {
            result.add(CombinedSectionExcludeUnit.fromString(value));
        }
        return result;
    }

    public void setExcludeUnits(Collection<? extends CombinedSectionExcludeUnit> excludeUnits) {
        List<String> values = new ArrayList<String>(excludeUnits.size());
        for (CombinedSectionExcludeUnit excludeUnit : excludeUnits) {
            // Units are turned into their string forms in the collection's iteration order before
            // being stored.
            values.add(excludeUnit.getAsString());
        }
        putAll(values);
    }
}
