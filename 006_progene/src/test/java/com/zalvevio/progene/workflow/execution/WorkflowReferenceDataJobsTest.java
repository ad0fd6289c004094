/*
 * Checks that a workflow whose Motif Search takes its motif list from a reference data role gets a
 * reference data step in the run wizard, and that choosing the offered set makes the run use the
 * list the set points at. The test registers one local set on the launcher's reference data,
 * builds a one-step workflow with the role set and no list chosen, and shows a ClcWizardDialog. It
 * then walks the wizard on the Swing event thread through OnDisplay. The reference data step is
 * driven through its model, and every other step is moved forward once commitable. Finally the
 * executable workflow runs with the wizard's runParameters, and the hits recorded on s1 are
 * compared.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataItem;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.clc.referencedata.ReferenceDataSetGroup;
import com.zalvevio.api.free.actions.framework.execution.ExecutionLocalAccessor;
import com.zalvevio.api.free.actions.publickeys.PublicActionKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.internal.AlgoExecutionState;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchParameters;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchType;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataSet;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataSetGroup;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataSetStepModel;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataUsage;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The run wizard's reference data step, on the display, walked behind the licence check as in RunWorkflowJobsTest. */
class WorkflowReferenceDataJobsTest {
    static {
        // Runs in the static initialiser, so it takes effect when the class loads, before the test
        // method.
        OnDisplay.use();
    }

    @Test
    void referenceDataStepOffersTheSetAndTheRunUsesItsItem() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        var location = launcher.getLocation();
        Sequence s1 = Sequence.create("s1", "TTGACCATGGCAAAACGGTCAA", AlphabetTools.DNATYPE);
        // Two motifs, GACC and CAAAA, both with empty descriptions and type Simple; in s1 they sit
        // at 3..6 and 11..15, as the final assertion expects.
        MotifList motifs = new MotifList(List.of("m1", "m2"), List.of("GACC", "CAAAA"), List.of("", ""), List.of("Simple", "Simple"));
        location.insertBefore(s1, null, null);
        location.insertBefore(motifs, null, null);

        // the host's library gets one set whose element "Motif list" holds that list
        ReferenceDataItem item = new ReferenceDataItem("motifs");
        // The item's local URL is the CLC URL of the motif list stored above, so the set resolves
        // to that object. The element is also marked available locally.
        item.setUrl(ReferenceDataLocation.LOCAL, ParameterFactoryManager.getParameterFactory().createClcUrl(motifs).getUrl());
        ReferenceDataElement element = new ReferenceDataElement("motifs", "Motif list", List.of(item));
        element.setAvailable(ReferenceDataLocation.LOCAL, true);
        ReferenceDataSet set = new ReferenceDataSet("motifs", "motifs", "Test motifs", "1", List.of(element));
        // Registering the group on the launcher is what lets the reference data step find and
        // offer the set.
        launcher.getReferenceData().add(new ReferenceDataSetGroup("Test", List.of(set), List.of()));

        // input -> Motif Search with a motif list, whose parameter takes the role "Motif list" (no list chosen yet)
        AlgoAction motifSearch = (AlgoAction) manager.getActionManager().getAction(PublicActionKeys.MOTIF_SEARCH);
        Algo algo = motifSearch.createAlgo();
        AlgoParameters p = algo.createNewDefaultParameterObject();
        MotifSearchParameters mp = new MotifSearchParameters(p);
        mp.motifSearchTypeKey.put(MotifSearchType.MOTIF_LIST);
        // Only the role is set and no list is put on motifListKey, so the list has to come from
        // reference data at run time.
        mp.motifListKey.setRole("Motif list");
        // The search stays on the given strand; s1 also holds GGTC at 17..20, the reverse
        // complement of GACC, which is not among the expected hits.
        mp.includeNegativeStrandKey.put(false);
        Workflow workflow = ((WorkflowConfigurationFacadeImpl) WorkflowConfigurationFacade.getInstance())
                .createSingleAlgoWorkflow(manager, algo, List.of(s1), p).orElseThrow();

