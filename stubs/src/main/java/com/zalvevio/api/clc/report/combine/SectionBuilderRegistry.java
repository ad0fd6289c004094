// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.report.combine;

import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The section builders that combined reports can use, each with the report types it reads. */
public final class SectionBuilderRegistry {
    private static final Map<SectionBuilderFactory, Set<ReportIdentifier>> FACTORIES = new LinkedHashMap<>();

    private SectionBuilderRegistry() {
    }

    public static synchronized void register(SectionBuilderFactory factory, Collection<ReportIdentifier> validReports) {
        FACTORIES.put(factory, new LinkedHashSet<>(validReports));
    }

    public static synchronized Collection<? extends SectionBuilderFactory> getSectionBuilderFactories() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(FACTORIES.keySet()));
    }

    public static synchronized Set<ReportIdentifier> getValidReportsIdentifiers(SectionBuilderFactory factory) {
        Set<ReportIdentifier> s = FACTORIES.get(factory);
        return s == null ? Collections.emptySet() : Collections.unmodifiableSet(s);
    }
}
