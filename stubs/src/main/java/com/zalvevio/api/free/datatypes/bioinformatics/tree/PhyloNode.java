// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A node of a phylogenetic tree: name, branch length to its parent, children.
public class PhyloNode implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final PhyloTree tree;
    private String name;
    private double branchLength;
    private PhyloNode parent;
    private final List<PhyloNode> children = new ArrayList<>();

    public PhyloNode(PhyloTree tree) {
        this.tree = tree;
    }

    public PhyloNode(PhyloTree tree, String name, double branchLength) {
        this(tree);
        this.name = name;
        this.branchLength = branchLength;
    }

    public PhyloTree getTree() {
        return tree;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getBranchLength() {
        return branchLength;
    }

    public void setBranchLength(double branchLength) {
        this.branchLength = branchLength;
    }

    public PhyloNode getParent() {
        return parent;
    }

    public void addChild(PhyloNode child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        children.add(child);
        child.parent = this;
    }

    public void removeChild(PhyloNode child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public PhyloNode getChildAt(int index) {
        return children.get(index);
    }

    public List<PhyloNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }
}
