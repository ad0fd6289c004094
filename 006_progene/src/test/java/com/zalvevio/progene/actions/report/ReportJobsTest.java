/*
 * Checks combining reports and changing a report's type through the toolbox actions, with section
 * builders for three report types registered before any test. Reports are built with a known
 * content element, so tests can check that combined sections hold the same content objects and not
 * copies. The combine helper runs the combine action and asserts that one report with the combined
 * identifier comes out, and the captions helper reads section or sample captions from it. The last
 * test drives the combine wizard through its Swing views and then combines with the parameters the
 * wizard committed.
 */
package com.zalvevio.progene.actions.report;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.datatypes.report.ReportCompositeElement;
import com.zalvevio.api.clc.datatypes.report.ReportStringElement;
import com.zalvevio.api.clc.report.combine.SectionBuilder;
import com.zalvevio.api.clc.report.combine.SectionBuilderRegistry;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.datatypes.report.ReportElement;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.algo.report.CombinableReportType;
import com.zalvevio.progene.base.algo.report.CombineReportsAlgo;
import com.zalvevio.progene.base.algo.report.CombineReportsParameters;
import com.zalvevio.progene.base.algo.report.CombinedSectionExcludeUnit;
import com.zalvevio.progene.base.algo.report.SectionBuildersFactory;
import com.zalvevio.progene.base.algo.report.SetReportTypeParameters;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Combine Reports and Modify Report Type from the toolbox, on reports of tools whose section builders the host has. */
class ReportJobsTest {
    /**
     * The three report types the registered builders handle; any other identifier has no builder
     * and cannot be combined.
     */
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
        // The registry is static, so these registrations hold for every test in the class. Each
        // lambda ignores its input and returns a new builder, whose caption is what the tests
        // compare section captions against.
        SectionBuilderRegistry.register(input -> builder("read_mapping", "Read mapping"), List.of(MAPPING));
        SectionBuilderRegistry.register(input -> builder("qc", "Quality control"), List.of(QC));
    }

    /**
     * A builder carrying only a key and a caption.
     */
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

    /**
     * The report's name is the sample, and its content is a composite captioned "Summary" with one
     * string element, so a combined section can be checked to hold this exact content object.
     */
    private static Report report(String sample, ReportIdentifier type) {
        ReportCompositeElement content = new ReportCompositeElement("Summary");
        content.addReportElement(new ReportStringElement(sample + " " + type));
        return new Report(sample, type, content);
    }

    private static AlgoAction action(String key) {
        return (AlgoAction) launcher.getManager().getActionManager().getAction(key);
    }

    /**
     * Null parameters make the action use its defaults. The single output must carry the combined
     * identifier whatever the input types were.
     */
    private static Report combine(AlgoParameters parameters, Report... reports) throws Exception {
        List<ClcObject> out = action("CombinedResequencingReportAction").run(Arrays.asList(reports), parameters);
        assertEquals(1, out.size());
        Report combined = (Report) out.get(0);
        assertEquals(CombineReportsAlgo.COMBINED_REPORT_IDENTIFIER, combined.getIdentifier());
        return combined;
    }

    /**
     * Assumes the element and each child are composites and returns the children's captions in
     * order; any other element type throws a ClassCastException.
     */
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
        // Inside the type's section there is one child per report, captioned by its name and in
        // input order.
        assertEquals(List.of("sample1", "sample2"), captions(section));
        ReportCompositeElement first = (ReportCompositeElement) ((ReportCompositeElement) section).getReportElements().get(0);
        // The sample's child holds the original report content object itself, not a copy.
        assertSame(s1.getContent(), first.getReportElements().get(0));
    }

    @Test
    void combinesTypesInTheChosenOrderLeavingOutExcludedSections() throws Exception {
        AlgoParameters p = action("CombinedResequencingReportAction").createAlgo().createNewDefaultParameterObject();
        CombineReportsParameters cp = new CombineReportsParameters(p);
        // Mapping is ordered before QC, and Trimming is excluded by a specific exclude unit, so
        // the input order QC, TRIM, MAPPING gives the sections Read mapping, then Quality control,
        // with no Trimming section.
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
    void combinedReportCombinesAgainByTheTypesOfItsSections() throws Exception {
        Report first = combine(null, report("a", QC), report("a", TRIM));
        // A combined report lists the types of its sections, here in the order the inputs came.
        assertEquals(List.of(QC, TRIM), SectionBuildersFactory.getReportTypesInCombinedReport(first)
                .stream().map(CombinableReportType::getReportIdentifier).collect(Collectors.toList()));
        AlgoParameters p = action("CombinedResequencingReportAction").createAlgo().createNewDefaultParameterObject();
        new CombineReportsParameters(p).combinedSections.setExcludeUnits(List.of(
                CombinedSectionExcludeUnit.forSection(CombinedSectionExcludeUnit.WildcardMode.SPECIFIC, QC.getAsString())));
        // The combined report is unpacked by its section types: QC is excluded and the new mapping
        // report adds its own type, which leaves Trimming, then Read mapping.
        Report again = combine(p, first, report("b", MAPPING));
        assertEquals(List.of("Trimming", "Read mapping"), captions(again.getContent()));
    }

    @Test
    void refusesAReportNoSectionBuilderHandles() {
        Report unknown = report("u", new ReportIdentifier("unknown_tool_report"));
        // Returns the refusal message as a string, the same text the restrictor records and the
        // combine error carries.
        String message = CombineReportsAlgo.validateReportIsSupported(unknown, false);
        assertEquals("Reports of this type cannot be combined", message);
        MultiSelectClassRestrictor restrictor = (MultiSelectClassRestrictor) action("CombinedResequencingReportAction")
                .createRestrictor(null);
        assertFalse(restrictor.canAddObject(new ClcObject[0], unknown));
        assertEquals(List.of(message), restrictor.getLastRefusals());
        AlgoException e = assertThrows(AlgoException.class, () -> combine(null, report("t", TRIM), unknown));
        // The combine action fails on the unsupported input, and its message puts the report's
        // name, "u", in front of the refusal text.
        assertEquals("u: " + message, e.getMessage());
    }

    @Test
    void modifyReportTypeGivesTheReportTheChosenType() throws Exception {
        AlgoAction retype = action("set_report_type");
        Report trim = report("sample1", TRIM);
        AlgoParameters p = retype.createAlgo().createNewDefaultParameterObject();
        // The target type is given as the identifier string of the mapping report type.
        new SetReportTypeParameters(p).reportType.put(MAPPING.getAsString());
        List<ClcObject> out = retype.run(Collections.singletonList(trim), p);
        assertEquals(1, out.size());
        Report retyped = (Report) out.get(0);
        // keyed as retyped, so the report keeps its own type beside the one it stands for
        assertEquals(new ReportIdentifier("retyped:trim_reads_report->read_mapping_report"), retyped.getIdentifier());
        assertEquals("sample1", retyped.getName());
        // The retyped report keeps the original's name and its very content object.
        assertSame(trim.getContent(), retyped.getContent());
        // other report tools now take it as a read mapping report, in a section of its own
        Report combined = combine(null, retyped, report("sample2", MAPPING));
        // Two separate "Read mapping" sections: the retyped report is not merged with the genuine
        // mapping report.
        assertEquals(List.of("Read mapping", "Read mapping"), captions(combined.getContent()));
        // a combined report keeps its type
        AlgoException e = assertThrows(AlgoException.class, () -> retype.run(List.of(combined), p));
        assertEquals("Combined report: Combined reports cannot be given another type", e.getMessage());
    }

    /**
     * Depth-first search that checks the component itself before its children and returns the
     * first match of the type, or null when there is none.
     */
    private static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void combineWizardOrdersTypesAndLeavesOutUncheckedSections() throws Exception {
        // Cast to the concrete action to reach its wizard model and first step.
        CombineReportsAction action = (CombineReportsAction) action("CombinedResequencingReportAction");
        Algo algo = action.createAlgo();
        AlgoParameters p = algo.createNewDefaultParameterObject();
        Report[] input = {report("a", QC), report("a", TRIM), report("a", MAPPING)};
        // The selection must be set before start, since the steps that follow depend on the types
        // in the input.
        AlgoAction.AlgoWizardModel wizard = action.createWizardModel(action.getFirstStep(p, null), algo, p, null);
        wizard.setSelectedObjects(input);
        wizard.start();
        // three types in the input: the order step follows, its list shows the types by caption
        ClcWizardStepModel orderStep = wizard.forward();
        @SuppressWarnings("unchecked")
        JList<Object> list = find(orderStep.getView().getUI(), JList.class);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            Object item = list.getModel().getElementAt(i);
            // Reads each item's text through the list's renderer, cast to JLabel, so the assertion
            // sees the captions the user sees and not the raw items.
            shown.add(((JLabel) list.getCellRenderer().getListCellRendererComponent(list, item, i, false, false)).getText());
        }
        assertEquals(List.of("Quality control", "Trimming", "Read mapping"), shown);
        // Committing writes the shown order into p as identifier strings; here that is the order
        // in which the types first appear in the input.
        assertTrue(orderStep.getView().commit());
        assertEquals(List.of(QC.getAsString(), TRIM.getAsString(), MAPPING.getAsString()),
                new CombineReportsParameters(p).reportOrder.getAll());

        // the sections step lists one row per type, all included; unchecking Trimming excludes it
        ClcWizardStepModel sectionsStep = wizard.forward();
        // Column 0 holds the include check box and column 1 the section caption; every type starts
        // included.
        JTable table = find(sectionsStep.getView().getUI(), JTable.class);
        List<String> rows = new ArrayList<>();
        int trimming = -1;
        for (int r = 0; r < table.getRowCount(); r++) {
            rows.add(table.getValueAt(r, 1) + "=" + table.getValueAt(r, 0));
            if ("Trimming".equals(table.getValueAt(r, 1))) {
                trimming = r;
            }
        }
        assertEquals(List.of("Quality control=true", "Trimming=true", "Read mapping=true"), rows);
        // Changed through the table model, as a click on the box would; the commit below turns the
        // unchecked row into an exclusion in p.
        table.getModel().setValueAt(Boolean.FALSE, trimming, 0);
        assertTrue(sectionsStep.getView().commit());

        // Combines with the same p the wizard filled in, so both the chosen order and the
        // exclusion apply.
        Report combined = combine(p, input);
        assertEquals(List.of("Quality control", "Read mapping"), captions(combined.getContent()));
    }
}
