/*
 * Models the two kinds of report type choice: Specific wraps a CombinableReportType and Wildcard
 * wraps a ReportIdentifier. They share a base class whose private constructor keeps these nested
 * classes the only subclasses. Both give a key string, which becomes the report type part of
 * section keys. Equality and hashing rest on that key together with the concrete class.
 */
package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A report type offered for section choices: either a specific type found in the input, or a
 * wildcard standing for every report of a report identifier (used when the input is not known).
 */
public abstract class ReportTypeOption {

    private ReportTypeOption() {
    }

    /**
     * Keeps the input order, with one Specific per type; an empty list gives an empty list.
     */
    public static List<? extends ReportTypeOption> specifics(List<? extends CombinableReportType> reportTypes) {
        List<Specific> result = new ArrayList<Specific>(reportTypes.size());
        for (CombinableReportType reportType : reportTypes) {
            result.add(new Specific(reportType));
        }
        return result;
    }

    public static Wildcard wildcard(ReportIdentifier reportIdentifier) {
        return new Wildcard(reportIdentifier);
    }

    public abstract ReportIdentifier getReportIdentifier();

    /**
     * The report type part of section keys made for this option.
     */
    public abstract String getKey();

    @Override
    public boolean equals(Object o) {
        // A Specific and a Wildcard are never equal even when their keys are the same string,
        // because the classes must match. Hashing on the key alone stays consistent with this.
        return o != null && o.getClass() == getClass() && getKey().equals(((ReportTypeOption) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return getKey();
    }

    public static final class Specific extends ReportTypeOption {
        private final CombinableReportType reportType;

        private Specific(CombinableReportType reportType) {
            // A null type is rejected here, so getKey never meets one.
            this.reportType = Objects.requireNonNull(reportType);
        }

        public CombinableReportType getReportType() {
            return reportType;
        }

        @Override
        public ReportIdentifier getReportIdentifier() {
            return reportType.getReportIdentifier();
        }

        @Override
        public String getKey() {
            return reportType.getAsString();
        }
    }

    public static final class Wildcard extends ReportTypeOption {
        private final ReportIdentifier reportIdentifier;

        private Wildcard(ReportIdentifier reportIdentifier) {
            // A null identifier is rejected here for the same reason, so a wildcard key is always
            // available.
            this.reportIdentifier = Objects.requireNonNull(reportIdentifier);
        }

        @Override
        public ReportIdentifier getReportIdentifier() {
            return reportIdentifier;
        }

        @Override
        public String getKey() {
            return reportIdentifier.getAsString();
        }
    }
}
