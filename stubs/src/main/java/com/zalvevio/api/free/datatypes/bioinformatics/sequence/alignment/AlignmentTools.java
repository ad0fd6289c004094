// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloNode;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;

import java.util.ArrayList;
import java.util.List;

public final class AlignmentTools {
    private AlignmentTools() {
    }

    // Columns where both rows hold the same residue.
    public static int numIdentities(Alignment alignment, int row1, int row2) {
        Sequence s1 = alignment.getSequence(row1);
        Sequence s2 = alignment.getSequence(row2);
        int p1 = 0;
        int p2 = 0;
        int n = 0;
        for (int c = 0; c < alignment.getLength(); c++) {
            boolean r1 = alignment.isResidue(row1, c);
            boolean r2 = alignment.isResidue(row2, c);
            if (r1 && r2 && s1.getResidueIndexAt(p1) == s2.getResidueIndexAt(p2)) {
                n++;
            }
            if (r1) {
                p1++;
            }
            if (r2) {
                p2++;
            }
        }
        return n;
    }

    // Orders the rows as the tree's leaves (matched by sequence name); rows not in the tree go last.
    public static void sortSequencesByTree(Alignment alignment, PhyloTree tree) {
        List<Integer> order = new ArrayList<>();
        boolean[] used = new boolean[alignment.getSequenceCount()];
        for (PhyloNode leaf : tree.getLeaves()) {
            for (int i = 0; i < used.length; i++) {
                if (!used[i] && alignment.getSequence(i).getName().equals(leaf.getName())) {
                    used[i] = true;
                    order.add(i);
                    break;
                }
            }
        }
        for (int i = 0; i < used.length; i++) {
            if (!used[i]) {
                order.add(i);
            }
        }
        int[] o = new int[order.size()];
        for (int i = 0; i < o.length; i++) {
            o[i] = order.get(i);
        }
        alignment.reorder(o);
    }
}
