/*
 * Reads a phylogenetic tree from a Newick file through the Newick import plugin, then reshapes its
 * root so the root has two children and the second child carries the whole root edge length. load
 * opens and closes the file stream and rejects an import that yields more than one object. It then
 * calls normalizeRoot, which reroots at a lone three-child inner node when there is one and in
 * every case ends by calling mergeRootBranches. The exception messages and one import argument
 * come from the ps array, which is filled once in the static initializer.
 */
package com.zalvevio.progene.actions.mlphyl;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloNode;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.baseimplementation.importplugins.NewickImportPlugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

public class NewickTreeLoader {
    public NewickTreeLoader() {
    }

    /**
     * Imports a single tree from a Newick file and normalizes its root.
     */
    public PhyloTree load(File file) throws FileNotFoundException, IOException, ParseException, PersistenceException, AlgorithmException {
        NewickImportPlugin plugin = new NewickImportPlugin();
        // The stream is closed in the finally block, so it is released even when doImport throws.
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        ClcObject[] objectArray;
        try {
            objectArray = plugin.doImport(in, ps[1], new NewickImportCallback(this));
        } finally {
            in.close();
        }
        // Only a single imported object is accepted, and that first element is then cast to a
        // tree.
        if (objectArray.length > 1) {
            throw new AlgorithmException(ps[2]);
        }
        PhyloTree tree = (PhyloTree) objectArray[0];
        this.normalizeRoot(tree);
        return tree;
    }

    /**
     * Tells whether the file is accepted by the Newick import format.
     */
    public boolean isNewick(File file) {
        NewickImportPlugin plugin = new NewickImportPlugin();
        return plugin.getImportFormat().accept(file);
    }

    // An unrooted tree has one inner node with three children; it is rerooted so the root has two children.
    private void normalizeRoot(PhyloTree phyloTree) throws AlgorithmException {
        PhyloNode node = null;
        int n = 0;
        // Scans every node, counting the non-leaf nodes with exactly three children and keeping
        // the last one found.
        for (int i = 0; i < phyloTree.getNodeCount(); i++) {
            PhyloNode nx = phyloTree.getNode(i);
            if (!nx.isLeaf() && nx.getChildCount() == 3) {
                node = nx;
                n++;
            }
        }
        if (n > 1) {
            throw new AlgorithmException(ps[0]);
        }
        // With exactly one such node, its first child p is detached and a new root is made with
        // the node and p as its two children. The node's branch length is zeroed, so the edge
        // between them is carried by p alone.
        if (n == 1) {
            PhyloNode p = node.getChildAt(0);
            node.removeChild(p);
            PhyloNode root = new PhyloNode(phyloTree);
            root.addChild(node);
            node.setBranchLength(0);
            root.addChild(p);
            phyloTree.setRoot(root);
        }
        this.mergeRootBranches(phyloTree);
    }

    /**
     * Moves the sum of the two root edge lengths onto the second child and zeroes the first, so
     * lengths 0.3 and 0.5 become 0 and 0.8. The root needs at least two children for getChildAt(1)
     * to succeed.
     */
    protected void mergeRootBranches(PhyloTree phyloTree) {
        double v1 = phyloTree.getRoot().getChildAt(0).getBranchLength();
        double v2 = phyloTree.getRoot().getChildAt(1).getBranchLength();
        phyloTree.getRoot().getChildAt(0).setBranchLength(0);
        phyloTree.getRoot().getChildAt(1).setBranchLength(v1 + v2);
    }

    /**
     * Index 0 is the message for more than one three-child inner node, index 1 is passed as the
     * second argument of doImport, and index 2 is the message when the import yields more than one
     * object.
     */
    private static final String[] ps;

    // Decodes the XOR-encoded message strings.
    static {
        String[] arr = new String[3];
        char[] a = "".toCharArray();
        for (int i = 0, n = a.length; i < n; i++) {
            // Each character is combined with one of five key characters chosen by its position
            // modulo 5, so position 7 uses the third key character.
            switch (i % 5) {
                case 0:
                    a[i] ^= 'q';
                    break;
                case 1:
                    a[i] ^= 'W';
                    break;
                case 2:
                    a[i] ^= 't';
                    break;
                case 3:
                    a[i] ^= '5';
                    break;
                default:
                    a[i] ^= 'y';
                    break;
            }
        }
        // Interning lets equal strings share one instance.
        arr[0] = new String(a).intern();
        a = "".toCharArray();
        for (int i = 0, n = a.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    a[i] ^= 'q';
                    break;
                case 1:
                    a[i] ^= 'W';
                    break;
                case 2:
                    a[i] ^= 't';
                    break;
                case 3:
                    a[i] ^= '5';
                    break;
                default:
                    a[i] ^= 'y';
                    break;
            }
        }
        arr[1] = new String(a).intern();
        a = "".toCharArray();
        for (int i = 0, n = a.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    a[i] ^= 'q';
                    break;
                case 1:
                    a[i] ^= 'W';
                    break;
                case 2:
                    a[i] ^= 't';
                    break;
                case 3:
                    a[i] ^= '5';
                    break;
                default:
                    a[i] ^= 'y';
                    break;
            }
        }
        arr[2] = new String(a).intern();
        ps = arr;
    }
}
