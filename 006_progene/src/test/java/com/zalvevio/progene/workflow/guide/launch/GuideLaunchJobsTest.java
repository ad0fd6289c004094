package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.base.workflow.export.WorkflowExporterFactoryManager;
import com.zalvevio.api.clc.base.workflow.export.WorkflowInstallationData;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.actions.publickeys.PublicActionKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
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
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.workflow.execution.BranchingClcWizardStepModel;
import com.zalvevio.progene.workflow.execution.WorkflowConfigurationFacadeImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs an installed workflow from the workflow guide through its launch wizard (the wizard's model: the guide dialog's
 * Run... stops at the licence check, which the stand-in refuses), and from the command line, where the same check refuses it.
 */
class GuideLaunchJobsTest {
    private static Launcher launcher;
    private static WorkbenchManager manager;
    private static DataLocation location;
    private static final Sequence S1 = Sequence.create("s1", "GACCAAGACC", AlphabetTools.DNATYPE);
    private static Workflow installed;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        location = launcher.getLocation();
        location.insertBefore(S1, null, null);
        AlgoAction motifSearch = (AlgoAction) manager.getActionManager().getAction(PublicActionKeys.MOTIF_SEARCH);
        Algo algo = motifSearch.createAlgo();
        AlgoParameters p = algo.createNewDefaultParameterObject();
        MotifSearchParameters mp = new MotifSearchParameters(p);
        mp.motifSearchTypeKey.put(MotifSearchType.SIMPLE);
        mp.motifKey.put("GACC");
        mp.includeNegativeStrandKey.put(false);
        Workflow workflow = ((WorkflowConfigurationFacadeImpl) WorkflowConfigurationFacade.getInstance())
                .createSingleAlgoWorkflow(manager, algo, List.of(S1), p).orElseThrow();
        // Installed as the installer wizard does: the host makes its action, which runs on this workbench.
        File cpw = Files.createTempFile("guide", ".cpw").toFile();
        WorkflowInstallationData data = new WorkflowInstallationData();
        data.setActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY);
        WorkflowExporterFactoryManager.getInstance().createExporter(workflow, data, cpw, manager, true).export();
        assertTrue(manager.getWorkflowManager().installWorkflow(cpw, NullActivity.INSTANCE, null).isSuccess());
        installed = manager.getWorkflowManager().getWorkflow(WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(workflow.getUniqueId()));
    }

    @AfterAll
    static void uninstall() {
        manager.getWorkflowManager().uninstallWorkflow(installed);
    }

    @Test
    void guideRunsTheWorkflowThroughItsLaunchWizard() throws Exception {
        WorkflowGuideWorkflow guideWorkflow = new WorkflowGuideWorkflow() {
            @Override
            public String getWorkflowId() {
                return installed.getUniqueId();
            }

            @Override
            public String getCaption() {
                return "Find GACC";
            }
        };

        WorkflowLaunchWizardModel wizard = new WorkflowLaunchWizardModel(manager, "Find GACC", guideWorkflow, installed);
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

    @Test
    void theCommandLineRunOfTheInstalledWorkflowIsRefusedByTheLicenceCheck(@TempDir Path dir) throws Exception {
        Path fasta = Files.writeString(dir.resolve("in.fa"), ">s2\nTTGACCTT\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        int status;
        try {
            status = launcher.run(new String[] {installed.getUniqueId() + "-workbench", fasta.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8));
        } finally {
            System.setErr(stderr);
        }
        assertEquals(1, status);
        assertTrue(err.toString(StandardCharsets.UTF_8).contains("This workflow requires license for Motif Search."), err.toString(StandardCharsets.UTF_8));
        assertEquals("progene: " + installed.getName() + " was not run\n", out.toString(StandardCharsets.UTF_8));
    }
}
