/*
 * Starts the program once through a Launcher and keeps two texts from it: what start-up wrote to
 * its log stream, and the toolbox printout. The tests then check that the plug-in's initializer
 * has filled the host's factory manager, info-provider groups, wizard factories, workflow
 * registries and workflow-builder groups with the expected contents, in the expected order. They
 * also run a pairwise comparison obtained from the factory manager, and run every registered
 * validation add-on over a hand-built workflow. All tests share the static launcher and the two
 * captured texts, which are set once before any test runs. Small helpers reduce registered objects
 * to simple class names or class keys, so that whole lists can be compared with one assertion.
 */
package com.zalvevio.progene;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.base.workflow.control.validate.ControlWorkflowValidationRegistry;
import com.zalvevio.api.clc.base.workflow.control.validate.ValidIteratableAlgoDefinition;
import com.zalvevio.api.clc.base.workflow.forward.ForwardingAlgoMarker;
import com.zalvevio.api.clc.base.workflow.rewrite.WorkflowRewriteContributorRegistry;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationAddOn;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationAddOnRegistry;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject;
import com.zalvevio.api.clc.gui.wizard.DefaultWizardState;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProviderGroupDefinition;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.StaticInfoProviderGroupDefinitions;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleCheckerRegistry;
import com.zalvevio.api.clc.workflow.execution.MuteWorkflowElementStepRegistry;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplierProviderRegistry;
import com.zalvevio.api.clc.workflow.upstream.UpstreamOfBatchContributorRegistry;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.pairwisecomparison.PairwiseComparison;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonCalculator.PairwiseComparisonTable;
import com.zalvevio.api.progene.base.workflow.WorkbenchAlgoLookup;
import com.zalvevio.api.progene.workbench.ProgeneFactoryManager;
import com.zalvevio.api.progene.workflow.action.WorkflowActionGroupContributorRegistry;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.actions.wizards.report.CombinedSectionsWizardWidget;
import com.zalvevio.progene.actions.wizards.report.ReportOrderWizardWidget;
import com.zalvevio.progene.algorithms.pairwisecomparison.PairwiseComparisonAlgorithm;
import com.zalvevio.progene.base.algo.report.CombineReportsParameters;
import com.zalvevio.progene.base.workflow.configure.input.PreconfiguredImportMigrations;
import com.zalvevio.progene.base.workflow.control.importer.AutomaticImportRewriteContributor;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataInWorkflowRewriteContributor;
import com.zalvevio.progene.plugins.init.ProgeneFactoryManagerImpl;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;
import com.zalvevio.progene.workflow.actions.ProgeneWorkflowActionGroupContributor;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.progene.workflow.execution.batch.IterateBatchPermissibleChecker;
import com.zalvevio.progene.workflow.manager.configure.contribute.MuteWorkflowElementConfigContributor;
import com.zalvevio.progene.workflow.manager.configure.contribute.WorkflowElementConfigContributorRegistry;
import com.zalvevio.progene.workflow.manager.configure.input.WorkflowInputElementConfigContributor;
import com.zalvevio.progene.workflow.metadata.importer.ImportMetadataBatchPermissibleChecker;
import com.zalvevio.progene.workflow.metadata.importer.ImportMetadataUpstreamContributor;
import com.zalvevio.progene.workflow.metadata.importer.MetadataAfterImportMetadataHelper;
import com.zalvevio.progene.workflow.metadata.importer.MuteSubsequentImportMetadataStepAddOn;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What ProgenePluginInitializer sets up at start, in the host's registries and facades, and the jobs resting on it. */
class InitializerTest {
    /**
     * Started once and shared by every test; the element helper and the validation test also use
     * its manager, so anything registered on it stays visible to whichever tests run later.
     */
    private static Launcher launcher;
    /**
     * Everything the launcher printed while starting; the first test asserts that the
     * initializer's class name never appears in it.
     */
    private static String startLog;
    /**
     * The launcher's printout of the action tree, one name per line, indented by two spaces for
     * each level; tests search it for exact runs of lines.
     */
    private static String toolbox;

