package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.clc.report.combine.SectionBuilder;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactory;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactoryInput;
import com.zalvevio.api.clc.report.combine.SectionBuilderRegistry;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Links report types to the registered section builders that put them into a combined report.
 */
public final class SectionBuildersFactory {

    private SectionBuildersFactory() {
    }

    /**
     * The report types a combined or sample report holds: the types of its sections as Combine
     * Reports recorded them, or else its own type; callers drop the combined types.
     */
    public static Collection<? extends CombinableReportType> getReportTypesInCombinedReport(Report report) {
        if (!CombinableReportType.isValid(report)) {
            return Collections.emptySet();
        }
        List<String> sectionTypes = CombineReportsAlgo.getSectionTypes(report);
        if (sectionTypes == null) {
            return Collections.singleton(CombinableReportType.forReport(report));
        }
        Set<CombinableReportType> result = new LinkedHashSet<CombinableReportType>();
        for (String type : sectionTypes) {
            result.add(CombinableReportType.forReportIdentifier(new ReportIdentifier(type)));
        }
        return result;
    }

    /**
     * The first registered factory that handles reports with the identifier, or null.
     */
    public static SectionBuilderFactory findFactory(ReportIdentifier reportIdentifier) {
        for (SectionBuilderFactory factory : SectionBuilderRegistry.getSectionBuilderFactories()) {
            if (SectionBuilderRegistry.getValidReportsIdentifiers(factory).contains(reportIdentifier)) {
                return factory;
            }
        }
        return null;
    }

    /**
     * A section builder of the factory for reports of the given type.
     */
    public static SectionBuilder instantiateSectionBuilderForReportType(SectionBuilderFactory factory,
            SectionBuilderFactoryInput factoryInput, CombinableReportType reportType) {
        return factory.createInstance(factoryInput);
    }
}
