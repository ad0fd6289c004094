// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.tree;

import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.List;

// A rooted phylogenetic tree. Nodes are numbered in pre-order from the root.
public class PhyloTree extends ClcObject {
    private PhyloNode root;

    public PhyloTree(String name) {
        super(name);
    }

    public PhyloNode getRoot() {
        return root;
    }

    public void setRoot(PhyloNode root) {
        this.root = root;
    }

    private List<PhyloNode> preorder() {
        List<PhyloNode> out = new ArrayList<>();
        if (root != null) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(PhyloNode n, List<PhyloNode> out) {
        out.add(n);
        for (int i = 0; i < n.getChildCount(); i++) {
            collect(n.getChildAt(i), out);
        }
    }

    public int getNodeCount() {
        return preorder().size();
    }

    public PhyloNode getNode(int index) {
        return preorder().get(index);
    }

    // Leaves from left to right.
    public List<PhyloNode> getLeaves() {
        List<PhyloNode> leaves = new ArrayList<>();
        for (PhyloNode n : preorder()) {
            if (n.isLeaf()) {
                leaves.add(n);
            }
        }
        return leaves;
    }

    @Override
    public PhyloTree createObject() {
        PhyloTree t = copyBaseInto(new PhyloTree(getName()));
        if (root != null) {
            t.root = copy(root, t);
        }
        return t;
    }

    private static PhyloNode copy(PhyloNode n, PhyloTree t) {
        PhyloNode c = new PhyloNode(t, n.getName(), n.getBranchLength());
        for (int i = 0; i < n.getChildCount(); i++) {
            c.addChild(copy(n.getChildAt(i), t));
        }
        return c;
    }
}
