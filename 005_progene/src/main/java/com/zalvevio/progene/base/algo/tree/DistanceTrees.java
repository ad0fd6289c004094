package com.zalvevio.progene.base.algo.tree;

import com.zalvevio.algorithms.tree.UPGMA;
import com.zalvevio.api.base.math.matrix.SimpleMatrix;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloNode;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.api.base.tools.SequenceTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Distance trees (UPGMA, neighbour joining), distances between the rows of an alignment, and
 * Newick output of trees.
 */
public final class DistanceTrees {

    /** Distance given to pairs too far apart for the correction (or with no shared column). */
    static final double SATURATED_DISTANCE = 10.0;

    private DistanceTrees() {
    }

    /** A tree of the sequences (row i of the distances is sequence i) by the chosen method. */
    public static PhyloTree buildTree(TreeMethod method, Sequence[] sequences, double[][] distances) {
        if (method == TreeMethod.UPGMA) {
            return UPGMA.getTree(sequences, new SimpleMatrix(distances), false);
        }
        String[] names = new String[sequences.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = sequences[i].getName();
        }
        return neighborJoining(names, distances);
    }

    /**
     * Neighbour joining (Saitou and Nei): repeatedly joins the pair with the smallest
     * Q(i,j) = (r-2) d(i,j) - R(i) - R(j). The tree is unrooted; its last three clusters hang from the
     * root. Negative branch lengths are set to 0.
     */
    public static PhyloTree neighborJoining(String[] names, double[][] distances) {
        int n = names.length;
        PhyloTree tree = new PhyloTree("Neighbor joining tree");
        List<PhyloNode> nodes = new ArrayList<>();
        double[][] d = new double[n][n];
        for (int i = 0; i < n; i++) {
            nodes.add(new PhyloNode(tree, names[i], 0));
            for (int j = 0; j < n; j++) {
                d[i][j] = i == j ? 0 : (distances[i][j] + distances[j][i]) / 2;
            }
        }
        boolean[] gone = new boolean[n];
        int left = n;
        while (left > 3) {
            double[] r = new double[n];
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n && !gone[i]; j++) {
                    if (!gone[j]) {
                        r[i] += d[i][j];
                    }
                }
            }
            int a = -1;
            int b = -1;
            double best = 0;
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n && !gone[i]; j++) {
                    if (!gone[j]) {
                        double q = (left - 2) * d[i][j] - r[i] - r[j];
                        if (a < 0 || q < best) {
                            best = q;
                            a = i;
                            b = j;
                        }
                    }
                }
            }
            double la = d[a][b] / 2 + (r[a] - r[b]) / (2.0 * (left - 2));
            double lb = d[a][b] - la;
            PhyloNode parent = new PhyloNode(tree);
            nodes.get(a).setBranchLength(Math.max(0, la));
            nodes.get(b).setBranchLength(Math.max(0, lb));
            parent.addChild(nodes.get(a));
            parent.addChild(nodes.get(b));
            for (int k = 0; k < n; k++) {
                if (!gone[k] && k != a && k != b) {
                    d[a][k] = d[k][a] = (d[a][k] + d[b][k] - d[a][b]) / 2;
                }
            }
            gone[b] = true;
            nodes.set(a, parent);
            left--;
        }
        List<Integer> rest = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (!gone[i]) {
                rest.add(i);
            }
        }
        PhyloNode root = new PhyloNode(tree);
        if (rest.size() == 1) {
            root = nodes.get(rest.get(0));
        } else if (rest.size() == 2) {
            double half = d[rest.get(0)][rest.get(1)] / 2;
            for (int i : rest) {
                nodes.get(i).setBranchLength(Math.max(0, half));
                root.addChild(nodes.get(i));
            }
        } else {
            // The three remaining clusters meet in one node: solve for their three branch lengths.
            int x = rest.get(0);
            int y = rest.get(1);
            int z = rest.get(2);
            double lx = (d[x][y] + d[x][z] - d[y][z]) / 2;
            double ly = (d[x][y] + d[y][z] - d[x][z]) / 2;
            double lz = (d[x][z] + d[y][z] - d[x][y]) / 2;
            nodes.get(x).setBranchLength(Math.max(0, lx));
            nodes.get(y).setBranchLength(Math.max(0, ly));
            nodes.get(z).setBranchLength(Math.max(0, lz));
            root.addChild(nodes.get(x));
            root.addChild(nodes.get(y));
            root.addChild(nodes.get(z));
        }
        tree.setRoot(root);
        return tree;
    }

    /**
     * Corrected distances between the rows of an alignment: the share p of differing residues over
     * the columns where both rows have a residue, corrected by Jukes-Cantor (nucleotides) or by
     * Poisson with 20 states (proteins). Columns with an ambiguous symbol in either row are left out.
     */
    public static double[][] alignmentDistances(Alignment alignment) {
        boolean nucleotide = SequenceTools.isNucleotide((SequenceSource) alignment);
        int n = alignment.getSequenceCount();
        String[] rows = new String[n];
        for (int i = 0; i < n; i++) {
            rows[i] = alignment.getGappedString(i).toUpperCase(Locale.ROOT);
        }
        String unambiguous = nucleotide ? "ACGTU" : "ACDEFGHIKLMNPQRSTVWY";
        double states = nucleotide ? 4 : 20;
        double b = (states - 1) / states;
        double[][] d = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                int compared = 0;
                int differ = 0;
                for (int c = 0; c < rows[i].length(); c++) {
                    char x = rows[i].charAt(c);
                    char y = rows[j].charAt(c);
                    if (unambiguous.indexOf(x) >= 0 && unambiguous.indexOf(y) >= 0) {
                        compared++;
                        if (x != y && !(nucleotide && "TU".indexOf(x) >= 0 && "TU".indexOf(y) >= 0)) {
                            differ++;
                        }
                    }
                }
                double dist;
                if (compared == 0) {
                    dist = SATURATED_DISTANCE;
                } else {
                    double p = (double) differ / compared;
                    dist = p >= b ? SATURATED_DISTANCE : Math.min(SATURATED_DISTANCE, -b * Math.log(1 - p / b));
                }
                d[i][j] = d[j][i] = dist;
            }
        }
        return d;
    }

    /** The tree in Newick format, leaves named by the given function of their node. */
    public static String toNewick(PhyloTree tree, java.util.function.Function<PhyloNode, String> leafName) {
        StringBuilder sb = new StringBuilder();
        write(tree.getRoot(), leafName, sb, true);
        return sb.append(';').toString();
    }

    private static void write(PhyloNode node, java.util.function.Function<PhyloNode, String> leafName, StringBuilder sb,
            boolean root) {
        if (node.isLeaf()) {
            sb.append(leafName.apply(node));
        } else {
            sb.append('(');
            for (int i = 0; i < node.getChildCount(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(node.getChildAt(i), leafName, sb, false);
            }
            sb.append(')');
        }
        if (!root) {
            sb.append(':').append(String.format(Locale.ROOT, "%.8f", Math.max(0, node.getBranchLength())));
        }
    }
}
