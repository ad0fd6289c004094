/*
 * Installs a one-step Motif Search workflow once for the class and checks how it is launched from
 * the workflow guide and from the command line. start builds the workflow, exports it to an
 * installer file and installs it, keeping the installed workflow in a static field used by both
 * tests and by uninstall. The guide test registers that workflow with the guide, opens the guide
 * dialog and expects Run... to raise the two licence messages. It then builds the launch wizard
 * itself, walks its steps, finishes it and counts what was saved. The command line test expects
 * the same two messages, exit status 1 and a single not-run line.
 */
package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.base.workflow.export.WorkflowExporterFactoryManager;
import com.zalvevio.api.clc.base.workflow.export.WorkflowInstallationData;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideGroup;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideRegistry;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.free.actions.framework.ClcAction;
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
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.workflow.guide.GuideContentsTest;
import com.zalvevio.progene.workflow.guide.WorkflowGuideAction;
import com.zalvevio.progene.workflow.guide.WorkflowGuideDialog;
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

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import java.awt.event.ActionEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs an installed workflow from the workflow guide, which lists it once a plug-in registers it: the guide dialog's Run...
 * stops at the licence check (the stand-in refuses), so the launch wizard behind it is walked through its model. From the
 * command line the same check refuses it.
 */
class GuideLaunchJobsTest {
    static {
        // Runs in the static initialiser, so it takes effect when the class loads, before start.
        OnDisplay.use();
    }

    /**
     * The two messages that both tests expect, in this order, when the licence check refuses the
     * run.
     */
    private static final String REQUIRES_LICENCE = "This workflow requires license for Motif Search. The following step will guide you through obtaining a license.";
    private static final String NO_LICENCE = "No license can be obtained for Motif Search.";
    private static Launcher launcher;
    private static WorkbenchManager manager;
    private static DataLocation location;
    /**
     * Stored in the location by start. GACCAAGACC holds GACC at 1..4 and 7..10, hence the two rows
     * expected after the guide run.
     */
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
        // Only the given strand is searched, so each GACC counts once.
        mp.includeNegativeStrandKey.put(false);
        Workflow workflow = ((WorkflowConfigurationFacadeImpl) WorkflowConfigurationFacade.getInstance())
                .createSingleAlgoWorkflow(manager, algo, List.of(S1), p).orElseThrow();
        // Installed as the installer wizard does: the host makes its action, which runs on this workbench.
        File cpw = Files.createTempFile("guide", ".cpw").toFile();
        WorkflowInstallationData data = new WorkflowInstallationData();
        // The action made for the installed workflow belongs to the workflow action group.
        data.setActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY);
        WorkflowExporterFactoryManager.getInstance().createExporter(workflow, data, cpw, manager, true).export();
        // Installation must succeed before the installed workflow is looked up by its plug-in id,
        // which is derived from the workflow's own id.
        assertTrue(manager.getWorkflowManager().installWorkflow(cpw, NullActivity.INSTANCE, null).isSuccess());
        installed = manager.getWorkflowManager().getWorkflow(WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(workflow.getUniqueId()));
    }

    @AfterAll
    static void uninstall() {
        // Removes the workflow installed in start once every test of the class has run.
        manager.getWorkflowManager().uninstallWorkflow(installed);
    }

    @Test
    void guideRunsTheWorkflowThroughItsLaunchWizard() throws Exception {
        // A plug-in registers its template workflow with the guide, which lists it; Run... is refused by the licence check.
        WorkflowGuideWorkflow guideWorkflow = GuideContentsTest.workflow(installed.getUniqueId(), null);
        WorkflowGuideRegistry.register(GuideContentsTest.registrant("Find GACC", new WorkflowGuideGroup("Motifs", 1, null), 1, guideWorkflow));
        ClcAction guideAction = manager.getActionManager().getAction(WorkflowGuideAction.CLASS_KEY);
        // The guide action fires later on the event thread, and await waits until the guide dialog
        // appears.
        OnDisplay.later(() -> guideAction.actionPerformed(new ActionEvent(guideAction, ActionEvent.ACTION_PERFORMED, "guide")));
        WorkflowGuideDialog guide = OnDisplay.await(WorkflowGuideDialog.class, d -> true);
        AbstractButton run = OnDisplay.edt(() -> OnDisplay.find(guide, AbstractButton.class, b -> "Run...".equals(b.getText())));
        // The click runs on the event thread while the messages shown are collected, and they must
        // be exactly the two licence messages in order.
        assertEquals(List.of(REQUIRES_LICENCE, NO_LICENCE), OnDisplay.answeringMessages(() -> OnDisplay.edt(() -> {
            run.doClick();
            return null;
        })));
        OnDisplay.click(guide, "Close");

        // behind the check: the launch wizard that Run... opens
        WorkflowLaunchWizardModel wizard = new WorkflowLaunchWizardModel(manager, "Find GACC", guideWorkflow, installed);
        List<String> started = new ArrayList<>();
        // The callback records each launch, and the assertion after finish requires exactly one.
        wizard.addLaunchedCallback(() -> started.add("started"));
        wizard.skipExeEnvStepIfSoConfigured();

        List<String> shown = new ArrayList<>();
        ClcWizardStepModel step = wizard.start();
        while (step != null) {
            shown.add(step.getUniqueStepID());
            // Every step except branching ones has its view built on the event thread, waiting
            // with invokeAndWait until it is built.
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
        // Objects appended after this count are taken as what finish saved.
        int before = location.objects.size();
        wizard.finish();

        // The ids of the steps walked go into the failure message.
        assertEquals(List.of("started"), started, shown.toString());
        List<ClcObject> saved = location.objects.subList(before, location.objects.size());
        assertEquals(1, saved.size(), saved.toString());
        assertEquals(2, ((GeneralClcTabular) saved.get(0)).getRowCount());
    }

    @Test
    void theCommandLineRunOfTheInstalledWorkflowIsRefusedByTheLicenceCheck(@TempDir Path dir) throws Exception {
        // A one-sequence FASTA input; the run is expected to be refused before this input is
        // searched.
        Path fasta = Files.writeString(dir.resolve("in.fa"), ">s2\nTTGACCTT\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> status = new ArrayList<>();
        // The value run returns is kept as the exit status, while the messages raised during the
        // call are collected.
        List<String> messages = OnDisplay.answeringMessages(() -> status.add(
                launcher.run(new String[] {installed.getUniqueId() + "-workbench", fasta.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8))));
        assertEquals(List.of(1), status);
        assertEquals(List.of(REQUIRES_LICENCE, NO_LICENCE), messages);
        // The output is exactly one line naming the workflow as not run.
        assertEquals("progene: " + installed.getName() + " was not run\n", out.toString(StandardCharsets.UTF_8));
    }
}
