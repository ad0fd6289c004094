package com.zalvevio.progene.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeNameAction;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.pairwisecomparison.PairwiseComparison;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.gbannotation.Reference;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.util.BrowserLauncher;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonCalculator.PairwiseComparisonTable;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.editors.framework.MouseMode;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.actions.pairwisecomparison.PairwiseComparisonOnSelectionAction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs started from editor menus (selection, sequence name) and the create-list actions. */
class EditorActionJobsTest {
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
    }

    @AfterEach
    void resetBrowser() {
        BrowserLauncher.setOpener(null);
    }

    static ClcAction action(String key) {
        ClcAction a = launcher.getManager().getActionManager().getAction(key);
        assertTrue(a != null, "no action " + key);
        return a;
    }

    /** An alignment editor showing the alignment, as the workbench hands it to selection actions. */
    static AlignmentEditor<Object> editorOf(Alignment alignment) {
        AlignmentEditor.AlignmentEditorModel model = new AlignmentEditor.AlignmentEditorModel(alignment, alignment.getSequence(0).getAlphabet());
        return new AlignmentEditor<Object>() {
            private static final long serialVersionUID = 1L;

            @Override
            public AlignmentEditor.AlignmentEditorModel getEditorModel() {
                return model;
            }
        };
    }

    static Sequence dna(String name, String residues) {
        return Sequence.create(name, residues, AlphabetTools.DNATYPE);
    }

    @Test
    void realignSelectionMovesTheGapToTheBestPlace() throws Exception {
        Alignment a = new Alignment(new Sequence[] {dna("s1", "ACGTACGT"), dna("s2", "ACGTCGT")}, new int[2],
                new boolean[][] {{true, true, true, true, true, true, true, true},
                    {true, false, true, true, true, true, true, true}});
        a.getSelection().setRegion(new Region(0, 8));
        a.getSelection().setSequenceSelected(0, true);
        a.getSelection().setSequenceSelected(1, true);
        RealignAction realign = (RealignAction) action("RealignAction");
        realign.setContext(editorOf(a), null, null);
        assertTrue(realign.isEnabled());
        realign.run(new ClcObject[] {a});
        assertEquals("ACGTACGT", a.getGappedString(0));
        assertEquals("ACGT-CGT", a.getGappedString(1));
    }

    @Test
    void pairwiseComparisonOfWholeAlignmentAndOfSelection() throws Exception {
        Alignment a = new Alignment(new Sequence[] {dna("s1", "ACGTAC"), dna("s2", "ACCTA"), dna("s3", "TCGTAC")}, new int[3],
                new boolean[][] {{true, true, true, true, true, true}, {true, true, true, true, true, false},
                    {true, true, true, true, true, true}});
        a.setName("aln");
        ClcObject[] whole = ((AlgorithmAction) action("PairwiseComparisonAction")).run(new ClcObject[] {a});
        PairwiseComparison c = (PairwiseComparison) whole[0];
        assertEquals("aln comparison", c.getName());
        PairwiseComparisonTable identity = (PairwiseComparisonTable) c.getTable("identity");
        // s1/s2 share A,C,T,A; s1/s3 share C,G,T,A,C.
        assertEquals(4.0, identity.getValue(0, 1), 1e-9);
        assertEquals(5.0, identity.getValue(0, 2), 1e-9);
        assertEquals(1.0, ((PairwiseComparisonTable) c.getTable("gaps")).getValue(0, 1), 1e-9);

        a.getSelection().setRegion(new Region(0, 3));
        a.getSelection().setSequenceSelected(0, true);
        a.getSelection().setSequenceSelected(2, true);
        PairwiseComparisonOnSelectionAction onSelection = (PairwiseComparisonOnSelectionAction) action("PairwiseComparisonOnSelectionAction");
        onSelection.setContext(editorOf(a), null, null);
        PairwiseComparison s = (PairwiseComparison) onSelection.run(new ClcObject[] {a})[0];
        assertEquals("aln selection comparison", s.getName());
        assertEquals(2, s.getSequences().size());
        // In columns 0..2 only the first residue differs (A/T).
        assertEquals(2.0, ((PairwiseComparisonTable) s.getTable("identity")).getValue(0, 1), 1e-9);
    }

    static String lookUp(String actionKey, Sequence sequence) {
        ActionGroup web = launcher.getManager().getActionManager().findActionGroup("actiongroup.lookup");
        List<String> opened = new ArrayList<>();
        BrowserLauncher.setOpener(opened::add);
        for (ClcAction a : web.getContainedActions()) {
            if (a.getClassKey().equals(actionKey)) {
                ((SequenceTypeNameAction) a).setContext(null, sequence);
                assertTrue(a.isEnabled(), actionKey + " is disabled");
                a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, ""));
            }
        }
        assertEquals(1, opened.size());
        return opened.get(0);
    }

    @Test
    void webInfoHandsTheSequencesAddressToTheBrowser() {
        Sequence p = Sequence.create("kinase", "MKV", AlphabetTools.PROTEINTYPE);
        p.setAccession("P12345; Q99999");
        p.setComments("Copyrighted by the UniProt Consortium");
        p.addReference(new Reference("a", "111;"));
        p.addReference(new Reference("b", "222"));
        assertEquals("http://www.google.com/search?q=P12345", lookUp("lookup_google_action", p));
        assertEquals("https://www.uniprot.org/entry/P12345", lookUp("lookup_swissprot_action", p));
        assertEquals("https://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=pubmed&dopt=Abstract&query_hl=1&list_uids=111%2C222",
                lookUp("lookup_pubmed_action", p));
        Sequence n = dna("tp53 mrna", "ACGT");
        n.setVersion(new Sequence.Version("NM_000546.5 GI:120407067"));
        assertEquals("https://www.ncbi.nlm.nih.gov/nuccore/120407067", lookUp("lookup_ncbi_action", n));
        n.setVersion(null);
        n.setAccession("gi|12345|gb|AB000001.1|");
        assertEquals("https://www.ncbi.nlm.nih.gov/nuccore/AB000001.1", lookUp("lookup_ncbi_action", n));
    }

    @Test
    void createAndNewMotifListOpenAnEmptyList() {
        Workspace ws = launcher.getManager().getWorkspaceManager().getCurrentWorkspace();
        for (String key : new String[] {"CreateMotifListAction", "NewMotifListAction"}) {
            int before = ws.getOpenedObjects().size();
            action(key).actionPerformed(null);
            ClcObject opened = ws.getOpenedObjects().get(before);
            assertEquals("New motif list", opened.getName());
            assertEquals(0, ((MotifList) opened).getNames().size());
        }
    }
}
