package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.free.actions.publickeys.PublicActionKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchParameters;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchType;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.metadata.MemoryLocation;
import com.zalvevio.progene.workflow.execution.BranchingClcWizardStepModel;
import com.zalvevio.progene.workflow.execution.WorkflowConfigurationFacadeImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs a workflow from the workflow guide through its launch wizard (the wizard's model: the guide dialog's Run...
 * stops at the licence check, which the stand-in refuses).
 */
class GuideLaunchJobsTest {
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

    @Test
    void guideRunsTheWorkflowThroughItsLaunchWizard() throws Exception {
        Sequence s1 = Sequence.create("s1", "GACCAAGACC", AlphabetTools.DNATYPE);
        location.insertBefore(s1, null, null);
        AlgoAction motifSearch = (AlgoAction) manager.getActionManager().getAction(PublicActionKeys.MOTIF_SEARCH);
        Algo algo = motifSearch.createAlgo();
        AlgoParameters p = algo.createNewDefaultParameterObject();
        MotifSearchParameters mp = new MotifSearchParameters(p);
        mp.motifSearchTypeKey.put(MotifSearchType.SIMPLE);
        mp.motifKey.put("GACC");
        mp.includeNegativeStrandKey.put(false);
        Workflow workflow = ((WorkflowConfigurationFacadeImpl) WorkflowConfigurationFacade.getInstance())
                .createSingleAlgoWorkflow(manager, algo, List.of(s1), p).orElseThrow();
        WorkflowGuideWorkflow guideWorkflow = new WorkflowGuideWorkflow() {
            @Override
            public String getWorkflowId() {
                return workflow.getUniqueId();
            }

            @Override
            public String getCaption() {
                return "Find GACC";
            }
        };

        // the host lets an installed workflow run on this workbench
        manager.getActionManager().attachExecutionEnvironmentForAction(workflow.getUniqueId() + "-workbench",
                new AlgoExecutionEnvironment("Workbench"));

        WorkflowLaunchWizardModel wizard = new WorkflowLaunchWizardModel(manager, "Find GACC", guideWorkflow, workflow);
        List<String> started = new ArrayList<>();
        wizard.addLaunchedCallback(() -> started.add("started"));
        wizard.skipExeEnvStepIfSoConfigured();

        List<String> shown = new ArrayList<>();
        ClcWizardStepModel step = wizard.start();
        while (step != null) {
            shown.add(step.getUniqueStepID());
            if (!(step instanceof BranchingClcWizardStepModel)) {
                ClcWizardStepModel current = step;
                SwingUtilities.invokeAndWait(() -> current.getView().getUI());
            }
            if (step instanceof AlgoSaveWizardStepModel) {
                ((AlgoSaveWizardStepModel) step).setDestination(location);
            }
            assertTrue(step.isCommitable(), "cannot leave step " + step.getUniqueStepID());
            step = wizard.forward();
        }
        int before = location.objects.size();
        wizard.finish();

        assertEquals(List.of("started"), started, shown.toString());
        List<ClcObject> saved = location.objects.subList(before, location.objects.size());
        assertEquals(1, saved.size(), saved.toString());
        assertEquals(2, ((GeneralClcTabular) saved.get(0)).getRowCount());
    }
}
