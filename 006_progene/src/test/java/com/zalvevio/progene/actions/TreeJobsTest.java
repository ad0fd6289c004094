/*
 * Checks the tree tools and model testing by running each action through one shared launcher on
 * small hand-made inputs and asserting the shape, branch lengths and labels of the results.
 * Alignments are built from gapped text rows, and start trees come from Newick text. Helper
 * methods find leaves, leaf-name sets, siblings and splits in a resulting tree, so each test can
 * check a grouping whatever the root is. The launcher has to be started in start before any action
 * is looked up.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.base.algo.tree.MlPhylParameters;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloNode;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.baseimplementation.importplugins.NewickImportPlugin;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.actions.kmer.KMerAction;
import com.zalvevio.progene.actions.modeltest.ModelTestingAction;
import com.zalvevio.progene.base.algo.kmer.KMerParameters;
import com.zalvevio.progene.base.algo.mlphyl.MlPhylAlgo;
import com.zalvevio.progene.base.algo.modeltest.ModelTestingAlgo;
import com.zalvevio.progene.base.algo.modeltest.ModelTestingParameters;
import com.zalvevio.progene.base.algo.tree.TreeMethod;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Tree jobs: k-mer trees, maximum likelihood trees (PhyML) and model testing. */
class TreeJobsTest {
    /**
     * Shared by every test and set once in start; the action lookups read their action manager
     * from it.
     */
    private static Launcher launcher;

