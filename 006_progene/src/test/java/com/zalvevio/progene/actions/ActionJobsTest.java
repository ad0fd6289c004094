/*
 * Starts one Launcher for the whole class and runs toolbox actions, looked up by key in its action
 * manager, directly as AlgorithmActions on sequences and alignments built in the test, with no
 * wizard. A test passes the input array to run and, where a setting matters, a callback that
 * receives the algorithm before the job starts. The first object of the result array is cast to
 * the expected plot, sequence or alignment type and checked against values worked out by hand. The
 * launcher field is the only shared state, and it is set once before any test.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.clc.datatypes.graph.AssociativeDataSeries;
import com.zalvevio.api.clc.datatypes.graph.DataSeries;
import com.zalvevio.api.clc.datatypes.graph.FunctionPlotImpl;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.SimpleDotPlot;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.algorithms.HydroPlotAlgorithm;
import com.zalvevio.progene.algorithms.ReverseTranslationAlgorithm;
import com.zalvevio.api.base.translation.TranslatorTools;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs the toolbox's sequence, protein and alignment jobs as the toolbox does, on input made here. */
class ActionJobsTest {
    /**
     * Set once in start and read by action and keysIn, so every test in the class shares this one
     * started launcher.
     */
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
    }

    /**
     * Fails the test with the key in its message when the action manager has no action under that
     * key, so a missing action shows as a clear assertion instead of a null pointer at the
     * caller's cast.
     */
    static ClcAction action(String key) {
        ClcAction a = launcher.getManager().getActionManager().getAction(key);
        assertTrue(a != null, "no action " + key);
        return a;
    }

    static Sequence protein(String name, String residues) {
        return Sequence.create(name, residues, AlphabetTools.PROTEINTYPE);
    }

    static Sequence dna(String name, String residues) {
        return Sequence.create(name, residues, AlphabetTools.DNATYPE);
    }

    /**
     * Collects the class keys of every action in the named group into a HashSet, which drops order
     * and duplicates, so callers can only check membership.
     */
    static java.util.Set<String> keysIn(String groupKey) {
        java.util.Set<String> keys = new java.util.HashSet<>();
        for (ClcAction a : launcher.getManager().getActionManager().findActionGroup(groupKey).getContainedActions()) {
            keys.add(a.getClassKey());
        }
        return keys;
    }

    @Test
    void actionGroupsMadeAtStartHoldTheActions() {
        assertEquals("Protein Analysis", launcher.getManager().getActionManager()
                .findActionGroup(PublicActionGroupKeys.PROTEIN_ANALYSIS_ACTIONGROUP_KEY).getName());
        // containsAll lets a group hold further actions; only the listed keys must be present.
        assertTrue(keysIn(PublicActionGroupKeys.PROTEIN_ANALYSIS_ACTIONGROUP_KEY).containsAll(java.util.List.of(
                "progene.chargegraphaction2", "progene.hydroplotaction2", "reversetranslation_action2")));
        assertTrue(keysIn("AlignmentAnalysisGroup").containsAll(java.util.List.of("join_alignment_action", "PairwiseComparisonAction")));
        assertTrue(keysIn("actiongroup.lookup").containsAll(java.util.List.of(
                "lookup_pubmed_action", "lookup_google_action", "lookup_swissprot_action", "lookup_ncbi_action")));
        assertTrue(keysIn("AlignmentSelectionEditActionGroup").contains("RealignAction"));
        assertTrue(keysIn("SequenceSelectionRestrictionActionGroup").contains("AddEnzymesInRegion"));
        assertEquals("Reports", launcher.getManager().getActionManager().findActionGroup("com.zalvevio.progene.actions.report_group").getName());
    }

    @Test
    void chargePlotGivesNetChargeFromPh0To14PerProtein() throws Exception {
        // The second protein has no residues, to check that an empty input is skipped instead of
        // failing the job; all three proteins share one plot, so out holds a single object.
        ClcObject[] out = ((AlgorithmAction) action("progene.chargegraphaction2"))
                .run(new ClcObject[] {protein("basic", "KKKK"), protein("empty", ""), protein("acidic", "DDDD")});
        assertEquals(1, out.length);
        List<DataSeries> data = ((FunctionPlotImpl) out[0]).getData();
        // The empty protein adds no series.
        assertEquals(2, data.size());
        DataSeries basic = data.get(0);
        // With 141 points from pH 0 to 14 the step is 0.1, so index 70 is pH 7 and index 140 is pH
        // 14.
        assertEquals(141, basic.size());
        assertEquals(14.0, basic.getX()[140], 1e-9);
        // At pH 7 four lysines and the N-terminus are charged, the C-terminus too: about +4.
        assertEquals(4.0, basic.getY()[70], 0.01);
        // At pH 14 the acidic protein carries four side-chain and one terminal negative charge.
        assertEquals(-5.0, data.get(1).getY()[140], 0.01);
    }

    @Test
    void hydrophobicityPlotAveragesTheChosenScalesOverTheWindow() throws Exception {
        // The callback sets a window of 3 and switches Hopp-Woods on next to the default
        // Kyte-Doolittle scale, so two series come back in that order.
        ClcObject[] out = ((AlgorithmAction) action("progene.hydroplotaction2")).run(
                new ClcObject[] {protein("p", "IIIRRR")}, a -> {
                    HydroPlotAlgorithm h = (HydroPlotAlgorithm) a;
                    h.setWindowSize(3);
                    h.setHoppWoodsUse(true);
                });
        List<DataSeries> data = ((FunctionPlotImpl) out[0]).getData();
        assertEquals(2, data.size());
        // Kyte-Doolittle: I 4.5, R -4.5; the end values repeat their neighbours.
        assertArrayEquals(new double[] {4.5, 4.5, 1.5, -1.5, -4.5, -4.5}, data.get(0).getY(), 1e-6);
        // Hopp-Woods: I -1.8, R 3.0.
        assertArrayEquals(new double[] {-1.8, -1.8, -0.2, 1.4, 3.0, 3.0}, data.get(1).getY(), 1e-6);
        assertTrue(data.get(0) instanceof AssociativeDataSeries);
    }

    @Test
    void complexityPlotIsLowOnRepeatsAndHighOnMixedSequence() throws Exception {
        // The sequence is 21 A followed by five copies of CGTA, so the early windows are uniform
        // and the late ones mixed.
        ClcObject[] out = ((AlgorithmAction) action("progene.complexityplotaction2"))
                .run(new ClcObject[] {dna("d", "AAAAAAAAAAAAAAAAAAAAACGTACGTACGTACGTACGTA")});
        assertEquals(1, out.length);
        DataSeries series = ((FunctionPlotImpl) out[0]).getData().get(0);
        double[] y = series.getY();
        // 41 residues, window 11: 31 windows plus a copied value at each end, spanning positions 1..41.
        assertEquals(33, y.length);
        // The last x value is 41, so x counts residue positions from 1.
        assertEquals(41.0, series.getX()[32], 1e-9);
        // The first windows hold only A; the last ones mix all four bases.
        assertEquals(y[1], y[10], 1e-12);
        assertTrue(y[1] < y[31], java.util.Arrays.toString(y));
        // K2 of the flat-prior expected counts, 11 * (n + 1) / 15: AAAAAAAAAAA gives 12, 1, 1, 1 fifteenths,
        // GTACGTACGTA (A 3, C 2, G 3, T 3) 4, 3, 4, 4 (0.599 < log10 4).
        assertEquals(-(0.8 * Math.log10(0.8) + 3 * (1 / 15.0) * Math.log10(1 / 15.0)), y[1], 1e-12);
        // A, G and T each count 4/15 and C counts 3/15, which is the 0.2 term.
        assertEquals(-(3 * (4 / 15.0) * Math.log10(4 / 15.0) + 0.2 * Math.log10(0.2)), y[31], 1e-12);
    }

    @Test
    void dotPlotScoresWindowsWithBlosum62() throws Exception {
        Sequence a = protein("a", "WWWWWWWWWWA");
        Sequence b = protein("b", "WWWWWWWWWW");
        // Runs with the default window, nine residues wide going by the sums below.
        ClcObject[] out = ((AlgorithmAction) action("DotplotAction3")).run(new ClcObject[] {a, b});
        SimpleDotPlot plot = (SimpleDotPlot) out[0];
        // Nine W-W pairs score 11 each; the window ending in A-W scores 8*11 - 3.
        assertEquals(99, plot.getScore(0, 0));
        // Offset 2 in a spans its residues 3 to 11 and so ends on the A; offset 1 in b spans
        // residues 2 to 10, all W.
        assertEquals(85, plot.getScore(2, 1));
    }

    @Test
    void reverseTranslateGivesDnaThatTranslatesBackToTheProtein() throws Exception {
        Sequence p = protein("pep", "MWKLLSA");
        // The callback picks the codon model and the human codon table by name before the job
        // runs.
        ClcObject[] out = ((AlgorithmAction) action("reversetranslation_action2")).run(new ClcObject[] {p}, a ->
                {
                    ((ReverseTranslationAlgorithm) a).setCodonModel(1);
                    ((ReverseTranslationAlgorithm) a).setCodonTableName("Homo sapiens (human)");
                });
        Sequence dna = (Sequence) out[0];
        assertEquals("pep reverse translation", dna.getName());
        // Seven residues at three bases per codon give 21.
        assertEquals(21, dna.getLength());
        // Most frequent human codons: ATG TGG AAG CTG CTG AGC GCC.
        assertEquals("ATGTGGAAGCTGCTGAGCGCC", dna.getString());
        // Translating the result back must give the input protein exactly.
        assertEquals("MWKLLSA", TranslatorTools.getDnaToProteinTranslator(1).translate(dna).getString());
    }

    @Test
    void joinAlignmentsMatchesRowsByNameAndGapsMissingOnes() throws Exception {
        // Each row of the boolean matrix marks which columns hold a residue, so y's {true, false,
        // true} places AG around a gap and reads A-G.
        Alignment first = new Alignment(new Sequence[] {dna("x", "ACG"), dna("y", "AG")}, new int[2],
                new boolean[][] {{true, true, true}, {true, false, true}});
        Alignment second = new Alignment(new Sequence[] {dna("y", "TT")}, new int[1], new boolean[][] {{true, true}});
        // Rows are matched by name: y is in both inputs and x only in the first, so x is padded
        // with gaps across the second alignment's two columns.
        ClcObject[] out = ((AlgorithmAction) action("join_alignment_action")).run(new ClcObject[] {first, second});
        Alignment joined = (Alignment) out[0];
        assertEquals(2, joined.getSequenceCount());
        assertEquals(5, joined.getLength());
        assertEquals("ACG--", joined.getGappedString(0));
        assertEquals("A-GTT", joined.getGappedString(1));
        // The joined y holds only its residues from both inputs; the gap column is not part of its
        // sequence.
        assertEquals("AGTT", joined.getSequence(1).getString());
    }
}
