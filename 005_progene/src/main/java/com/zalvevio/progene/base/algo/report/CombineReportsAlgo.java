/*
 * Builds one combined report from several input reports. Each input is checked, then the reports
 * are grouped by CombinableReportType in the order given by the ordering strategy in the
 * parameters. Each group becomes one section built by the section builder found for its type.
 * Combined or sample reports, which have no builder of their own, contribute their existing
 * sections instead, and excluded types are dropped in both cases. The type of each resulting
 * section is stored in an annotation, so the result can be combined again.
 */
package com.zalvevio.progene.base.algo.report;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoHistoryTools;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.report.ReportCompositeElement;
import com.zalvevio.api.clc.report.combine.CombinedReportTools;
import com.zalvevio.api.clc.report.combine.SectionBuilder;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactory;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactoryInput;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.datatypes.report.ReportElement;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;
import com.zalvevio.progene.base.algo.report.CombinedSectionExcludeUnit.WildcardMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Combine Reports: one report summarising several reports (of one or several samples), a section
 * per report type, built by the registered section builders.
 */
public class CombineReportsAlgo extends Algo {

    public static final InputChannel<Report> INPUT_CHANNEL = new InputChannel<>("Reports", Report.class, Multiplicity.AT_LEAST_ONE);

    public static final OutputChannel<Report> OUTPUT_CHANNEL = new OutputChannel<>("Combined report", Report.class, Multiplicity.ONE);

    public static final String CLASS_KEY = "combine_reports";

    /** The type of the reports this tool makes. */
    public static final ReportIdentifier COMBINED_REPORT_IDENTIFIER = new ReportIdentifier("combined_report");

    /**
     * Annotation of a combined report: the type (CombinableReportType string) of each of its
     * sections, in order, so that it can be combined again.
     */
    public static final String SECTION_TYPES_ANNOTATION = "combined_report_section_types";

    /**
     * Used both as the caption of the top element and as the report's name.
     */
    private static final String COMBINED_REPORT_CAPTION = "Combined report";

    public CombineReportsAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    /**
     * Null when the report can be combined, otherwise the reason it cannot.
     *
     * @param excludeCombined whether combined and sample reports are refused
     */
    public static String validateReportIsSupported(Report report, boolean excludeCombined) {
        // The checks run in order: no type at all, then combined or sample (accepted unless
        // excludeCombined is set), then whether a builder exists.
        ReportIdentifier reportIdentifier = report.getIdentifier();
        if (reportIdentifier == null) {
            return "The report has no report type";
        }
        if (CombinedReportTools.isCombinedOrSampleReport(reportIdentifier)) {
            return excludeCombined ? "Combined reports are not supported" : null;
        }
        // The lookup uses the identifier after retyping, so a retyped report is combined as the
        // type it was given.
        if (SectionBuildersFactory.findFactory(CombinableReportType.forReport(report).getReportIdentifier()) == null) {
            return "Reports of this type cannot be combined";
        }
        return null;
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Combine Reports";
    }

    @Override
    public List<? extends InputChannel<? extends ClcObject>> getInputChannels() {
        return Collections.singletonList(INPUT_CHANNEL);
    }

    @Override
    public List<? extends OutputChannel<? extends ClcObject>> getOutputChannels() {
        return Collections.singletonList(OUTPUT_CHANNEL);
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new CombineReportsParameters(parameters));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        List<Report> reports = new ArrayList<Report>();
        // Combined reports are accepted here (excludeCombined false), and any unsupported input
        // stops the whole run.
        for (ClcObject object : getInputObjects()) {
            if (!(object instanceof Report)) {
                throw new AlgoException(object.getName() + " is not a report");
            }
            Report report = (Report) object;
            String message = validateReportIsSupported(report, false);
            if (message != null) {
                throw new AlgoException(report.getName() + ": " + message);
            }
            reports.add(report);
        }
        if (reports.isEmpty()) {
            throw new AlgoException("No reports to combine");
        }
        CombineReportsParameters parameters = new CombineReportsParameters(getParameters());
        Collection<? extends CombinedSectionExcludeUnit> excludeUnits;
        try {
            // A malformed exclude setting is reported as an AlgoException with the same message.
            excludeUnits = parameters.combinedSections.getExcludeUnits();
        } catch (IllegalArgumentException e) {
            throw new AlgoException(e.getMessage());
        }

