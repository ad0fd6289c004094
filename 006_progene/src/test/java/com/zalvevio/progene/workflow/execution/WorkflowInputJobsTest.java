/*
 * Drives the workflow run wizard through its step models for two kinds of workflow input, then
 * runs the action with the parameters the wizard filled in. One test puts a generated SCF trace
 * file on the input element's import parameters, switches the input step to file import with the
 * trace importer, and expects Motif Search to find two hits in the imported sequence. The other
 * selects a folder, turns on batch mode, and expects one result table per direct child of the
 * folder. Both share the workbench and data location set up once in start, and use
 * RunWorkflowJobsTest to build the workflow, show each step and run the configured action.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.base.algorithm.parameter.ImportParameters;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.project.FolderObject;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.autoimport.AutoImportEntry;
import com.zalvevio.progene.workflow.execution.batch.BatchConfigurationStepModel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Workflow inputs beyond selected objects: files imported on the fly in the input step, and a
 * selected folder as the batch units. Runs behind the licence check as RunWorkflowJobsTest does.
 */
class WorkflowInputJobsTest {
    /**
     * Shared by both tests and by run; set once in start, so each test adds its own objects to the
     * same location.
     */
    private static WorkbenchManager manager;
    private static DataLocation location;

    @BeforeAll
    static void start() throws Exception {
        // Started once before any test so that the manager and location exist for the tests and
        // for RunWorkflowJobsTest.runSaved; launcher output goes to standard error.
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        location = launcher.getLocation();
    }

    /** An SCF 3 trace file of the bases, every call of quality 30. */
    static File scf(String bases) throws Exception {
        // The file is built in memory as a 128-byte header, then 12 bytes per base: 4n of peak
        // indices left at zero, 4n of quality bytes (one per base and nucleotide), n letters, and
        // 3n bytes left at zero. For GACCTTGACCA, n is 11, the buffer is 260 bytes, the qualities
        // fill 172..215 and the letters fill 216..226.
        int n = bases.length();
        ByteBuffer b = ByteBuffer.allocate(128 + 12 * n);
        // Header fields go at fixed offsets: the magic at 0, a sample count of zero at 4, the base
        // count at 12, the offset of the bases section at 24 and the version text at 36. Only the
        // first put moves the buffer position; the rest are absolute puts.
        b.put(".scf".getBytes()).putInt(4, 0).putInt(12, n).putInt(24, 128).put(36, "3.00".getBytes());
        for (int i = 0; i < n; i++) {
            for (int base = 0; base < 4; base++) {
                // The quality of nucleotide index base (0..3) for call i lies in the base-th block
                // of n bytes after the 4n peak-index bytes.
                b.put(128 + 4 * n + base * n + i, (byte) 30);
            }
            // Each letter is cast to a single byte, so the bases are expected to be one-byte
            // characters.
            b.put(128 + 8 * n + i, (byte) bases.charAt(i));
        }
        // A fresh temp name is used on each call, and the file is deleted when the JVM exits.
        File f = File.createTempFile("trace", ".scf");
        f.deleteOnExit();
        Files.write(f.toPath(), b.array());
        return f;
    }

