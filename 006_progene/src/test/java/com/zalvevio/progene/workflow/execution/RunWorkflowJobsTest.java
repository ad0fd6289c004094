package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.free.actions.framework.execution.ExecutionLocalAccessor;
import com.zalvevio.api.free.actions.publickeys.PublicActionKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.internal.AlgoExecutionState;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloNode;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.MainFrame;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.base.workflow.control.parameter.DistributeParameters;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTable;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplierProviderInput;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplierProviderRegistry;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.control.algo.CopyAlgo;
import com.zalvevio.progene.base.workflow.editor.DefaultEditableWorkflowHandler;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.EditorTestSupport;
import com.zalvevio.progene.workflow.editor.WorkflowEditor;
import com.zalvevio.progene.workflow.editor.WorkflowEditorWindowTest;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;
import com.mxgraph.swing.mxGraphComponent;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.base.workflow.metadata.MetadataFileAsValueSource;
import com.zalvevio.progene.base.workflow.metadata.MetadataAssociations;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataIterateCommons;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataParameters;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchParameters;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchType;
import org.junit.jupiter.api.BeforeAll;
import com.zalvevio.progene.workflow.execution.batch.BatchConfigurationMode;
import com.zalvevio.progene.workflow.execution.batch.BatchConfigurationStepModel;
import com.zalvevio.progene.workflow.execution.batch.preview.AbstractBatchPreviewStepModel;
import com.zalvevio.progene.workflow.execution.control.distribute.DistributeStepModel;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;
import org.junit.jupiter.api.Test;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs workflows as the run wizard does. The host's licence check refuses workflows with elements
 * that need a licence (Import Metadata, Iterate, Copy...), so each run starts behind it: execute()
 * prepares the run and stops at the check (whose messages, on the display, are closed), then the wizard built by getFirstStep is walked here
 * (as the wizard dialog would) and the executable workflow hands the workflow to the host's runner.
 */
class RunWorkflowJobsTest {
    static {
        OnDisplay.use();
    }