        // RunWorkflowJobsTest.prepared returns the action ready for its wizard steps to be
        // requested.
        GenericWorkflowAction action = RunWorkflowJobsTest.prepared(manager, workflow);
        AlgoParameters runParameters = new AlgoParameters();
        ClcWizardStepModel save = action.getAlgoSaveWizardStepModel(runParameters);
        ClcWizardStepModel first = action.getFirstStep(runParameters, save);
        ClcWizardModel wizard = new ClcWizardModel(manager) {
            @Override
            protected ClcWizardStepModel getFirstStep() {
                return first;
            }
        };
        // the run wizard on the display: each step's page is shown as it is entered
        ClcWizardDialog dialog = OnDisplay.edt(() -> new ClcWizardDialog(null, wizard));
        OnDisplay.later(() -> dialog.setVisible(true));
        List<String> shown = new ArrayList<>();
        // The loop reads the current step of the wizard the dialog holds and records each step id
        // before checking it.
        ClcWizardStepModel step = wizard.getCurrentStep();
        while (step != null) {
            shown.add(step.getUniqueStepID());
            RunWorkflowJobsTest.show(step);
            if (step instanceof WorkflowReferenceDataSetStepModel) {
                WorkflowReferenceDataSetStepModel refStep = (WorkflowReferenceDataSetStepModel) step;
                // Exactly one hard usage, carrying the role set on the motif list parameter.
                assertEquals(List.of("Motif list"), refStep.getUsagesHard().stream().map(WorkflowReferenceDataUsage::getRole).toList());
                // The groups are flattened into all their sets, and only the one registered above
                // may be offered.
                List<WorkflowReferenceDataSet> offered = new ArrayList<>(WorkflowReferenceDataSetGroup.getAllDataSets(refStep.getDataSetGroups()));
                assertEquals(1, offered.size(), offered.toString());
                assertEquals(set, offered.get(0).getReferenceDataSet());
                // the user picks the data set
                refStep.setUseDataSet();
                refStep.setSelectedDataSet(offered.get(0));
                // checkCanCommit is given the same set that was just selected, after which the
                // step must report it can be committed.
                refStep.checkCanCommit(offered.get(0));
                assertTrue(refStep.isCommitable());
                // Next: the step's view commits the choice
                OnDisplay.edt(() -> {
                    wizard.nextStep();
                    return null;
                });
                // Once nextStep has run, the new step is read back from the wizard, and the loop
                // skips the generic forward below.
                step = wizard.getCurrentStep();
                continue;
            }
            assertTrue(step.isCommitable(), "cannot leave step " + step.getUniqueStepID());
            // forward runs on the event thread; a null result ends the walk, otherwise the
            // wizard's current step is taken.
            step = OnDisplay.edt(wizard::forward) == null ? null : wizard.getCurrentStep();
        }
        OnDisplay.edt(() -> {
            // The dialog is disposed on the event thread once the walk is over.
            dialog.dispose();
            return null;
        });
        // Proves that the reference data step was among the steps entered, not just that no step
        // failed.
        assertTrue(shown.contains(WorkflowReferenceDataSetStepModel.STEP_ID), shown.toString());

        // A bare execution state with an empty local accessor is all that the direct run below
        // receives.
        AlgoExecutionState state = AlgoExecutionState.begin().accessor(new ExecutionLocalAccessor() {
        }).finish();
        // Runs with no extra input objects and with the runParameters the wizard filled, writing
        // into the launcher's location; the workflow was built with s1 as its input.
        action.getExecutableWorkflow().execute(new AlgoExecutionEnvironment("Workbench"), List.of(), runParameters, location, state);

        // Motif Search ran with the list from the data set
        assertEquals(List.of("m1 3..6", "m2 11..15"), RunWorkflowJobsTest.hits(s1));
    }
}