    // Two groups, s1/s2 and s3/s4 (s5 close to s4), differing at many columns.
    static final String[] DNA_ROWS = {
        "ACGTTGCAAGCTTGACCTAGGATCCATGGCAAGCTTACGTACGGATCCTAGC",
        "ACGTTGCAAGCTTGACCTAGGATCCATGGCTAGCTTACGTACGGATCCTAGC",
        "TCGATGCTAGCATGACGTAGCATCGATGCCAAGGTTACCTAAGGTTCGTACC",
        "TCGATGCTAGCATGACGTAGCATCGATGCCATGGTTACCTAAGGTTCGTTCC",
        "TCGATGCTAGGATGACGTAGCATCGATGCCATGGTTACCTAAGCTTCGTTCC"};

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
    }

    /**
     * Looks an action up by key and casts it to AlgoAction; the assertion fails with the key in
     * its message when the manager has no such action.
     */
    private static AlgoAction action(String key) {
        AlgoAction a = (AlgoAction) launcher.getManager().getActionManager().getAction(key);
        assertTrue(a != null, "no action " + key);
        return a;
    }

    /**
     * Rows may hold '-' for gaps, and each sequence gets the row with its gaps removed; for
     * example "AC-T" gives the residues "ACT" and the mask true, true, false, true. Sequences are
     * named s1, s2 and so on by row position.
     */
    static Alignment alignment(String type, String... rows) {
        Sequence[] seqs = new Sequence[rows.length];
        boolean[][] residues = new boolean[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            seqs[i] = Sequence.create("s" + (i + 1), rows[i].replace("-", ""), type);
            residues[i] = new boolean[rows[i].length()];
            for (int c = 0; c < rows[i].length(); c++) {
                residues[i][c] = rows[i].charAt(c) != '-';
            }
        }
        return new Alignment(seqs, new int[rows.length], residues);
    }

    /**
     * Parses the text as US-ASCII through the Newick import plugin under the name "tree", and
     * keeps only the first imported object.
     */
    private static PhyloTree newick(String text) throws Exception {
        return (PhyloTree) new NewickImportPlugin().doImport(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)),
                "tree", null)[0];
    }

    /**
     * Linear search of the leaves by exact name; an AssertionError with the name fails the test
     * when no leaf matches.
     */
    private static PhyloNode leaf(PhyloTree tree, String name) {
        for (PhyloNode n : tree.getLeaves()) {
            if (name.equals(n.getName())) {
                return n;
            }
        }
        throw new AssertionError("no leaf " + name);
    }

    /**
     * Recursively collects the names of every leaf below and including the node; internal nodes
     * add nothing of their own, so the root yields all leaf names.
     */
    private static Set<String> leafNames(PhyloNode node) {
        Set<String> names = new HashSet<>();
        if (node.isLeaf()) {
            names.add(node.getName());
        }
        for (PhyloNode c : node.getChildren()) {
            names.addAll(leafNames(c));
        }
        return names;
    }

    private static PhyloTree tree(ClcObject o) {
        return (PhyloTree) o;
    }

    /** A node on one side of the split of the leaves into the given ones and the others (the labelled one first). */
    private static PhyloNode split(PhyloTree tree, String... side) {
        // Both sides of the split are tried because the root can sit on either side of it. A
        // matching node replaces the current one only while that one has no name, so the search
        // ends at the first matching node with a name, such as a bootstrap label. If no matching
        // node has a name, it ends at the last match.
        Set<String> one = new HashSet<>(Arrays.asList(side));
        Set<String> other = leafNames(tree.getRoot());
        other.removeAll(one);
        PhyloNode found = null;
        for (int i = 0; i < tree.getNodeCount(); i++) {
            PhyloNode n = tree.getNode(i);
            Set<String> names = leafNames(n);
            if ((names.equals(one) || names.equals(other)) && (found == null || found.getName() == null)) {
                found = n;
            }
        }
        assertTrue(found != null, "no split " + one + " in " + tree.getName());
        return found;
    }

    private static boolean siblings(PhyloTree tree, String a, String b) {
        // Compares the two parent references, so the leaves count as siblings only when they hang
        // from the very same node.
        return leaf(tree, a).getParent() == leaf(tree, b).getParent();
    }

    @Test
    void kmerTreeJoinsTheSequencesSharingTheMostKmers() throws Exception {
        // 3-mers: s1 has 8 x AAA, s2 7 x AAA + AAC: 7 shared of 8, distance 1/8; the groups share none (distance 1).
        Sequence s1 = Sequence.create("s1", "AAAAAAAAAA", AlphabetTools.DNATYPE);
        Sequence s3 = Sequence.create("s3", "CCCCCCCCCC", AlphabetTools.DNATYPE);
        SequenceList rest = SequenceList.create("rest", Arrays.asList(Sequence.create("s2", "AAAAAAAAAC", AlphabetTools.DNATYPE),
                Sequence.create("s4", "CCCCCCCCCG", AlphabetTools.DNATYPE)));
        // Two single sequences and a list of two go in together; the four-leaf assertion below
        // shows that the list's sequences join the tree too.
        List<ClcObject> in = Arrays.asList(s1, s3, rest);
        AlgoAction kmer = action(new KMerAction().getClassKey());

        // Null parameters make the action use its defaults, and the tree is the first output.
        PhyloTree nj = (PhyloTree) kmer.run(in, null).get(0);
        assertEquals(4, nj.getLeaves().size());
        assertTrue(siblings(nj, "s1", "s2"));
        // Neighbour joining: 1/16 + (R1 - R2) / 4 with R1 = R2.
        assertEquals(0.0625, leaf(nj, "s1").getBranchLength(), 1e-12);

        // Fresh default parameters; KMerParameters writes the UPGMA choice into p, which is then
        // passed to run.
        AlgoParameters p = kmer.createAlgo().createNewDefaultParameterObject();
        new KMerParameters(p).treeAlgo.put(TreeMethod.UPGMA);
        PhyloTree upgma = (PhyloTree) kmer.run(in, p).get(0);
        assertTrue(siblings(upgma, "s1", "s2") && siblings(upgma, "s3", "s4"));
        // In UPGMA each leaf hangs at half its pair distance: s3 and s4 are 1/8 apart, so s4's
        // branch is 1/16 = 0.0625. The two groups are at distance 1, which puts the root at height
        // 0.5, so the branch above the s3/s4 node is 0.5 - 0.0625 = 0.4375.
        assertEquals(0.0625, leaf(upgma, "s4").getBranchLength(), 1e-12);
        assertEquals(0.5 - 0.0625, leaf(upgma, "s4").getParent().getBranchLength(), 1e-12);
    }

    @Test
    void maximumLikelihoodTreesOfNucleotideAndProteinAlignmentsWithBootstrap() throws Exception {
        // Bootstrap with 20 replicates, plus gamma rate variation with an estimated shape, for
        // both alignments.
        AlgoAction ml = action("mlalgophylogeny2");
        AlgoParameters p = ml.createAlgo().createNewDefaultParameterObject();
        MlPhylParameters mp = new MlPhylParameters(p);
        mp.useBootstrap.put(true);
        mp.bootstrapRep.put(20);
        mp.includeRateVariation.put(true);
        mp.estimateGamma.put(true);
        Alignment dna = alignment(AlphabetTools.DNATYPE, DNA_ROWS);
        // Four protein rows of 30 residues: the first two differ only in the last residue, and the
        // last two differ only at residue 24.
        Alignment protein = alignment(AlphabetTools.PROTEINTYPE,
                "MKVLAAGIVGLLLAWSPTEAQKKLHHHSGD",
                "MKVLAAGIVGLLLAWSPTEAQKKLHHHSGE",
                "MRILTSGLLALVFSWTPQDSEKRLYYHTND",
                "MRILTSGLLALVFSWTPQDSEKRIYYHTND");
        // One tree per input alignment and in input order, so out.get(0) is the nucleotide tree.
        List<ClcObject> out = ml.run(Arrays.asList(dna, protein), p);
        assertEquals(2, out.size());
        for (ClcObject o : out) {
            PhyloTree tree = (PhyloTree) o;
            // Used only for its assertion that s1 and s2 form a split; the returned node is
            // ignored.
            split(tree, "s1", "s2");
            double total = 0;
            // The summed branch lengths of all nodes must exceed 0.1, so a tree whose lengths were
            // left near zero fails.
            for (int i = 0; i < tree.getNodeCount(); i++) {
                total += tree.getNode(i).getBranchLength();
            }
            assertTrue(total > 0.1, "branch lengths of " + tree.getName());
            assertTrue(tree.getDescription().contains("bootstrap"), tree.getDescription());
        }
        // The split s1 s2 | s3 s4 s5 is in every replicate of the nucleotide data.
        assertEquals("100", split((PhyloTree) out.get(0), "s1", "s2").getName());
        assertTrue(tree(out.get(1)).getDescription().contains("model WAG"));
    }

    @Test
    void startTreeMustHoldTheAlignmentsSequences() throws Exception {
        Alignment dna = alignment(AlphabetTools.DNATYPE, DNA_ROWS);
        // Only the first four rows, so s5 is missing and the check must fail. The next line passes
        // with a separately built alignment of the same rows, so the match does not depend on the
        // object being the same one.
        Alignment fewer = alignment(AlphabetTools.DNATYPE, Arrays.copyOf(DNA_ROWS, 4));
        assertFalse(MlPhylAlgo.checkCompatibility(dna, fewer));
        assertTrue(MlPhylAlgo.checkCompatibility(dna, alignment(AlphabetTools.DNATYPE, DNA_ROWS)));

        AlgoAction ml = action("mlalgophylogeny2");
        // This tree has no s5 leaf, so it cannot start a search on the five-sequence alignment,
        // and run must throw with that message.
        PhyloTree fourLeaves = newick("((s1:0.1,s2:0.1):0.1,s3:0.1,s4:0.1);");
        assertFalse(MlPhylAlgo.checkCompatibility(dna, fourLeaves));
        AlgoParameters p = ml.createAlgo().createNewDefaultParameterObject();
        MlPhylParameters mp = new MlPhylParameters(p);
        mp.startTree.putClcObjects(Collections.singletonList(fourLeaves));
        Exception e = assertThrows(Exception.class, () -> ml.run(Collections.singletonList(dna), p));
        assertTrue(e.getMessage().contains("does not hold the same sequences"), e.getMessage());

        // A fitting start tree, topology kept: s5 stays with s1 and s2 although its data place it with s3, s4.
        PhyloTree odd = newick("(((s1:0.1,s2:0.1):0.1,s5:0.1):0.1,s3:0.1,s4:0.1);");
        assertTrue(MlPhylAlgo.checkCompatibility(dna, odd));
        mp.startTree.putClcObjects(Collections.singletonList(odd));
        // With topology estimation off, the start tree's branching is kept and only the other
        // estimates can change.
        mp.estimateTopology.put(false);
        PhyloTree kept = (PhyloTree) ml.run(Collections.singletonList(dna), p).get(0);
        // Finding {s3, s4} as a split means its other side, {s1, s2, s5}, is still a group, so s5
        // was not moved.
        split(kept, "s3", "s4");
    }

    @Test
    void modelTestingNamesTheBestModelPerCriterion() throws Exception {
        // This action is registered under its class name.
        AlgoAction mt = action(ModelTestingAction.class.getName());
        AlgoParameters p = mt.createAlgo().createNewDefaultParameterObject();
        // With AICc switched off, the table has only the five columns asserted below and the
        // header has no AICc entry.
        new ModelTestingParameters(p).doAICc.put(false);
        Alignment dna = alignment(AlphabetTools.DNATYPE, DNA_ROWS);
        List<ClcObject> out = mt.run(Collections.singletonList(dna), p);
        GeneralClcTabular table = (GeneralClcTabular) out.get(0);
        assertEquals(Arrays.asList("Model", "Free parameters", "Log likelihood", "BIC", "AIC"), table.getColumnNames());
        assertEquals(24, table.getRowCount());
        // All five rows are 52 columns with no gaps, so BIC's penalty per parameter is ln 52 ≈
        // 3.95, against 2 for AIC.
        int sites = dna.getLength();
        String bestBic = null;
        double minBic = Double.MAX_VALUE;
        String bestAic = null;
        double minAic = Double.MAX_VALUE;
        // Recomputes AIC and BIC of every row from its log likelihood and parameter count, and
        // tracks the lowest of each. The strict less-than keeps the first row on a tie.
        for (int r = 0; r < table.getRowCount(); r++) {
            double lnL = (Double) table.getValueAt(r, 2);
            int k = (Integer) table.getValueAt(r, 1);
            assertEquals(-2 * lnL + 2 * k, (Double) table.getValueAt(r, 4), 1e-3);
            assertEquals(-2 * lnL + k * Math.log(sites), (Double) table.getValueAt(r, 3), 1e-3);
            if ((Double) table.getValueAt(r, 3) < minBic) {
                minBic = (Double) table.getValueAt(r, 3);
                bestBic = (String) table.getValueAt(r, 0);
            }
            if ((Double) table.getValueAt(r, 4) < minAic) {
                minAic = (Double) table.getValueAt(r, 4);
                bestAic = (String) table.getValueAt(r, 0);
            }
        }
        // 5 sequences: 7 branch lengths; JC has no parameter of its own, GTR+I+G 8 + 2.
        assertEquals(7, rowOf(table, "JC")[1]);
        assertEquals(17, rowOf(table, "GTR+I+G")[1]);
        // The header names the best model per criterion; a semicolon follows the BIC name and a
        // space follows the AIC name.
        assertTrue(table.getHeader().contains("BIC: " + bestBic + ";"), table.getHeader());
        assertTrue(table.getHeader().contains("AIC: " + bestAic + " "), table.getHeader());
        assertFalse(table.getHeader().contains("AICc"));

        GeneralClcTabular lrt = (GeneralClcTabular) out.get(1);
        // The second output is the likelihood-ratio table; column 5 of its last row holds the
        // model the hierarchical test ends at.
        String hlrtBest = (String) lrt.getValueAt(lrt.getRowCount() - 1, 5);
        assertTrue(table.getHeader().contains("hLRT: " + hlrtBest + ";"), table.getHeader());
        // First test, JC against F81 (3 degrees of freedom), from the two fitted likelihoods.
        double lr = 2 * ((Double) rowOf(table, "F81")[2] - (Double) rowOf(table, "JC")[2]);
        // The first test's statistic is twice the gain in log likelihood of F81 over JC, and the
        // test expects negative values to show as zero.
        assertEquals(Math.max(0, lr), (Double) lrt.getValueAt(0, 2), 1e-3);
        // Chi-square tail: 7.8147 is the 5 % point with 3 degrees of freedom, 3.8415 with 1; df 2 is exp(-x/2).
        assertEquals(0.05, ModelTestingAlgo.chiSquareSurvival(7.814728, 3), 1e-6);
        assertEquals(0.05, ModelTestingAlgo.chiSquareSurvival(3.841459, 1), 1e-6);
        assertEquals(Math.exp(-20), ModelTestingAlgo.chiSquareSurvival(40, 2), 1e-15);
    }

    /**
     * Copies every cell of the first row whose column 0 equals the model name; a missing model
     * fails the test with an AssertionError.
     */
    private static Object[] rowOf(GeneralClcTabular table, String model) {
        for (int r = 0; r < table.getRowCount(); r++) {
            if (model.equals(table.getValueAt(r, 0))) {
                Object[] row = new Object[table.getColumnNames().size()];
                for (int c = 0; c < row.length; c++) {
                    row[c] = table.getValueAt(r, c);
                }
                return row;
            }
        }
        throw new AssertionError("no row " + model);
    }
}
