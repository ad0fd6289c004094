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
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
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
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.workflow.metadata.MetadataFileAsValueSource;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataAlgo;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataIterateCommons;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataParameters;
import com.zalvevio.progene.metadata.MemoryLocation;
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
import javax.swing.SwingUtilities;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs workflows as the run wizard does. The host's licence check refuses workflows with elements
 * that need a licence (Import Metadata, Iterate, Copy...), so each run starts behind it: execute()
 * prepares the run and stops at the check, then the wizard built by getFirstStep is walked here
 * (as the wizard dialog would) and the executable workflow hands the workflow to the host's runner.
 */
class RunWorkflowJobsTest {
    private static Launcher launcher;
    private static WorkbenchManager manager;
    private static MemoryLocation location;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        location = new MemoryLocation();
        PersistenceModelManager.getInstance().addPersistenceModel(location);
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

    /** Walks the run wizard from its first step to the last, checking each step may be left. */
    static List<ClcWizardStepModel> walk(ClcWizardStepModel first) throws Exception {
        ClcWizardModel wizard = new ClcWizardModel(manager) {
            @Override
            protected ClcWizardStepModel getFirstStep() {
                return first;
            }
        };
        List<ClcWizardStepModel> shown = new ArrayList<>();
        ClcWizardStepModel step = wizard.start();
        while (step != null) {
            shown.add(step);
            show(step);
            assertTrue(step.isCommitable(), "cannot leave step " + step.getUniqueStepID());
            step = wizard.forward();
        }
        return shown;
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
        GenericWorkflowAction action = (GenericWorkflowAction) WorkflowActionFacade.getInstance().newTestWorkflowAction(workflow);
        action.init(manager);

        // prepares the run; the licence check then refuses to open the wizard
        action.execute(null);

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
        SequenceList first = SequenceList.create("first", List.of(
                Sequence.create("a1", "GACCTTGACC", AlphabetTools.DNATYPE), Sequence.create("a2", "TTTTGACC", AlphabetTools.DNATYPE)));
        SequenceList second = SequenceList.create("second", List.of(Sequence.create("b1", "AAAAAAAA", AlphabetTools.DNATYPE)));
        location.insertBefore(first, null, null);
        location.insertBefore(second, null, null);
        Workflow workflow = motifSearchWorkflow(List.of(first, second));
        GenericWorkflowAction action = (GenericWorkflowAction) WorkflowActionFacade.getInstance().newTestWorkflowAction(workflow);
        action.init(manager);
        action.execute(null);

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
            // the user groups the collected results by the first column offered, each group to the first output
            DistributeStepModel distribute = (DistributeStepModel) step;
            for (CollectDefinition definition : distribute.getDistributeDefinitions()) {
                if (distribute.getColumnFromDefinition(definition) == null && !distribute.getAvailableColumns(definition).isEmpty()) {
                    distribute.setGroupByColumn(definition, distribute.getAvailableColumns(definition).get(0));
                }
                for (String group : distribute.getGroups(definition)) {
                    if (distribute.getMapToOutputChannel(definition, group) == null) {
                        distribute.setMapToOutputChannel(definition, group, distribute.getOutputChannelNames(definition).get(0));
                    }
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
        for (String[] each : new String[][] {{"A1", "GACCAA"}, {"A2", "TTGACC"}, {"B1", "GACCGG"}, {"B2", "CCCCCC"}}) {
            Sequence s = Sequence.create(each[0], each[1], AlphabetTools.DNATYPE);
            location.insertBefore(s, null, null);
            samples.add(s);
        }
        java.io.File metadata = java.io.File.createTempFile("patients", ".csv");
        metadata.deleteOnExit();
        java.nio.file.Files.writeString(metadata.toPath(), "Sample,Patient\nA1,P1\nA2,P1\nB1,P2\nB2,P2\n");

        Workflow workflow = motifSearchWorkflow(samples);
        GenericWorkflowAction action = (GenericWorkflowAction) WorkflowActionFacade.getInstance().newTestWorkflowAction(workflow);
        action.init(manager);
        action.execute(null);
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
        GenericWorkflowAction action = (GenericWorkflowAction) WorkflowActionFacade.getInstance().newTestWorkflowAction(workflow);
        action.init(manager);
        action.execute(null);
        AlgoParameters runParameters = new AlgoParameters();
        ClcWizardStepModel save = action.getAlgoSaveWizardStepModel(runParameters);
        walk(action.getFirstStep(runParameters, save));
        AlgoExecutionState state = AlgoExecutionState.begin().accessor(new ExecutionLocalAccessor() {
        }).finish();
        action.getExecutableWorkflow().execute(new AlgoExecutionEnvironment("Workbench"), List.of(), runParameters, null, state);

        assertEquals(List.of(a1, b1), state.getOutputObjects());
        assertEquals(java.util.Map.of("Sample", "A1", "Patient", "P1"), a1.getAnnotation(ImportMetadataAlgo.METADATA_ANNOTATION));
        assertEquals(java.util.Map.of("Sample", "B1", "Patient", "P2"), b1.getAnnotation(ImportMetadataAlgo.METADATA_ANNOTATION));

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
        WorkflowFactory factory = WorkflowFactory.getInstance();
        EditableWorkflow wf = factory.createWorkflow();
        wf.startNoUndoBlock();
        EditableWorkflowElement input = element(factory, "workflow_input_classkey", "input");
        AlgoParameters inputParameters = new AlgoParameters();
        InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(inputParameters);
        interpreter.setToDefault();
        interpreter.inputKey.putClcObjects(inputs);
        input.setParameters(WorkflowElementBeanParameterInternal.createFrom(inputParameters));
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
        // everything collected goes to the one output
        AlgoParameters collectParameters = new AlgoParameters();
        DistributeParameters distribute = new DistributeParameters(collectParameters);
        distribute.outputs.put("Output");
        distribute.defaultOutput.put("Output");
        collect.setParameters(WorkflowElementBeanParameterInternal.createFrom(collectParameters));
        EditableWorkflowElement output = element(factory, "workflow_output_classkey1", "Motif tables");
        wf.addWorkflowInputs(List.of(input));
        wf.addElements(List.of(iterate, motif, collect));
        wf.addWorkflowOutputs(List.of(output));
        wf.addConnections(List.of(
                factory.createWorkflowConnection(input, iterate, iterate.getInputHandlers().get(0), null),
                factory.createWorkflowConnection(iterate, motif, motifIn, iterate.getOutputHandlers().get(0)),
                factory.createWorkflowConnection(motif, collect, collect.getInputHandlers().get(0), motifOut),
                factory.createWorkflowConnection(collect, output, null, collect.getOutputHandlers().get(0))));
        wf.setName("Motifs per list");
        wf.endNoUndoBlock();
        return wf;
    }

    static EditableWorkflowElement element(WorkflowFactory factory, String classKey, String name) {
        EditableWorkflowElement element = factory.createWorkflowElement(classKey, name);
        WorkflowWorkbenchTool.adoptWorkflowElement(element, manager);
        return element;
    }

    @Test
    void iterateRunsOncePerBatchUnitAndCollectGathersTheResults() throws Exception {
        SequenceList first = SequenceList.create("first", List.of(
                Sequence.create("c1", "GACCTTGACC", AlphabetTools.DNATYPE), Sequence.create("c2", "TTTTGACC", AlphabetTools.DNATYPE)));
        SequenceList second = SequenceList.create("second", List.of(Sequence.create("d1", "GACCAAAA", AlphabetTools.DNATYPE)));
        location.insertBefore(first, null, null);
        location.insertBefore(second, null, null);
        Workflow workflow = iteratingWorkflow(List.of(first, second));
        GenericWorkflowAction action = (GenericWorkflowAction) WorkflowActionFacade.getInstance().newTestWorkflowAction(workflow);
        action.init(manager);
        action.execute(null);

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
        wf.removeConnections(List.of((com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection) inputToMotif));
        wf.addConnections(List.of(
                factory.createWorkflowConnection(inputToMotif.getSource(), copy, copy.getInputHandlers().get(0), null),
                factory.createWorkflowConnection(copy, inputToMotif.getTarget(), inputToMotif.getInputReference(), copy.getOutputHandlers().get(0))));
        wf.endNoUndoBlock();
        GenericWorkflowAction action = (GenericWorkflowAction) WorkflowActionFacade.getInstance().newTestWorkflowAction(single);
        action.init(manager);
        action.execute(null);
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