    /**
     * Depth-first search of the component tree that checks a component before its children. It
     * returns the first match in that order, or null when nothing matches; the predicate only sees
     * components already of the requested type.
     */
    static <T extends Component> T find(Component c, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Delegates to RunWorkflowJobsTest.runSaved with this class's location and returns the objects
     * it reports as saved.
     */
    static List<ClcObject> run(GenericWorkflowAction action, AlgoParameters runParameters) throws Exception {
        return RunWorkflowJobsTest.runSaved(action, runParameters, location);
    }

    @Test
    void traceFileImportedOnTheFlyIsTheWorkflowInput() throws Exception {
        // The workflow is built around a selected object, so this sequence is stored and passed
        // in. It holds no GACC, so any hits must come from the imported trace.
        Sequence unused = Sequence.create("unused", "AAAA", AlphabetTools.DNATYPE);
        location.insertBefore(unused, null, null);
        Workflow workflow = RunWorkflowJobsTest.motifSearchWorkflow(manager, List.of(unused));
        // the trace file is preconfigured as the importer's files on the input element
        EditableWorkflowElement input = (EditableWorkflowElement) workflow.getWorkflowInputs().iterator().next();
        // The element's parameters are read into AlgoParameters, and the trace import key is set
        // on them. setParameters then stores them back on the element as a bean built from those
        // parameters.
        AlgoParameters inputParameters = WorkflowBaseTool.toAlgoParameters(input);
        ImportParameters.createTraceParameters(inputParameters).filesKey.putLocalFile(scf("GACCTTGACCA"));
        input.setParameters(WorkflowElementBeanParameterInternal.createFrom(inputParameters));
        GenericWorkflowAction action = (GenericWorkflowAction) WorkflowActionFacade.getInstance().newTestWorkflowAction(workflow);
        // The action is initialised with the manager and executed with no event before any wizard
        // step is requested from it.
        action.init(manager);
        action.execute(null);

        // Both steps below are given this one object, so whatever the wizard commits lands in the
        // parameters that run later executes with.
        AlgoParameters runParameters = new AlgoParameters();
        ClcWizardStepModel save = action.getAlgoSaveWizardStepModel(runParameters);
        ClcWizardStepModel first = action.getFirstStep(runParameters, save);
        // Anonymous wizard model whose first step is the action's own, so start and forward walk
        // exactly the action's steps.
        ClcWizardModel wizard = new ClcWizardModel(manager) {
            @Override
            protected ClcWizardStepModel getFirstStep() {
                return first;
            }
        };
        ClcWizardStepModel step = wizard.start();
        // the user picks "Select files for import" and the trace importer
        Component ui = step.getView().getUI();
        // Found by the start of its label; clicking it switches the input step to file import
        // before an importer is chosen.
        find(ui, JRadioButton.class, r -> r.getText().startsWith("Select files")).doClick();
        @SuppressWarnings("unchecked")
        JComboBox<AutoImportEntry> importers = find(ui, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof AutoImportEntry);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < importers.getItemCount(); i++) {
            offered.add(importers.getItemAt(i).getCommandId());
            // Every offered command id is recorded, and the trace importer is selected when it is
            // met; if it is absent, the assertion below prints the whole list.
            if (ImportParameters.TRACE_CLASS_KEY.equals(offered.get(i))) {
                importers.setSelectedIndex(i);
            }
        }
        // both importers are offered: the saved-objects one takes any type, the trace one gives sequences
        assertTrue(offered.containsAll(List.of(ImportParameters.CLC_FORMAT_CLASS_KEY, ImportParameters.TRACE_CLASS_KEY)), offered.toString());
        // The walk ends when forward returns null. Every step must be commitable before leaving
        // it, so a step left without input fails with its id.
        while (step != null) {
            RunWorkflowJobsTest.show(step);
            assertTrue(step.isCommitable(), "cannot leave step " + step.getUniqueStepID());
            step = wizard.forward();
        }

        // Motif Search ran on the imported trace: GACC at 1..4 and 7..10
        List<ClcObject> saved = run(action, runParameters);
        // One table is saved, with one row per hit, so two rows for GACC at 1..4 and 7..10.
        assertEquals(1, saved.size(), saved.toString());
        assertEquals(2, ((GeneralClcTabular) saved.get(0)).getRowCount());
    }

    @Test
    void batchOverAFolderRunsOncePerObjectAndSubfolder() throws Exception {
        // The folder holds a sequence, a subfolder of two sequences and another sequence, added in
        // that order. The expected unit order s1, patient, s2 follows the order of add.
        FolderObject folder = new FolderObject("samples", location);
        FolderObject sub = new FolderObject("patient", location);
        sub.add(Sequence.create("p1", "GACCGACC", AlphabetTools.DNATYPE));
        sub.add(Sequence.create("p2", "TTGACC", AlphabetTools.DNATYPE));
        folder.add(Sequence.create("s1", "AAGACCAA", AlphabetTools.DNATYPE));
        folder.add(sub);
        folder.add(Sequence.create("s2", "TTTTTTTT", AlphabetTools.DNATYPE));
        location.insertBefore(folder, null, null);
        Workflow workflow = RunWorkflowJobsTest.motifSearchWorkflow(manager, List.of(folder));
        GenericWorkflowAction action = (GenericWorkflowAction) WorkflowActionFacade.getInstance().newTestWorkflowAction(workflow);
        action.init(manager);
        action.execute(null);

        AlgoParameters runParameters = new AlgoParameters();
        ClcWizardStepModel save = action.getAlgoSaveWizardStepModel(runParameters);
        ClcWizardStepModel first = action.getFirstStep(runParameters, save);
        ClcWizardModel wizard = new ClcWizardModel(manager) {
            @Override
            protected ClcWizardStepModel getFirstStep() {
                return first;
            }
        };
        ClcWizardStepModel step = wizard.start();
        // Ticking the batch option on the first step is what the loop below relies on to meet a
        // BatchConfigurationStepModel.
        RunWorkflowJobsTest.findCheckBox(step.getView().getUI(), "batch.option").doClick();
        // Set when the batch step is met, so the final check proves it appeared at least once.
        boolean configured = false;
        while (step != null) {
            if (step instanceof BatchConfigurationStepModel) {
                // Units are the folder's direct children: each sequence on its own, and the
                // subfolder as a single unit rather than its two sequences.
                assertEquals(List.of("s1", "patient", "s2"), RunWorkflowJobsTest.unitNames((BatchConfigurationStepModel) step));
                configured = true;
            }
            RunWorkflowJobsTest.show(step);
            assertTrue(step.isCommitable(), "cannot leave step " + step.getUniqueStepID());
            step = wizard.forward();
        }
        assertTrue(configured);

        // one table per unit: s1 one hit, the subfolder's two sequences three, s2 none
        List<ClcObject> saved = run(action, runParameters);
        assertEquals(3, saved.size(), saved.toString());
        // Row counts are collected in the order the tables were saved, which must match the unit
        // order.
        List<Integer> rows = new ArrayList<>();
        for (ClcObject each : saved) {
            rows.add(((GeneralClcTabular) each).getRowCount());
        }
        assertEquals(List.of(1, 3, 0), rows);
    }
}
