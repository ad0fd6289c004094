package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.clc.report.combine.CombinedReportTools;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactory;
import com.zalvevio.api.clc.report.combine.SectionBuilderRegistry;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The type of a report as far as combining goes: its report identifier (for a report given another
 * type by Modify Report Type, its retyped key, see {@link ReportRetypingTools}). Two reports of one type
 * give equal instances. The string form is what the order and exclude parameters store.
 */
public final class CombinableReportType {

    private final ReportIdentifier reportIdentifier;

    private CombinableReportType(ReportIdentifier reportIdentifier) {
        this.reportIdentifier = Objects.requireNonNull(reportIdentifier);
    }

    /**
     * True when the report has a type at all; forReport may only be called then.
     */
    public static boolean isValid(Report report) {
        return report.getIdentifier() != null;
    }

    public static CombinableReportType forReport(Report report) {
        if (!isValid(report)) {
            throw new IllegalArgumentException("Report without report type: " + report);
        }
        return new CombinableReportType(report.getIdentifier());
    }

    static CombinableReportType forReportIdentifier(ReportIdentifier reportIdentifier) {
        return new CombinableReportType(reportIdentifier);
    }

    public static boolean isCombinedOrSample(CombinableReportType reportType) {
        return CombinedReportTools.isCombinedOrSampleReport(reportType.getReportIdentifier());
    }

    /**
     * The combined and sample report types that some registered section builder handles.
     */
    public static Collection<? extends CombinableReportType> getAllCombined() {
        Set<CombinableReportType> result = new LinkedHashSet<CombinableReportType>();
        for (SectionBuilderFactory factory : SectionBuilderRegistry.getSectionBuilderFactories()) {
            for (ReportIdentifier reportIdentifier : SectionBuilderRegistry.getValidReportsIdentifiers(factory)) {
                if (CombinedReportTools.isCombinedOrSampleReport(reportIdentifier)) {
                    result.add(new CombinableReportType(reportIdentifier));
                }
            }
        }
        return result;
    }

    /** The report identifier that section builders take: for a retyped report, the type it was given. */
    public ReportIdentifier getReportIdentifier() {
        String key = reportIdentifier.getAsString();
        return ReportRetypingTools.isKeyForRetyped(key)
                ? new ReportIdentifier(ReportRetypingTools.parseRetyped(key).getForwardToKey()) : reportIdentifier;
    }

    public String getAsString() {
        return reportIdentifier.getAsString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CombinableReportType && reportIdentifier.equals(((CombinableReportType) o).reportIdentifier);
    }

    @Override
    public int hashCode() {
        return reportIdentifier.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