    private static Launcher launcher;
    private static WorkbenchManager manager;
    private static DataLocation location;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        location = launcher.getLocation();
    }

    /** A workflow input -> Motif Search (simple motif GACC, plus strand) -> its outputs, on the given sequences. */
    static Workflow motifSearchWorkflow(List<? extends ClcObject> inputs) {
        return motifSearchWorkflow(manager, inputs);
    }

    static Workflow motifSearchWorkflow(WorkbenchManager manager, List<? extends ClcObject> inputs) {
        AlgoAction motifSearch = (AlgoAction) manager.getActionManager().getAction(PublicActionKeys.MOTIF_SEARCH);
        Algo algo = motifSearch.createAlgo();
        AlgoParameters p = algo.createNewDefaultParameterObject();
        MotifSearchParameters mp = new MotifSearchParameters(p);
        mp.motifSearchTypeKey.put(MotifSearchType.SIMPLE);
        mp.motifKey.put("GACC");
        mp.includeNegativeStrandKey.put(false);
        return ((WorkflowConfigurationFacadeImpl) WorkflowConfigurationFacade.getInstance()).createSingleAlgoWorkflow(manager, algo, inputs, p).orElseThrow();
    }

    /** The run wizard starting at the step. */
    static ClcWizardModel wizard(ClcWizardStepModel first) {
        return new ClcWizardModel(manager) {
            @Override
            protected ClcWizardStepModel getFirstStep() {
                return first;
            }
        };
    }

    /** The workflow's test run, prepared up to the licence check; the messages of its refusal are closed as the user would. */
    static GenericWorkflowAction prepared(Workflow workflow) throws Exception {
        return prepared(manager, workflow);
    }

    static GenericWorkflowAction prepared(WorkbenchManager manager, Workflow workflow) throws Exception {
        GenericWorkflowAction action = (GenericWorkflowAction) WorkflowActionFacade.getInstance().newTestWorkflowAction(workflow);
        action.init(manager);
        OnDisplay.answeringMessages(() -> {
            action.execute(null);
            return null;
        });
        return action;
    }

    /** Walks the run wizard from its first step to the last, checking each step may be left. */
    static List<ClcWizardStepModel> walk(ClcWizardStepModel first) throws Exception {
        ClcWizardModel wizard = wizard(first);
        List<ClcWizardStepModel> shown = new ArrayList<>();
        ClcWizardStepModel step = wizard.start();
        while (step != null) {
            shown.add(step);
            show(step);
            step = next(wizard, step);
        }
        return shown;
    }

    /** Leaves the step as the wizard dialog's Next does: once it may be left (validation ends), committing its settings. */
    static ClcWizardStepModel next(ClcWizardModel wizard, ClcWizardStepModel step) throws InterruptedException {
        for (int wait = 0; wait < 100 && !step.isCommitable(); wait++) {
            Thread.sleep(100);
        }
        assertTrue(step.isCommitable(), "cannot leave step " + step.getUniqueStepID());
        if (!(step instanceof BranchingClcWizardStepModel)) {
            assertTrue(step.getView().commit(), "the settings of step " + step.getUniqueStepID() + " are refused");
        }
        return wizard.forward();
    }

    static ClcWizardModel wizardOf(GenericWorkflowAction action, AlgoParameters runParameters) {
        return wizard(action.getFirstStep(runParameters, action.getAlgoSaveWizardStepModel(runParameters)));
    }

    /** Runs the workflow as its wizard set it up, saving into the location; returns what was saved. */
    static List<ClcObject> runSaved(GenericWorkflowAction action, AlgoParameters runParameters, DataLocation location) throws Exception {
        int before = location.objects.size();
        AlgoExecutionState state = AlgoExecutionState.begin().accessor(new ExecutionLocalAccessor() {
        }).finish();
        action.getExecutableWorkflow().execute(new AlgoExecutionEnvironment("Workbench"), List.of(), runParameters, location, state);
        return new ArrayList<>(location.objects.subList(before, location.objects.size()));
    }

    /** The lists "first" and "second" of the sequences, saved in the location. */
    static List<SequenceList> storedLists(List<Sequence> first, List<Sequence> second) {
        List<SequenceList> lists = List.of(SequenceList.create("first", first), SequenceList.create("second", second));
        lists.forEach(each -> location.insertBefore(each, null, null));
        return lists;
    }

    /** Samples A1, A2 (patient P1), B1, B2 (patient P2) in the location, and the metadata file that says so. */
    static java.io.File patients(List<ClcObject> samples) throws Exception {
        for (String[] each : new String[][] {{"A1", "GACCAA"}, {"A2", "TTGACC"}, {"B1", "GACCGG"}, {"B2", "CCCCCC"}}) {
            Sequence s = Sequence.create(each[0], each[1], AlphabetTools.DNATYPE);
            location.insertBefore(s, null, null);
            samples.add(s);
        }
        java.io.File metadata = java.io.File.createTempFile("patients", ".csv");
        metadata.deleteOnExit();
        java.nio.file.Files.writeString(metadata.toPath(), "Sample,Patient\nA1,P1\nA2,P1\nB1,P2\nB2,P2\n");
        return metadata;
    }

    static List<String> hits(Sequence s) {
        List<String> out = new ArrayList<>();
        for (Feature f : s.getFeatures()) {
            out.add(f.getName() + " " + f.getRegion().toUserString());
        }
        out.sort(null);
        return out;
    }

    @Test
    void installedWorkflowRunsItsToolOnTheSelectedInput() throws Exception {
        Sequence s1 = Sequence.create("s1", "TTGACCATGGCAAAACGGTCAA", AlphabetTools.DNATYPE);
        location.insertBefore(s1, null, null);
        Workflow workflow = motifSearchWorkflow(List.of(s1));
        // prepares the run; the licence check then refuses to open the wizard
        GenericWorkflowAction action = prepared(workflow);

        AlgoParameters runParameters = new AlgoParameters();
        ClcWizardStepModel save = action.getAlgoSaveWizardStepModel(runParameters);
        List<ClcWizardStepModel> steps = walk(action.getFirstStep(runParameters, save));
        assertTrue(steps.get(0) instanceof WorkflowInputSelectStepModel, steps.toString());
        assertEquals(save, steps.get(steps.size() - 1));

        AlgoExecutionState state = AlgoExecutionState.begin().accessor(new ExecutionLocalAccessor() {
        }).finish();
        int before = location.objects.size();
        action.getExecutableWorkflow().execute(new AlgoExecutionEnvironment("Workbench"), List.of(), runParameters, location, state);

        assertEquals(List.of("GACC 3..6"), hits(s1));
        List<ClcObject> saved = location.objects.subList(before, location.objects.size());
        assertEquals(state.getOutputObjects(), saved);
        assertEquals(1, saved.size(), saved.toString());
        assertEquals(1, ((GeneralClcTabular) saved.get(0)).getRowCount());
    }

    /** A tool that declares its ports runs in a workflow: K-mer Based Tree Construction makes the tree of the selected sequences. */
    @Test
    void kmerTreeToolRunsInAWorkflow() throws Exception {
        List<Sequence> sequences = new ArrayList<>();
        for (String[] each : new String[][] {{"k1", "ACGTACGTTTGACCAGGT"}, {"k2", "ACGTACGATTGACCAGGA"}, {"k3", "TCGTACGATTGTCCAGGA"}}) {
            sequences.add(Sequence.create(each[0], each[1], AlphabetTools.DNATYPE));
            location.insertBefore(sequences.get(sequences.size() - 1), null, null);
        }
        Algo kmer = ((AlgoAction) manager.getActionManager().getAction("com.zalvevio.progene.actions.kmer.KMerAction")).createAlgo();
        Workflow workflow = ((WorkflowConfigurationFacadeImpl) WorkflowConfigurationFacade.getInstance())
                .createSingleAlgoWorkflow(manager, kmer, sequences, kmer.createNewDefaultParameterObject()).orElseThrow();
        GenericWorkflowAction action = prepared(workflow);
        AlgoParameters runParameters = new AlgoParameters();
        walk(action.getFirstStep(runParameters, action.getAlgoSaveWizardStepModel(runParameters)));
        AlgoExecutionState state = AlgoExecutionState.begin().accessor(new ExecutionLocalAccessor() {
        }).finish();
        action.getExecutableWorkflow().execute(new AlgoExecutionEnvironment("Workbench"), List.of(), runParameters, null, state);

        PhyloTree tree = (PhyloTree) state.getOutputObjects().get(0);
        assertEquals(List.of("k1", "k2", "k3"), tree.getLeaves().stream().map(PhyloNode::getName).sorted().toList());
    }

    /**
     * The batching page, entered on the event thread as the wizard dialog enters it, reads the inputs in the background and lists the Iterate's batch units;
     * a second input on the Iterate (a tandem channel, "first" and "third") is joined to them by name: "second" joins nothing.
     */
    @Test
    void batchingPageListsTheUnitsWhenEnteredOnTheEventThread() throws Exception {
        List<SequenceList> lists = storedLists(List.of(Sequence.create("e1", "GACCTTGACC", AlphabetTools.DNATYPE)), List.of(Sequence.create("f1", "GACCAAAA", AlphabetTools.DNATYPE)));
        SequenceList third = SequenceList.create("third", List.of(Sequence.create("g1", "GACC", AlphabetTools.DNATYPE)));
        location.insertBefore(third, null, null);
        Workflow workflow = iteratingWorkflow(lists, null, List.of("Output"), List.of(lists.get(0), third));
        GenericWorkflowAction action = prepared(workflow);
        AlgoParameters runParameters = new AlgoParameters();
        ClcWizardModel wizard = wizard(action.getFirstStep(runParameters, action.getAlgoSaveWizardStepModel(runParameters)));
        ClcWizardStepModel step = wizard.start();
        while (!(step instanceof BatchConfigurationStepModel)) {
            show(step);
            step = OnDisplay.edt(wizard::forward);
        }
        BatchConfigurationStepModel page = (BatchConfigurationStepModel) step;
        long end = System.currentTimeMillis() + 10_000;
        while (OnDisplay.edt(page::getInputObjectFetchStatus) == BatchConfigurationStepModel.FetchStatus.RUNNING && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(BatchConfigurationStepModel.FetchStatus.DONE, page.getInputObjectFetchStatus());
        WorkflowElement iterate = workflow.getWorkflowElements().iterator().next();
        List<String> units = new ArrayList<>();
        for (var unit : page.getWorkflowBatchSets().getIterateBatchSet(iterate,
                com.zalvevio.progene.base.workflow.control.batchset.NullWorkflowBatchSetsContext.NULL_INSTANCE).getBatchUnits()) {
            units.add(unit.getBatchValue() + " joins " + unit.getJoinValue(1));
        }
        assertEquals(List.of("first joins first", "second joins null"), units);
    }

    static JCheckBox findCheckBox(Component c, String name) {
        if (c instanceof JCheckBox && name.equals(c.getName())) {
            return (JCheckBox) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JCheckBox found = findCheckBox(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void batchedInputRunsTheWorkflowOncePerBatchUnit() throws Exception {
        List<SequenceList> lists = storedLists(List.of(
                Sequence.create("a1", "GACCTTGACC", AlphabetTools.DNATYPE), Sequence.create("a2", "TTTTGACC", AlphabetTools.DNATYPE)), List.of(Sequence.create("b1", "AAAAAAAA", AlphabetTools.DNATYPE)));
        Workflow workflow = motifSearchWorkflow(lists);
        GenericWorkflowAction action = prepared(workflow);

        AlgoParameters runParameters = new AlgoParameters();
        ClcWizardStepModel save = action.getAlgoSaveWizardStepModel(runParameters);
        ClcWizardStepModel firstStep = action.getFirstStep(runParameters, save);
        ClcWizardModel wizard = new ClcWizardModel(manager) {
            @Override
            protected ClcWizardStepModel getFirstStep() {
                return firstStep;
            }
        };
        ClcWizardStepModel step = wizard.start();
        // the user ticks "Batch" on the input step: each selected list becomes a batch unit
        findCheckBox(step.getView().getUI(), "batch.option").doClick();
        List<String> shown = new ArrayList<>();
        while (step != null) {
            shown.add(step.getUniqueStepID());
            if (step instanceof BatchConfigurationStepModel) {
                BatchConfigurationStepModel configuration = (BatchConfigurationStepModel) step;
                assertEquals(BatchConfigurationMode.SIMPLE, configuration.getConfigurationMode());
                assertEquals(List.of("first", "second"), unitNames(configuration));
            }
            show(step);
            assertTrue(step.isCommitable(), "cannot leave step " + step.getUniqueStepID());
            step = wizard.forward();
        }
        assertTrue(shown.contains("workflow_batch_configuration"), shown.toString());

        int before = location.objects.size();
        AlgoExecutionState state = AlgoExecutionState.begin().accessor(new ExecutionLocalAccessor() {
        }).finish();
        action.getExecutableWorkflow().execute(new AlgoExecutionEnvironment("Workbench"), List.of(), runParameters, location, state);

        // one result table per batch unit: 3 hits in the first list, none in the second
        List<ClcObject> saved = location.objects.subList(before, location.objects.size());
        assertEquals(2, saved.size(), saved.toString());
        assertEquals(3, ((GeneralClcTabular) saved.get(0)).getRowCount());
        assertEquals(0, ((GeneralClcTabular) saved.get(1)).getRowCount());
    }

    /** Shows the step as the wizard dialog does; a batch preview is then built in the background, which is waited for. */
    static void show(ClcWizardStepModel step) throws Exception {
        if (step instanceof BranchingClcWizardStepModel) {
            return;
        }
        SwingUtilities.invokeAndWait(() -> step.getView().getUI());
        if (step instanceof DistributeStepModel) {
            // the user groups the collected results by the first column offered (the wizard dialog picks it on entering)
            DistributeStepModel distribute = (DistributeStepModel) step;
            for (CollectDefinition definition : distribute.getDistributeDefinitions()) {
                if (distribute.getColumnFromDefinition(definition) == null && !distribute.getAvailableColumns(definition).isEmpty()) {
                    distribute.setGroupByColumn(definition, distribute.getAvailableColumns(definition).get(0));
                }
            }
        }
        if (!(step instanceof AbstractBatchPreviewStepModel)) {
            return;
        }
        AbstractBatchPreviewStepModel preview = (AbstractBatchPreviewStepModel) step;
        SwingUtilities.invokeAndWait(preview::getBatchOverviews);
        long end = System.currentTimeMillis() + 20000;
        while (!preview.isCommitable() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // a group left unmapped shows the default output that takes it
        List<?> overviews = OnDisplay.edt(preview::getBatchOverviews);
        assertFalse(overviews.stream().anyMatch(o -> o instanceof AbstractBatchPreviewStepModel.BatchOverviewFailure), overviews.toString());
    }

    static List<String> unitNames(BatchConfigurationStepModel configuration) {
        List<String> names = new ArrayList<>();
        var batchSet = configuration.getWorkflowBatchSets().getExternalBatchSet(
                com.zalvevio.progene.base.workflow.control.batchset.NullWorkflowBatchSetsContext.NULL_INSTANCE);
        for (var unit : batchSet.getBatchUnits()) {
            names.add(unit.getBatchValue());
        }
        return names;
    }

    @Test
    void batchUnitsComeFromAMetadataFile() throws Exception {
        List<ClcObject> samples = new ArrayList<>();
        java.io.File metadata = patients(samples);

        Workflow workflow = motifSearchWorkflow(samples);
        GenericWorkflowAction action = prepared(workflow);
        AlgoParameters runParameters = new AlgoParameters();
        ClcWizardStepModel save = action.getAlgoSaveWizardStepModel(runParameters);
        ClcWizardStepModel firstStep = action.getFirstStep(runParameters, save);
        ClcWizardModel wizard = new ClcWizardModel(manager) {
            @Override
            protected ClcWizardStepModel getFirstStep() {
                return firstStep;
            }
        };
        ClcWizardStepModel step = wizard.start();
        findCheckBox(step.getView().getUI(), "batch.option").doClick();
        boolean configured = false;
        while (step != null) {
            show(step);
            if (step instanceof BatchConfigurationStepModel) {
                // the user picks "Use metadata", the metadata file and its column Patient
                BatchConfigurationStepModel configuration = (BatchConfigurationStepModel) step;
                configuration.setConfigurationMode(BatchConfigurationMode.METADATA);
                var input = workflow.getWorkflowInputs().iterator().next();
                var source = MetadataFileAsValueSource.fromFile(metadata,
                        ParameterFactoryManager.getParameterFactory().createClcUrl(metadata, true));
                var callback = configuration.getMetadataTableChangedCallback(input);
                assertEquals(null, callback.validateMetadataSource(source));
                callback.metadateTableSelected(source);
                var cluster = configuration.getExternalBatchNodeCluster();
                var key = configuration.getColumnSelectionKeys(cluster).get(0);
                assertEquals(List.of("Sample", "Patient"), new ArrayList<>(configuration.getAvailableColumnsFor(key)));
                configuration.setSelectedColumn(key, "Patient");
                assertEquals(List.of("P1", "P2"), unitNames(configuration));
                configured = true;
            }
            assertTrue(step.isCommitable(), "cannot leave step " + step.getUniqueStepID());
            step = wizard.forward();
        }
        assertTrue(configured);

        int before = location.objects.size();
        AlgoExecutionState state = AlgoExecutionState.begin().accessor(new ExecutionLocalAccessor() {
        }).finish();
        action.getExecutableWorkflow().execute(new AlgoExecutionEnvironment("Workbench"), List.of(), runParameters, location, state);

        // one run per patient: A1 and A2 hold a hit each, B1 one, B2 none
        List<ClcObject> saved = location.objects.subList(before, location.objects.size());
        assertEquals(2, saved.size(), saved.toString());
        assertEquals(2, ((GeneralClcTabular) saved.get(0)).getRowCount());
        assertEquals(1, ((GeneralClcTabular) saved.get(1)).getRowCount());
        // each run's results carry the metadata of its batch
        assertEquals(List.of("P1", "P2"), List.of(MetadataAssociations.getValue(saved.get(0), "Patient"), MetadataAssociations.getValue(saved.get(1), "Patient")));
    }

    @Test
    void importMetadataElementGivesEachInputItsRow() throws Exception {
        Sequence a1 = Sequence.create("A1", "GACC", AlphabetTools.DNATYPE);
        Sequence b1 = Sequence.create("B1", "TTTT", AlphabetTools.DNATYPE);
        location.insertBefore(a1, null, null);
        location.insertBefore(b1, null, null);
        java.io.File metadata = java.io.File.createTempFile("samples", ".tsv");
        metadata.deleteOnExit();
        java.nio.file.Files.writeString(metadata.toPath(), "Sample\tPatient\nA1\tP1\nB1\tP2\n");

        AlgoAction importMetadata = (AlgoAction) manager.getActionManager().getAction(ImportMetadataIterateCommons.IMPORT_METADATA_CLASS_KEY);
        Algo algo = importMetadata.createAlgo();
        AlgoParameters p = algo.createNewDefaultParameterObject();
        new ImportMetadataParameters(p).metadataFile.put(metadata.getPath());
        Workflow workflow = ((WorkflowConfigurationFacadeImpl) WorkflowConfigurationFacade.getInstance())
                .createSingleAlgoWorkflow(manager, algo, List.of(a1, b1), p).orElseThrow();
        GenericWorkflowAction action = prepared(workflow);
        AlgoParameters runParameters = new AlgoParameters();
        ClcWizardStepModel save = action.getAlgoSaveWizardStepModel(runParameters);
        walk(action.getFirstStep(runParameters, save));
        AlgoExecutionState state = AlgoExecutionState.begin().accessor(new ExecutionLocalAccessor() {
        }).finish();
        action.getExecutableWorkflow().execute(new AlgoExecutionEnvironment("Workbench"), List.of(), runParameters, null, state);

        assertEquals(List.of(a1, b1), state.getOutputObjects());
        // each sample is associated with its row of the metadata table made from the file
        assertEquals(List.of("A1", "P1", "B1", "P2"), List.of(MetadataAssociations.getValue(a1, "Sample"), MetadataAssociations.getValue(a1, "Patient"),
                MetadataAssociations.getValue(b1, "Sample"), MetadataAssociations.getValue(b1, "Patient")));
        // The element after Import Metadata is offered the file's table (by the provider registered at start), both rows.
        WorkflowConnection fromImport = workflow.getWorkflowConnections().stream()
                .filter(c -> "workflow_import_metadata".equals(c.getSource().getCommandId())).findFirst().orElseThrow();
        MetadataTable table = MetadataTableSupplierProviderRegistry.getProviders().iterator().next().tryGetMetadataSupplier(
                new MetadataTableSupplierProviderInput(fromImport.getTarget(), workflow.getWorkflowConnections(), e -> p)).getMetadataTable();
        assertEquals(List.of("A1 P1", "B1 P2"), table.rows().stream()
                .map(r -> r.stringAt(table.columns().get(0)) + " " + r.stringAt(table.columns().get(1))).toList());
    }

    /** Input -> Iterate -> Motif Search (GACC) -> Collect and Distribute -> output, on the given lists. */
    static Workflow iteratingWorkflow(List<? extends ClcObject> inputs) {
        return iteratingWorkflow(inputs, null, List.of("Output"), null);
    }

    /**
     * Input -> (Import Metadata of the file, when given) -> Iterate -> Motif Search (GACC) -> Collect and
     * Distribute -> one workflow output per output named; a single output takes what no mapping names.
     * The tandem objects, when given, go to the Iterate from a second input.
     */
    static Workflow iteratingWorkflow(List<? extends ClcObject> inputs, java.io.File metadata, List<String> outputs, List<? extends ClcObject> tandem) {
        WorkflowFactory factory = WorkflowFactory.getInstance();
        EditableWorkflow wf = factory.createWorkflow();
        wf.startNoUndoBlock();
        EditableWorkflowElement input = input(factory, "input", inputs);
        EditableWorkflowElement iterate = element(factory, WorkflowBaseTool.ITERATE_CLASS_KEY, "Iterate");
        Workflow single = motifSearchWorkflow(List.of(inputs.get(0)));
        WorkflowElement motifTemplate = single.getWorkflowElements().iterator().next();
        WorkflowHandler motifIn = null;
        WorkflowHandler motifOut = null;
        for (WorkflowConnection each : single.getWorkflowConnections()) {
            if (each.getTarget() == motifTemplate) {
                motifIn = each.getInputReference();
            } else if (motifOut == null) {
                motifOut = each.getOutputReference();
            }
        }
        EditableWorkflowElement motif = element(factory, motifTemplate.getClassKey(), "Motif Search");
        motif.setParameters(WorkflowElementBeanParameterInternal.getFrom(motifTemplate));
        EditableWorkflowElement collect = element(factory, WorkflowBaseTool.COLLECT_CLASS_KEY, "Collect and Distribute");
        AlgoParameters collectParameters = new AlgoParameters();
        DistributeParameters distribute = new DistributeParameters(collectParameters);
        distribute.outputs.putAll(outputs);
        distribute.defaultOutput.put(outputs.size() == 1 ? outputs.get(0) : null);
        collect.setParameters(WorkflowElementBeanParameterInternal.createFrom(collectParameters));
        wf.addWorkflowInputs(List.of(input));
        wf.addElements(List.of(iterate, motif, collect));
        List<EditableWorkflowConnection> connections = new ArrayList<>(List.of(
                factory.createWorkflowConnection(iterate, motif, motifIn, iterate.getOutputHandlers().get(0)),
                factory.createWorkflowConnection(motif, collect, collect.getInputHandlers().get(0), motifOut)));
        if (metadata == null) {
            connections.add(factory.createWorkflowConnection(input, iterate, iterate.getInputHandlers().get(0), null));
        } else {
            EditableWorkflowElement importMetadata = element(factory, ImportMetadataIterateCommons.IMPORT_METADATA_CLASS_KEY, "Import Metadata");
            AlgoParameters importParameters = WorkflowBaseTool.toAlgoParameters(importMetadata);
            new ImportMetadataParameters(importParameters).metadataFile.put(metadata.getPath());
            importMetadata.setParameters(WorkflowElementBeanParameterInternal.createFrom(importParameters));
            wf.addElements(List.of(importMetadata));
            connections.add(factory.createWorkflowConnection(input, importMetadata, importMetadata.getInputHandlers().get(0), null));
            connections.add(factory.createWorkflowConnection(importMetadata, iterate, iterate.getInputHandlers().get(0), importMetadata.getOutputHandlers().get(0)));
        }
        if (tandem != null) {
            EditableWorkflowElement second = input(factory, "tandem", tandem);
            second.setExecutionNumber(2);
            wf.addWorkflowInputs(List.of(second));
            connections.add(factory.createWorkflowConnection(second, iterate, iterate.getInputHandlers().get(0), null));
        }
        for (int i = 0; i < outputs.size(); i++) {
            EditableWorkflowElement output = element(factory, "workflow_output_classkey" + (i + 1), outputs.get(i));
            wf.addWorkflowOutputs(List.of(output));
            connections.add(factory.createWorkflowConnection(collect, output, null, collect.getOutputHandlers().get(i)));
        }
        wf.addConnections(connections);
        wf.setName("Motifs per unit");
        wf.endNoUndoBlock();
        return wf;
    }

    /** A workflow input of the objects. */
    static EditableWorkflowElement input(WorkflowFactory factory, String name, List<? extends ClcObject> objects) {
        EditableWorkflowElement input = element(factory, "workflow_input_classkey", name);
        AlgoParameters inputParameters = new AlgoParameters();
        InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(inputParameters);
        interpreter.setToDefault();
        interpreter.inputKey.putClcObjects(objects);
        input.setParameters(WorkflowElementBeanParameterInternal.createFrom(inputParameters));
        return input;
    }

    static EditableWorkflowElement element(WorkflowFactory factory, String classKey, String name) {
        EditableWorkflowElement element = factory.createWorkflowElement(classKey, name);
        WorkflowWorkbenchTool.adoptWorkflowElement(element, manager);
        return element;
    }

    @Test
    void iterateRunsOncePerBatchUnitAndCollectGathersTheResults() throws Exception {
        List<SequenceList> lists = storedLists(List.of(
                Sequence.create("c1", "GACCTTGACC", AlphabetTools.DNATYPE), Sequence.create("c2", "TTTTGACC", AlphabetTools.DNATYPE)), List.of(Sequence.create("d1", "GACCAAAA", AlphabetTools.DNATYPE)));
        Workflow workflow = iteratingWorkflow(lists);
        GenericWorkflowAction action = prepared(workflow);

        AlgoParameters runParameters = new AlgoParameters();
        ClcWizardStepModel save = action.getAlgoSaveWizardStepModel(runParameters);
        List<String> shown = new ArrayList<>();
        for (ClcWizardStepModel step : walk(action.getFirstStep(runParameters, save))) {
            shown.add(step.getUniqueStepID());
        }
        assertTrue(shown.contains("workflow_batch_configuration"), shown.toString());

        int before = location.objects.size();
        AlgoExecutionState state = AlgoExecutionState.begin().accessor(new ExecutionLocalAccessor() {
        }).finish();
        action.getExecutableWorkflow().execute(new AlgoExecutionEnvironment("Workbench"), List.of(), runParameters, location, state);

        // Motif Search ran once per list; Collect and Distribute handed on both tables
        List<ClcObject> saved = location.objects.subList(before, location.objects.size());
        assertEquals(2, saved.size(), saved.toString());
        assertEquals(3, ((GeneralClcTabular) saved.get(0)).getRowCount());
        assertEquals(1, ((GeneralClcTabular) saved.get(1)).getRowCount());
    }

    @Test
    void iterateFedByImportMetadataRunsPerGroupAndDistributesByTheMapping() throws Exception {
        List<ClcObject> samples = new ArrayList<>();
        java.io.File metadata = patients(samples);
        // Collect and Distribute gets its two outputs in the workflow editor, typed in the element's configuration form
        EditableWorkflow workflow = (EditableWorkflow) iteratingWorkflow(samples, metadata, List.of(), null);
        OnDisplay.later(() -> manager.getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[] {workflow}));
        MainFrame window = OnDisplay.await(MainFrame.class, w -> OnDisplay.find(w, WorkflowEditor.class, e -> e.getObject() == workflow) != null);
        mxGraphComponent graph = OnDisplay.edt(() -> OnDisplay.find(window, mxGraphComponent.class, c -> true));
        WorkflowEditorWindowTest.popup(graph, "workflow_control_distribute-1", "Configure...");
        ClcWizardDialog form = OnDisplay.await(ClcWizardDialog.class, d -> true);
        OnDisplay.edt(() -> {
            OnDisplay.find(form, JTextField.class, f -> "workflow_control_distribute.outputs.cmp".equals(f.getName())).setText("Out A, Out B");
            return null;
        });
        OnDisplay.click(form, "Finish");
        WorkflowEditorWindowTest.awaitCell(graph, "workflow_control_distribute-1#out#Out B");
        // It feeds no workflow output directly (the editor refuses that): each port goes through a Copy, added to the port
        // as the editor adds an element, to a workflow output.
        EditableWorkflowElement collect = workflow.getWorkflowElements().stream()
                .filter(e -> WorkflowBaseTool.COLLECT_CLASS_KEY.equals(e.getClassKey())).findFirst().orElseThrow();
        EditableWorkflowManager editor = EditorTestSupport.editorManager(workflow, manager);
        for (int i = 1; i <= 2; i++) {
            EditableWorkflowHandler port = collect.getOutputHandlers().get(i - 1);
            OnDisplay.edt(() -> {
                editor.addNewElementAsTargetWithConnection(collect, manager.getActionManager().getAction(CopyAlgo.CLASS_KEY), port,
                        DefaultEditableWorkflowHandler.of(CopyAlgo.INPUT_CHANNEL), "Copy");
                return null;
            });
            WorkflowEditorWindowTest.popup(graph, CopyAlgo.CLASS_KEY + "-" + i + "#out#Output", "Use as Workflow Output");
        }
        WorkflowEditorWindowTest.awaitCell(graph, "workflow_output_classkey-2");

        AlgoParameters runParameters = new AlgoParameters();
        GenericWorkflowAction action = prepared(workflow);
        ClcWizardModel wizard = wizardOf(action, runParameters);
        ClcWizardStepModel step = wizard.start();
        while (step != null) {
            if (step instanceof BatchConfigurationStepModel) {
                // the batch units are defined by the imported metadata: the user picks its column Patient
                BatchConfigurationStepModel configuration = (BatchConfigurationStepModel) step;
                assertEquals(BatchConfigurationMode.UPSTREAM, configuration.getConfigurationMode());
                var key = configuration.getColumnSelectionKeys(configuration.getAllClusters().iterator().next()).get(0);
                configuration.setSelectedColumn(key, "Patient");
            } else if (step instanceof DistributeStepModel) {
                // the results of P1 go to the second output, those of P2 to the first
                DistributeStepModel distribute = (DistributeStepModel) step;
                CollectDefinition definition = distribute.getDistributeDefinitions().get(0);
                // the metadata column left blank in the element's configuration locks none: the user picks Patient
                distribute.setGroupByColumn(definition, "Patient");
                assertEquals(List.of("P1", "P2"), distribute.getGroups(definition));
                distribute.setMapToOutputChannel(definition, "P1", "Out B");
                distribute.setMapToOutputChannel(definition, "P2", "Out A");
            }
            show(step);
            step = next(wizard, step);
        }
        List<ClcObject> saved = runSaved(action, runParameters, location);

        // Motif Search ran once per patient (A1 and A2: 2 hits, B1 and B2: 1); each table reached the output mapped for its patient
        assertEquals(2, saved.size(), saved.toString());
        assertEquals(List.of(1, 2), List.of(((GeneralClcTabular) saved.get(0)).getRowCount(), ((GeneralClcTabular) saved.get(1)).getRowCount()));
        assertEquals("P2", MetadataAssociations.getValue(saved.get(0), "Patient"));
    }

    @Test
    void unmappedGroupIsRefusedAtTheDistributeStep() throws Exception {
        List<SequenceList> lists = storedLists(List.of(Sequence.create("e1", "GACC", AlphabetTools.DNATYPE)), List.of(Sequence.create("f1", "GACC", AlphabetTools.DNATYPE)));
        ClcWizardModel wizard = wizardOf(prepared(iteratingWorkflow(lists, null, List.of("A", "B"), null)), new AlgoParameters());
        ClcWizardStepModel step = wizard.start();
        while (!(step instanceof DistributeStepModel)) {
            show(step);
            step = next(wizard, step);
        }
        DistributeStepModel distribute = (DistributeStepModel) step;
        CollectDefinition definition = distribute.getDistributeDefinitions().get(0);
        distribute.setGroupByColumn(definition, "Batch");
        distribute.setMapToOutputChannel(definition, "first", "A");
        // no default output was chosen: the group "second" must be mapped before the wizard goes on
        assertFalse(distribute.isCommitable());
        distribute.setMapToOutputChannel(definition, "second", "B");
        assertTrue(distribute.isCommitable());
    }

    @Test
    void copyElementLetsTheToolWorkOnACopy() throws Exception {
        Sequence original = Sequence.create("orig", "GACCGACC", AlphabetTools.DNATYPE);
        location.insertBefore(original, null, null);
        WorkflowFactory factory = WorkflowFactory.getInstance();
        Workflow single = motifSearchWorkflow(List.of(original));
        EditableWorkflow wf = (EditableWorkflow) single;
        wf.startNoUndoBlock();
        WorkflowConnection inputToMotif = null;
        for (WorkflowConnection each : single.getWorkflowConnections()) {
            if (WorkflowBaseTool.isInputAction(each.getSource())) {
                inputToMotif = each;
            }
        }
        EditableWorkflowElement copy = element(factory, "workflow_control_copy", "Copy");
        wf.addElements(List.of(copy));
        wf.removeConnections(List.of((EditableWorkflowConnection) inputToMotif));
        wf.addConnections(List.of(
                factory.createWorkflowConnection(inputToMotif.getSource(), copy, copy.getInputHandlers().get(0), null),
                factory.createWorkflowConnection(copy, inputToMotif.getTarget(), inputToMotif.getInputReference(), copy.getOutputHandlers().get(0))));
        wf.endNoUndoBlock();
        GenericWorkflowAction action = prepared(single);
        AlgoParameters runParameters = new AlgoParameters();
        ClcWizardStepModel save = action.getAlgoSaveWizardStepModel(runParameters);
        walk(action.getFirstStep(runParameters, save));
        AlgoExecutionState state = AlgoExecutionState.begin().accessor(new ExecutionLocalAccessor() {
        }).finish();
        action.getExecutableWorkflow().execute(new AlgoExecutionEnvironment("Workbench"), List.of(), runParameters, null, state);

        // the copy was searched and annotated; the selected sequence is untouched
        assertEquals(2, ((GeneralClcTabular) state.getOutputObjects().get(0)).getRowCount());
        assertEquals(List.of(), hits(original));
    }
}