        // The reports of each type, types in combining order (first report of the type first).
        Map<CombinableReportType, List<Report>> reportsByType = new LinkedHashMap<CombinableReportType, List<Report>>();
        // The LinkedHashMap keeps types in first-seen order: the order B1, A1, B2 gives sections B
        // then A, with B holding B1 and B2.
        for (Report report : parameters.combinedSections.getOrderedReportStrategy().getOrdered(reports)) {
            reportsByType.computeIfAbsent(CombinableReportType.forReport(report), t -> new ArrayList<Report>()).add(report);
        }

        ReportCompositeElement content = new ReportCompositeElement(COMBINED_REPORT_CAPTION);
        ArrayList<String> sectionTypes = new ArrayList<String>();
        SectionBuilderFactoryInput factoryInput = SectionBuilderFactoryInput.forInstantiate();
        for (Map.Entry<CombinableReportType, List<Report>> entry : reportsByType.entrySet()) {
            CombinableReportType reportType = entry.getKey();
            SectionBuilderFactory factory = SectionBuildersFactory.findFactory(reportType.getReportIdentifier());
            // Validation rejected every other type without a factory, so this branch only meets
            // combined and sample reports.
            if (factory == null) {
                // combined or sample reports: their sections are taken over as they are, less the excluded types
                for (Report report : entry.getValue()) {
                    addSectionsOf(report, content, sectionTypes, excludeUnits);
                }
            } else if (!isExcluded(reportType, excludeUnits)) {
                SectionBuilder sectionBuilder = SectionBuildersFactory.instantiateSectionBuilderForReportType(factory, factoryInput, reportType);
                content.addReportElement(sectionBuilder.buildSection(entry.getValue()));
                // The raw type string, which may be a retyped key, is recorded so that combining
                // again finds the same type.
                sectionTypes.add(reportType.getAsString());
            }
        }
        Report combined = new Report(COMBINED_REPORT_CAPTION, COMBINED_REPORT_IDENTIFIER, content);
        // The annotation list runs parallel to the sections added to content.
        combined.addAnnotation(SECTION_TYPES_ANNOTATION, sectionTypes);
        combined.addHistory(AlgoHistoryTools.createAlgoHistoryEntryWithReferredObjects(null, this));
        handler.postOutputObjects(Collections.singletonList(combined), this);
    }

    /**
     * Whether the section of the report type is left out (as the specific type or as a wildcard for
     * its report identifier).
     */
    private static boolean isExcluded(CombinableReportType reportType, Collection<? extends CombinedSectionExcludeUnit> excludeUnits) {
        // A section is excluded either by its own key as a specific unit or by its effective
        // identifier as a wildcard unit; for a retyped report the two strings differ.
        CombinedSectionExcludeUnit specific = CombinedSectionExcludeUnit.forSection(WildcardMode.SPECIFIC, reportType.getAsString());
        CombinedSectionExcludeUnit wildcard = CombinedSectionExcludeUnit.forSection(WildcardMode.WILDCARD, reportType.getReportIdentifier().getAsString());
        for (CombinedSectionExcludeUnit excludeUnit : excludeUnits) {
            if (excludeUnit.isSameContentsAs(specific) || excludeUnit.isSameContentsAs(wildcard)) {
                return true;
            }
        }
        return false;
    }

    private static void addSectionsOf(Report report, ReportCompositeElement target, List<String> targetTypes,
            Collection<? extends CombinedSectionExcludeUnit> excludeUnits) {
        ReportElement reportContent = report.getContent();
        // Composite content gives its child elements as sections, any other element is one
        // section, and null content gives none.
        List<ReportElement> sections = reportContent instanceof ReportCompositeElement
                ? ((ReportCompositeElement) reportContent).getReportElements()
                : reportContent == null ? Collections.<ReportElement>emptyList() : Collections.singletonList(reportContent);
        List<String> types = getSectionTypes(report);
        for (int i = 0; i < sections.size(); i++) {
            // Section types are taken by position from the annotation; where it is missing or too
            // short, the report's own identifier string is used.
            String type = types != null && i < types.size() ? types.get(i) : report.getIdentifier().getAsString();
            if (!isExcluded(CombinableReportType.forReportIdentifier(new ReportIdentifier(type)), excludeUnits)) {
                target.addReportElement(sections.get(i));
                targetTypes.add(type);
            }
        }
    }

    /**
     * The type of each section of a combined report, or null when the report does not tell.
     */
    static List<String> getSectionTypes(Report report) {
        // An absent or non-list annotation gives null; elements are turned into strings with
        // String.valueOf, so a null element becomes "null".
        Object types = report.getAnnotation(SECTION_TYPES_ANNOTATION);
        if (!(types instanceof List)) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        for (Object type : (List<?>) types) {
            result.add(String.valueOf(type));
        }
        return result;
    }
}
