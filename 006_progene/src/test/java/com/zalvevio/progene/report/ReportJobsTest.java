package com.zalvevio.progene.report;

import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.datatypes.report.ReportCompositeElement;
import com.zalvevio.api.clc.datatypes.report.ReportStringElement;
import com.zalvevio.api.clc.gui.wizard.DefaultWizardState;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.report.combine.SectionBuilder;
import com.zalvevio.api.clc.report.combine.SectionBuilderRegistry;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.datatypes.report.ReportElement;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.actions.wizards.report.CombinedSectionsWizardWidget;
import com.zalvevio.progene.actions.wizards.report.ReportOrderWizardWidget;
import com.zalvevio.progene.base.algo.report.CombineReportsAlgo;
import com.zalvevio.progene.base.algo.report.CombineReportsParameters;
import com.zalvevio.progene.base.algo.report.CombinedSectionExcludeUnit;
import com.zalvevio.progene.base.algo.report.SetReportTypeParameters;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Combine Reports and Modify Report Type from the toolbox, on reports of tools whose section builders the host has. */
class ReportJobsTest {
    private static final ReportIdentifier TRIM = new ReportIdentifier("trim_reads_report");
    private static final ReportIdentifier MAPPING = new ReportIdentifier("read_mapping_report");
    private static final ReportIdentifier QC = new ReportIdentifier("qc_report");
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
        // the host's section builders for the reports of three of its tools
        SectionBuilderRegistry.register(input -> builder("trim_reads", "Trimming"), List.of(TRIM));
        SectionBuilderRegistry.register(input -> builder("read_mapping", "Read mapping"), List.of(MAPPING));
        SectionBuilderRegistry.register(input -> builder("qc", "Quality control"), List.of(QC));
    }

    private static SectionBuilder builder(String algoClassKey, String caption) {
        return new SectionBuilder() {
            public String getAlgoClassKey() {
                return algoClassKey;
            }

            public String getCaption() {
                return caption;
            }
        };
    }

    private static Report report(String sample, ReportIdentifier type) {
        ReportCompositeElement content = new ReportCompositeElement("Summary");
        content.addReportElement(new ReportStringElement(sample + " " + type));
        return new Report(sample, type, content);
    }

    private static AlgoAction action(String key) {
        return (AlgoAction) launcher.getManager().getActionManager().getAction(key);
    }

    private static Report combine(AlgoParameters parameters, Report... reports) throws Exception {
        List<ClcObject> out = action("CombinedResequencingReportAction").run(Arrays.asList(reports), parameters);
        assertEquals(1, out.size());
        Report combined = (Report) out.get(0);
        assertEquals(CombineReportsAlgo.COMBINED_REPORT_IDENTIFIER, combined.getIdentifier());
        return combined;
    }

    private static List<String> captions(ReportElement element) {
        List<String> result = new ArrayList<>();
        for (ReportElement child : ((ReportCompositeElement) element).getReportElements()) {
            result.add(((ReportCompositeElement) child).getCaption());
        }
        return result;
    }

    @Test
    void combinesSamplesOfOneTypeIntoOneSection() throws Exception {
        Report s1 = report("sample1", TRIM);
        Report s2 = report("sample2", TRIM);
        Report combined = combine(null, s1, s2);
        assertEquals(List.of("Trimming"), captions(combined.getContent()));
        ReportElement section = ((ReportCompositeElement) combined.getContent()).getReportElements().get(0);
        assertEquals(List.of("sample1", "sample2"), captions(section));
        ReportCompositeElement first = (ReportCompositeElement) ((ReportCompositeElement) section).getReportElements().get(0);
        assertSame(s1.getContent(), first.getReportElements().get(0));
    }

    @Test
    void combinesTypesInTheChosenOrderLeavingOutExcludedSections() throws Exception {
        AlgoParameters p = action("CombinedResequencingReportAction").createAlgo().createNewDefaultParameterObject();
        CombineReportsParameters cp = new CombineReportsParameters(p);
        cp.reportOrder.putAll(List.of(MAPPING.getAsString(), QC.getAsString()));
        cp.combinedSections.setExcludeUnits(List.of(
                CombinedSectionExcludeUnit.forSection(CombinedSectionExcludeUnit.WildcardMode.SPECIFIC, TRIM.getAsString())));
        Report combined = combine(p, report("a", QC), report("a", TRIM), report("a", MAPPING), report("b", MAPPING),
                report("b", QC));
        assertEquals(List.of("Read mapping", "Quality control"), captions(combined.getContent()));
        ReportElement mapping = ((ReportCompositeElement) combined.getContent()).getReportElements().get(0);
        assertEquals(List.of("a", "b"), captions(mapping));
    }

    @Test
    void refusesAReportNoSectionBuilderHandles() {
        Report unknown = report("u", new ReportIdentifier("unknown_tool_report"));
        String message = CombineReportsAlgo.validateReportIsSupported(unknown, false);
        assertEquals("Reports of this type cannot be combined", message);
        MultiSelectClassRestrictor restrictor = (MultiSelectClassRestrictor) action("CombinedResequencingReportAction")
                .createRestrictor(null);
        assertFalse(restrictor.canAddObject(new ClcObject[0], unknown));
        assertEquals(List.of(message), restrictor.getLastRefusals());
        AlgoException e = assertThrows(AlgoException.class, () -> combine(null, report("t", TRIM), unknown));
        assertEquals("u: " + message, e.getMessage());
    }

    @Test
    void modifyReportTypeGivesTheReportTheChosenType() throws Exception {
        AlgoAction retype = action("set_report_type");
        Report trim = report("sample1", TRIM);
        AlgoParameters p = retype.createAlgo().createNewDefaultParameterObject();
        new SetReportTypeParameters(p).reportType.put(MAPPING.getAsString());
        List<ClcObject> out = retype.run(Collections.singletonList(trim), p);
        assertEquals(1, out.size());
        Report retyped = (Report) out.get(0);
        assertEquals(MAPPING, retyped.getIdentifier());
        assertEquals("sample1", retyped.getName());
        assertSame(trim.getContent(), retyped.getContent());
        // other report tools now take it as a read mapping report
        Report combined = combine(null, retyped, report("sample2", MAPPING));
        assertEquals(List.of("Read mapping"), captions(combined.getContent()));
        // a combined report keeps its type
        AlgoException e = assertThrows(AlgoException.class, () -> retype.run(List.of(combined), p));
        assertEquals("Combined report: Combined reports cannot be given another type", e.getMessage());
    }

    @Test
    void combineWizardShowsTheRegisteredWidgetsForItsKeys() {
        CombineReportsParameters cp = new CombineReportsParameters(new AlgoParameters());
        DefaultWizardState state = new DefaultWizardState(cp.getAlgoParameters(), null);
        assertInstanceOf(ReportOrderWizardWidget.class,
                WizardFacade.getInstance().getWizardContentsFactory().widget(state, cp.reportOrder));
        assertInstanceOf(CombinedSectionsWizardWidget.class,
                WizardFacade.getInstance().getWizardContentsFactory().widget(state, cp.combinedSections));
    }
}
