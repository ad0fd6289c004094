package com.zalvevio.progene.blast;

import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.ExternalBlastProgramAlgoParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.LocalBlastProgramAlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutputList;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.util.BrowserLauncher;
import com.zalvevio.api.structure.base.datatypes.Project;
import com.zalvevio.plugins.editors.BlastTableEditor;
import com.zalvevio.progene.blast.editors.BlastMultiTableEditor;
import com.zalvevio.progene.blast.editors.BlastProgeneTableEditor;
import com.zalvevio.progene.blast3.action.NcbiBlastPreferences;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The actions on a BLAST result (its table editors), on results of the BLAST jobs. */
class BlastResultActionsTest {
    static Workspace workspace;

    @BeforeAll
    static void start() throws Exception {
        BlastJobsTest.start();
        workspace = BlastJobsTest.manager.getWorkspaceManager().getCurrentWorkspace();
        HashMap<String, Serializable> m = new HashMap<>();
        m.put("blasturl", BlastJobsTest.service.getBlastUrl());
        BlastJobsTest.plugin(NcbiBlastPreferences.class).setPreferences(m);
    }

    @AfterAll
    static void stop() {
        BlastJobsTest.stop();
    }

    static BlastOutput ncbiBlast(Sequence query, BlastProgram program, String database) throws Exception {
        AlgoAction blast = (AlgoAction) BlastJobsTest.action("external_blast_algoaction");
        AlgoParameters p = blast.createAlgo().createNewDefaultParameterObject();
        ExternalBlastProgramAlgoParameters ep = new ExternalBlastProgramAlgoParameters(p);
        ep.setBlastProgram(program);
        ep.getBlastParameters().setDatabase(database);
        return (BlastOutput) blast.run(List.of(query), p).get(0);
    }

    static List<ClcObject> localBlast(List<Sequence> queries, BlastProgram program, String dbName) throws Exception {
        AlgoAction blast = (AlgoAction) BlastJobsTest.action("LocalBlastAlgoAction_V9");
        AlgoParameters p = blast.createAlgo().createNewDefaultParameterObject();
        LocalBlastProgramAlgoParameters lp = new LocalBlastProgramAlgoParameters(p, BlastJobsTest.manager);
        lp.setBlastProgram(program);
        lp.setBlastDbLocation(com.zalvevio.api.base.util.clcurl.ClcUrlFactory.getLocalFileUrl(BlastJobsTest.dbDir.getAbsolutePath()));
        lp.setBlastDbName(dbName);
        lp.getBlastParameters().setEvalue(1e-10);
        return blast.run(queries, p);
    }

    static <T extends BlastTableEditor> T open(T editor, ClcObject result, int... rows) {
        editor.init(BlastJobsTest.manager, new ClcObject[] {result}, workspace);
        for (int r : rows) {
            editor.getViewTable().addRowSelectionInterval(r, r);
        }
        return editor;
    }

    static ClcAction contextAction(BlastProgeneTableEditor editor, String key) {
        for (ClcAction a : editor.getContextGroup().getContainedActionsDeep()) {
            if (key.equals(a.getClassKey())) {
                return a;
            }
        }
        throw new AssertionError("no action " + key + " in the editor's menu");
    }

    static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static ClcObject bottomObject(Class<?> type) {
        ClcObject[] shown = workspace.getCurrentEditorArea().getBottomObjects();
        return shown.length == 1 && type.isInstance(shown[0]) ? shown[0] : null;
    }

    @Test
    void extractAndOpenReadsTheHitFromTheLocalDatabase() throws Exception {
        BlastJobsTest.createDatabase(SequenceList.create("library", List.of(BlastJobsTest.DNA1, BlastJobsTest.DNA2)));
        BlastOutput out = (BlastOutput) localBlast(List.of(BlastJobsTest.piece(BlastJobsTest.DNA1, 10, 130)), BlastProgram.blastn, "library").get(0);
        BlastProgeneTableEditor editor = open(new BlastProgeneTableEditor(), out, 0);
        contextAction(editor, "blast_extract_open_action").actionPerformed(new ActionEvent(editor, 0, "extract"));
        Sequence extracted = (Sequence) await(() -> bottomObject(Sequence.class));
        // The whole database entry, not just the aligned part.
        assertEquals(BlastJobsTest.DNA1.getString(), extracted.getString());
    }

