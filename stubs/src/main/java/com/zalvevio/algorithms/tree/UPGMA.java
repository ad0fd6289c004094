// Stand-in for the absent workbench host.
package com.zalvevio.algorithms.tree;

import com.zalvevio.api.base.math.matrix.Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloNode;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;

import java.util.ArrayList;
import java.util.List;

/** UPGMA clustering: a rooted, ultrametric tree from a distance matrix. */
public abstract class UPGMA {
    /**
     * Joins the two closest clusters until one is left; a cluster's distance to the others is the
     * size-weighted average of its parts', and a node sits at half the distance of its join.
     * Leaves are named after the sequences (row i is sequence i). With ladderize, each node lists
     * its smaller clade first.
     */
    public static PhyloTree getTree(Sequence[] sequences, Matrix distances, boolean ladderize) {
        int n = sequences.length;
        if (distances.numRows() != n || distances.numColumns() != n) {
            throw new IllegalArgumentException("The distance matrix must be " + n + " x " + n);
        }
        PhyloTree tree = new PhyloTree("UPGMA tree");
        List<PhyloNode> nodes = new ArrayList<>();
        List<Double> heights = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        double[][] d = new double[n][n];
        for (int i = 0; i < n; i++) {
            nodes.add(new PhyloNode(tree, sequences[i].getName(), 0));
            heights.add(0.0);
            sizes.add(1);
            for (int j = 0; j < n; j++) {
                d[i][j] = i == j ? 0 : (distances.getEntry(i, j) + distances.getEntry(j, i)) / 2;
            }
        }
        boolean[] gone = new boolean[n];
        for (int left = n; left > 1; left--) {
            int a = -1;
            int b = -1;
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n && !gone[i]; j++) {
                    if (!gone[j] && (a < 0 || d[i][j] < d[a][b])) {
                        a = i;
                        b = j;
                    }
                }
            }
            double height = Math.max(d[a][b] / 2, Math.max(heights.get(a), heights.get(b)));
            PhyloNode parent = new PhyloNode(tree);
            PhyloNode na = nodes.get(a);
            PhyloNode nb = nodes.get(b);
            na.setBranchLength(height - heights.get(a));
            nb.setBranchLength(height - heights.get(b));
            boolean swap = ladderize && sizes.get(b) < sizes.get(a);
            parent.addChild(swap ? nb : na);
            parent.addChild(swap ? na : nb);
            int sa = sizes.get(a);
            int sb = sizes.get(b);
            for (int k = 0; k < n; k++) {
                if (!gone[k] && k != a && k != b) {
                    d[a][k] = d[k][a] = (sa * d[a][k] + sb * d[b][k]) / (sa + sb);
                }
            }
            gone[b] = true;
            nodes.set(a, parent);
            heights.set(a, height);
            sizes.set(a, sa + sb);
        }
        for (int i = 0; i < n; i++) {
            if (!gone[i]) {
                tree.setRoot(nodes.get(i));
            }
        }
        return tree;
    }
}