    @BeforeAll
    static void start() throws Exception {
        // A static method annotated with @BeforeAll runs once for the class, so every test sees
        // the same started program rather than a fresh one.
        launcher = new Launcher();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on, so everything written during start-up is already in the buffer when it
        // is read on the next line.
        launcher.start(new PrintStream(log, true, StandardCharsets.UTF_8));
        startLog = log.toString(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        launcher.printToolbox(new PrintStream(out, true, StandardCharsets.UTF_8));
        toolbox = out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Keeps iteration order and duplicates, so a list that holds the same class four times must
     * also be matched with four equal names.
     */
    private static List<String> classNames(Iterable<?> objects) {
        List<String> result = new ArrayList<>();
        for (Object o : objects) {
            result.add(o.getClass().getSimpleName());
        }
        return result;
    }

    /**
     * Compares the groups by the classes of their prototype providers, because the prototypes are
     * instances and have no names of their own.
     */
    private static List<String> prototypes(InfoProviderGroupDefinition group) {
        List<InfoProvider> prototypes = group.getInfoProviderPrototypes();
        return classNames(prototypes);
    }

    /**
     * Searches the groups the facade returns on every call and gives back the first one whose name
     * matches, or null. The caller at 210 checks for null; the others pass the result straight on.
     */
    private static WorkflowActionGroup workflowGroup(String name) {
        for (WorkflowActionGroup g : WorkflowActionFacade.getInstance().getWorkflowActionGroups(NullActivity.INSTANCE)) {
            if (name.equals(g.getName())) {
                return g;
            }
        }
        return null;
    }

    /**
     * The plug-ins' class keys, in the order the group holds them.
     */
    private static List<String> keys(WorkflowActionGroup group) {
        List<String> result = new ArrayList<>();
        for (ClcPlugin p : group.getPlugins()) {
            result.add(p.getClassKey());
        }
        return result;
    }

    @Test
    void initializerRegistersEachStepInOrder() {
        assertFalse(startLog.contains("ProgenePluginInitializer"), startLog);
        // The factory manager singleton must be this plug-in's implementation; the comparison test
        // below depends on it.
        assertInstanceOf(ProgeneFactoryManagerImpl.class, ProgeneFactoryManager.getInstance());

        // Each list is compared with assertEquals, so both the contents and the order of
        // registration are fixed.
        assertEquals(List.of("ProgeneMotifInfoProvider"), prototypes(StaticInfoProviderGroupDefinitions.MOTIF_INFO));
        assertEquals(List.of("SequenceTranslateInfoProvider", "SequenceClusterTranslateInfoProvider",
                "AlignmentSequenceTranslateInfoProvider", "GcContentSequenceInfoProvider"),
                prototypes(StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO));
        // The nucleotide group carries five filters, four of them of one class, so this list also
        // fixes how many times that class was added.
        assertEquals(List.of("CanvasRendererContextInfoProviderGroupFilter", "CanvasRendererContextInfoProviderGroupFilter",
                "CanvasRendererContextInfoProviderGroupFilter", "AlphabetInfoProviderGroupFilter",
                "CanvasRendererContextInfoProviderGroupFilter"), classNames(StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.getFilters()));
        assertEquals(List.of("KyteDoolittleHydroPlotInfoProvider", "CornetteHydroPlotInfoProvider", "EngelmanHydroPlotInfoProvider",
                "EisenbergHydroPlotInfoProvider", "RoseHydroPlotInfoProvider", "JaninHydroPlotInfoProvider",
                "HoppWoodsHydroPlotInfoProvider"), prototypes(StaticInfoProviderGroupDefinitions.PROTEIN_INFO));
        assertEquals(List.of("AlphabetInfoProviderGroupFilter"), classNames(StaticInfoProviderGroupDefinitions.PROTEIN_INFO.getFilters()));
        assertEquals(List.of("LogoInfoProvider", "CoverageInfoProvider", "PairedEndDistanceInfoProvider",
                "PairedEndSingleReadsInfoProvider", "DoubleMatchInfoProvider", "NonPerfectMatchInfoProvider",
                "SplicedMatchInfoProvider"), prototypes(StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO));
        // For the alignment group only the number of filters and the class of the first one are
        // checked, not the rest.
        assertEquals(7, StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.getFilters().size());
        assertEquals("BlastProgramInfoProviderGroupFilter",
                StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.getFilters().get(0).getClass().getSimpleName());
        // This counts the registered models; it does not say which ones they are.
        assertEquals(13, ProgeneNonInteractiveInfoProviderRegistration.getRegisteredModels().size());

        // Builds the parameters on a fresh AlgoParameters, and the wizard state wraps that same
        // object, so both widgets read one set of values.
        CombineReportsParameters combine = new CombineReportsParameters(new AlgoParameters());
        DefaultWizardState state = new DefaultWizardState(combine.getAlgoParameters(), null);
        // A factory must be registered for each of the two keys, and each factory must build its
        // own widget class from the shared state.
        assertInstanceOf(CombinedSectionsWizardWidget.class,
                WizardFacade.getInstance().getRegisteredFactory(combine.combinedSections).widget(state, combine.combinedSections));
        assertInstanceOf(ReportOrderWizardWidget.class,
                WizardFacade.getInstance().getRegisteredFactory(combine.reportOrder).widget(state, combine.reportOrder));

        // The workflow rewrite contributors, compared in registration order.
        assertEquals(List.of("AutomaticImportRewriteContributor", "ImportMetadataInWorkflowRewriteContributor"),
                classNames(WorkflowRewriteContributorRegistry.getContributors()));
        // The registry's collection is copied into an ArrayList because List.equals is only true
        // against another List. That way the singleton instances are compared one by one, whatever
        // collection type the registry returns.
        assertEquals(List.of(WorkflowInputElementConfigContributor.INSTANCE, MuteWorkflowElementConfigContributor.MUTE_INSTANCE),
                new ArrayList<>(WorkflowElementConfigContributorRegistry.getContributors()));
        assertInstanceOf(WorkbenchAlgoLookup.class, PreconfiguredImportMigrations.getAlgoLookup());
        assertEquals(List.of(IterateBatchPermissibleChecker.ITERATE_INSTANCE, ImportMetadataBatchPermissibleChecker.INSTANCE),
                new ArrayList<>(BatchPermissibleCheckerRegistry.getCheckers()));
        // Only the count is checked here. The last test checks what each of the three reports, in
        // the order the registry returns them.
        assertEquals(3, WorkflowValidationAddOnRegistry.getValidationAddOns().size());

        assertEquals(List.of("ProgeneWorkflowActionGroupContributor"), classNames(WorkflowActionGroupContributorRegistry.getContributors()));
        assertEquals(List.of(ImportMetadataUpstreamContributor.INSTANCE), new ArrayList<>(UpstreamOfBatchContributorRegistry.getContributors()));
        assertEquals(List.of(MuteSubsequentImportMetadataStepAddOn.INSTANCE), new ArrayList<>(MuteWorkflowElementStepRegistry.getAddOns()));
        assertEquals(List.of(MetadataAfterImportMetadataHelper.INSTANCE), new ArrayList<>(MetadataTableSupplierProviderRegistry.getProviders()));
        // Exactly one algorithm may be iterated over. For it, the output channel is included and
        // the report channel is not.
        List<ValidIteratableAlgoDefinition> iteratable = ControlWorkflowValidationRegistry.getIteratableAlgos();
        assertEquals(1, iteratable.size());
        assertEquals("workflow_import_metadata", iteratable.get(0).getAlgoClassKey());
        assertTrue(iteratable.get(0).isChannelIncluded("output"));
        assertFalse(iteratable.get(0).isChannelIncluded("report"));
    }

    @Test
    void workflowBuilderGroupsAreRegisteredAfterLaunch() {
        // The two-space indent means Sequence Analysis is printed on the line directly under the
        // Toolbox header, as its first child.
        assertTrue(toolbox.contains("[Toolbox]\n  [Sequence Analysis]"), toolbox);
        // Reports sits two levels under the Toolbox and holds exactly these two actions, in this
        // order, one line after the other.
        assertTrue(toolbox.contains("    [Reports]\n      Combine Reports (CombinedResequencingReportAction)\n"
                + "      Modify Report Type (set_report_type)"), toolbox);

        WorkflowActionGroup controlFlow = workflowGroup("Control Flow");
        // Iterate comes before Distribute, and no other plug-in is in the group.
        assertEquals(List.of("workflow_control_iterate", "workflow_control_distribute"), keys(controlFlow));
        // no tool of the program is a branching tool, so Control Flow gets no (empty) Branching group
        assertTrue(launcher.getManager().getActionManager().findActionGroup("workflow_branching_top_group").getContainedActions().isEmpty());
        // Control Flow has no child groups at all, which agrees with the empty branching group
        // checked just above.
        assertTrue(controlFlow.getChildGroups().isEmpty());

        // The NGS Import group holds only the metadata import step that is declared iteratable
        // above.
        assertEquals(List.of("workflow_import_metadata"), keys(workflowGroup("NGS Import")));
        // every group of the toolbox is offered in the workflow builder
        for (ActionGroup g : StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP.getChildGroups()) {
            // The group name is the failure message, so a missing group is named in the report.
            assertNotNull(workflowGroup(g.getName()), g.getName());
        }
        // Reports must be the first child group of Utility Tools; get(0) throws if that group has
        // no child groups.
        WorkflowActionGroup reports = workflowGroup("Utility Tools").getChildGroups().get(0);
        assertEquals(List.of("CombinedResequencingReportAction", "set_report_type"), keys(reports));
        // actions standing directly in the toolbox's top group are offered on their own
        for (ClcAction a : StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP.getContainedActions()) {
            // contains relies on the equality of the registered action objects; the class key
            // names the action that is missing.
            assertTrue(WorkflowActionFacade.getInstance().getActions(NullActivity.INSTANCE).contains(a), a.getClassKey());
        }
    }

    @Test
    void pairwiseComparisonFromTheFactoryManager() throws Exception {
        // The factory manager's algorithm factory creates the algorithm for this manager; the cast
        // checks that it is the plug-in's class.
        PairwiseComparisonAlgorithm algorithm = (PairwiseComparisonAlgorithm) ProgeneFactoryManager.getInstance()
                .getAlgorithmFactory().createPairwiseComparisonAlgorithm(launcher.getManager());
        // Two DNA rows of six bases that differ only in the third column (G against C).
        Alignment a = new Alignment(new Sequence[] {
            Sequence.create("s1", "ACGTAC", AlphabetTools.DNATYPE), Sequence.create("s2", "ACCTAC", AlphabetTools.DNATYPE)},
                new int[2], new boolean[][] {{true, true, true, true, true, true}, {true, true, true, true, true, true}});
        a.setName("aln");
        // setToDefault is called before the input is set, so the calculation runs with default
        // parameters.
        algorithm.setToDefault();
        algorithm.setObjects(new ClcObject[] {a});
        algorithm.calculate();
        // The comparison is the first output object.
        PairwiseComparison c = (PairwiseComparison) algorithm.getOutputObjects()[0];
        // The output's name is the alignment's name followed by " comparison".
        assertEquals("aln comparison", c.getName());
        // one difference (G/C) in six columns
        assertEquals(5.0, ((PairwiseComparisonTable) c.getTable("identity")).getValue(0, 1), 1e-9);
        // The differences table counts that single mismatch.
        assertEquals(1.0, ((PairwiseComparisonTable) c.getTable("differences")).getValue(0, 1), 1e-9);
    }

    /** A tool of the host that hands its input on unchanged. */
    public static class ForwardAction extends AlgoAction {
        @Override
        public String getClassKey() {
            // This key is the one the validation test asks the workflow factory for, and
            // ForwardAlgo returns the same key.
            return "test_forward";
        }

        @Override
        public Algo createAlgo() {
            return new ForwardAlgo();
        }

        @Override
        public MultiSelectRestrictor createRestrictor(WarningReceptor warningReceptor) {
            return new MultiSelectRestrictor();
        }

        /**
         * The empty override puts the action into no action group, so registering it leaves the
         * toolbox groups unchanged.
         */
        @Override
        protected void addToActionGroup() {
        }
    }

    /**
     * The forwarding marker is the only thing this algorithm adds. The validation test expects the
     * forwarding rule to report the element built from it.
     */
    static class ForwardAlgo extends Algo implements ForwardingAlgoMarker {
        ForwardAlgo() {
            super(null);
        }

        public String getClassKey() {
            return "test_forward";
        }

        public String getName() {
            return "Forward";
        }

        /**
         * Does nothing, because the test only validates a workflow that contains this element and
         * never runs it.
         */
        public void calculate(OutputHandler handler, CallableExecutor executor) {
        }
    }

    /**
     * Creates the element by class key and then adopts it with the shared launcher's manager,
     * before the element is added to any workflow.
     */
    private static EditableWorkflowElement element(String classKey, String name) {
        EditableWorkflowElement element = WorkflowFactory.getInstance().createWorkflowElement(classKey, name);
        WorkflowWorkbenchTool.adoptWorkflowElement(element, launcher.getManager());
        return element;
    }

    @Test
    void validationAddOnsReportWhatTheyFind() {
        // Must come before element("test_forward", ...) at 292, so that the factory knows that
        // class key.
        launcher.getManager().getActionManager().registerAction(new ForwardAction());
        WorkflowFactory f = WorkflowFactory.getInstance();
        EditableWorkflow wf = f.createWorkflow();
        // All the building happens inside a no-undo block, which is closed at 313 once every
        // connection has been added.
        wf.startNoUndoBlock();
        EditableWorkflowElement input = element("workflow_input_classkey", "input");
        EditableWorkflowElement iterate = element(WorkflowBaseTool.ITERATE_CLASS_KEY, "Iterate");
        EditableWorkflowElement motif = element("motif_search_action", "Motif Search");
        EditableWorkflowElement forward = element("test_forward", "Forward");
        EditableWorkflowElement collect = element(WorkflowBaseTool.COLLECT_CLASS_KEY, "Collect and Distribute");
        EditableWorkflowElement out1 = element("workflow_output_classkey1", "Motif tables");
        EditableWorkflowElement out2 = element("workflow_output_classkey2", "Motif tables again");
        EditableWorkflowElement out3 = element("workflow_output_classkey3", "Collected");
        EditableWorkflowElement out4 = element("workflow_output_classkey4", "Forwarded");
        wf.addWorkflowInputs(List.of(input));
        wf.addElements(List.of(iterate, motif, forward, collect));
        wf.addWorkflowOutputs(List.of(out1, out2, out3, out4));
        // The first output handler of Motif Search, or null if it has none. The three connections
        // that leave Motif Search pass it, and every other connection passes null.
        WorkflowHandler motifOut = motif.getOutputHandlers().isEmpty() ? null : motif.getOutputHandlers().get(0);
        // The wiring holds exactly one case for each add-on: one Motif Search output goes to two
        // workflow outputs, Forward feeds both a workflow output and Collect, and Collect goes
        // straight to an output.
        wf.addConnections(List.of(
                f.createWorkflowConnection(input, iterate, null, null),
                f.createWorkflowConnection(iterate, motif, null, null),
                // the second output path: the same output of Motif Search to two workflow outputs
                f.createWorkflowConnection(motif, out1, null, motifOut),
                f.createWorkflowConnection(motif, out2, null, motifOut),
                f.createWorkflowConnection(motif, collect, null, motifOut),
                f.createWorkflowConnection(collect, out3, null, null),
                f.createWorkflowConnection(iterate, forward, null, null),
                f.createWorkflowConnection(forward, out4, null, null),
                f.createWorkflowConnection(forward, collect, null, null)));
        wf.endNoUndoBlock();

        // One list of messages per add-on, kept in registry order, so the expected value below
        // also fixes that order.
        List<List<String>> found = new ArrayList<>();
        for (WorkflowValidationAddOn addOn : WorkflowValidationAddOnRegistry.getValidationAddOns()) {
            // Each add-on gets a fresh result object, so messages from one add-on never appear in
            // another add-on's list.
            WorkflowValidationObject result = new WorkflowValidationObject();
            addOn.validate(new com.zalvevio.progene.base.workflow.validate.WorkflowValidationInputImpl(wf, result));
            List<String> messages = new ArrayList<>();
            for (WorkflowValidationObject.WorkflowElementValidation v : result.getValidations()) {
                for (String e : v.getErrors()) {
                    // Each error is prefixed with the name of the element it belongs to, as given
                    // in the element helper.
                    messages.add(v.getElement().getName() + ": " + e);
                }
            }
            found.add(messages);
        }
        // Each add-on reports exactly one error, and against the one element its rule is about;
        // any extra message would make the lists unequal.
        assertEquals(List.of(
                List.of("Motif Search: An output of this element is connected to more than one workflow output"),
                List.of("Forward: The output of a forwarding element cannot be connected both to a workflow output and to another element"),
                List.of("Collect and Distribute: Collect and Distribute cannot be connected directly to an output. "
                        + "Connect the output to the element upstream of Collect and Distribute instead.")), found);
    }
}