    @Test
    void downloadAndOpenAndDownloadAndSaveFetchTheHitRecords() throws Exception {
        BlastOutput out = ncbiBlast(BlastJobsTest.piece(BlastJobsTest.DNA2, 50, 250), BlastProgram.blastn, "nt");
        BlastProgeneTableEditor editor = open(new BlastProgeneTableEditor(), out, 0);
        contextAction(editor, "blast_download_open_action").actionPerformed(new ActionEvent(editor, 0, "open"));
        Sequence opened = (Sequence) await(() -> bottomObject(Sequence.class));
        // Download and Open keeps the part of the record the HSP covers (51..250).
        assertEquals(BlastJobsTest.DNA2.getString(50, 250), opened.getString());

        // The location mounted at start, selected in the navigation area.
        List<ClcObject> saved = BlastJobsTest.launcher.getLocation().objects;
        workspace.getCurrentNavigator().setSelectedStructure(BlastJobsTest.launcher.getLocation());
        contextAction(editor, "blast_download_save_action").actionPerformed(new ActionEvent(editor, 0, "save"));
        Sequence stored = (Sequence) await(() -> saved.isEmpty() ? null : saved.get(0));
        // Download and Save stores the whole record in the chosen location.
        assertEquals(BlastJobsTest.DNA2.getString(), stored.getString());
    }

    @Test
    void downloadAndOpenOfTwoHspsOfOneHitKeepsThePartOfTheFirst() throws Exception {
        // geneB 1..150 and 251..350: two HSPs of one hit, the longer first.
        Sequence query = Sequence.create("query", BlastJobsTest.DNA2.getString(0, 150) + BlastJobsTest.DNA2.getString(250, 350), AlphabetTools.DNATYPE);
        BlastOutput out = ncbiBlast(query, BlastProgram.blastn, "nt");
        BlastProgeneTableEditor editor = open(new BlastProgeneTableEditor(), out, 0, 1);
        contextAction(editor, "blast_download_open_action").actionPerformed(new ActionEvent(editor, 0, "open"));
        Sequence opened = (Sequence) await(() -> bottomObject(Sequence.class));
        assertEquals(BlastJobsTest.DNA2.getString(0, 150), opened.getString());
    }

    @Test
    void openAtNcbiHandsTheRecordPageToTheBrowser() throws Exception {
        BlastOutput out = ncbiBlast(BlastJobsTest.piece(BlastJobsTest.DNA3, 0, 120), BlastProgram.blastn, "nt");
        BlastProgeneTableEditor editor = open(new BlastProgeneTableEditor(), out, 0);
        List<String> opened = new ArrayList<>();
        BrowserLauncher.setOpener(opened::add);
        try {
            contextAction(editor, "blast_lookup_ncbi_action").actionPerformed(new ActionEvent(editor, 0, "lookup"));
        } finally {
            BrowserLauncher.setOpener(null);
        }
        assertEquals(List.of("https://www.ncbi.nlm.nih.gov/nuccore/geneC"), opened);
    }

    @Test
    void openStructureFetchesAndOpensThePdbEntryOfTheHit() throws Exception {
        BlastOutput out = ncbiBlast(BlastJobsTest.piece(BlastJobsTest.PDB_CHAIN, 3, 40), BlastProgram.blastp, "pdb");
        BlastProgeneTableEditor editor = open(new BlastProgeneTableEditor(), out, 0);
        contextAction(editor, "blast_pdb_download_open_action").actionPerformed(new ActionEvent(editor, 0, "pdb"));
        Project structure = (Project) await(() -> workspace.getOpenedObjects().stream().filter(o -> o instanceof Project).findFirst().orElse(null));
        assertEquals("1ABC", structure.getName());
        assertEquals(1, structure.getProteinChains().size());
    }

    @Test
    void extractConsensusOfTheSelectedResults() throws Exception {
        BlastJobsTest.createDatabase(SequenceList.create("enzymes", List.of(BlastJobsTest.PROT1, BlastJobsTest.PROT2)));
        Sequence q1 = BlastJobsTest.piece(BlastJobsTest.PROT1, 20, 120);
        Sequence q2 = BlastJobsTest.piece(BlastJobsTest.PROT2, 40, 160);
        BlastOutputList results = (BlastOutputList) localBlast(List.of(q1, q2), BlastProgram.blastp, "enzymes").get(0);
        BlastMultiTableEditor editor = open(new BlastMultiTableEditor(), results, 0, 1);
        find(editor, "Extract Consensus").doClick();
        SequenceList consensuses = (SequenceList) await(() -> workspace.getOpenedObjects().stream()
            .filter(o -> o instanceof SequenceList && o.getName().startsWith("Multi BLAST")).findFirst().orElse(null));
        assertEquals("Multi BLAST(2 results selected) consensuses", consensuses.getName());
        // Each query is found whole in the database, so its consensus is the query itself.
        assertEquals(q1.getString(), consensuses.getSequence(0).getString());
        assertEquals(q2.getString(), consensuses.getSequence(1).getString());
    }

    static JButton find(JComponent c, String text) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof JComponent) {
                JButton b = find((JComponent) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
