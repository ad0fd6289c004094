package com.zalvevio.progene.actions.mlphyl;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.Activity;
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

/**
 * Loads a Newick tree file from disk.
 */
public class NewickTreeLoader {
    /**
     * Load a tree from disk. Use this method to Load a tree. This method will throw exceptions if
     * there is some problem with loading the tree.
     *
     * @param treeFile the file to load
     * @return the tree object
     * @throws FileNotFoundException if the file cannot be found
     * @throws IOException           if there is problem reading the file
     * @throws ParseException        if there is a problem parsing the file
     * @throws PersistenceException  if there is a problem loading the file
     * @throws AlgorithmException    will be thrown, if the file contains more than one tree or the tree has
     *                               more than one node with three children
     */
    public PhyloTree loadTree(File treeFile)
            throws FileNotFoundException, IOException, ParseException, PersistenceException, AlgorithmException {
        NewickImportPlugin plugin = new NewickImportPlugin();
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(treeFile));
        ClcObject[] treeArray;
        try {
        treeArray =
                plugin.doImport(in, strings[1], new Activity() {
                    public void setProgress(double v) {
                    }

                    public double getProgress() {
                        return 0;
                    }

                    public void setSuspended(boolean b) {
                    }

                    public boolean isSuspended() {
                        return false;
                    }

                    public void setCurrentActivity(String s) {
                    }

                    public String getCurrentActivity() {
                        return null;
                    }

                    public Activity getChildMeasurer(double v) {
                        return null;
                    }

                    public Activity getChildActivity(double v) {
                        return null;
                    }

                    public boolean shouldStop() {
                        return false;
                    }

                    public void checkStop() throws InterruptedException {

                    }

                    public void stopProcess() {

                    }
                });
        } finally {
            in.close();
        }
        if (treeArray.length > 1)
            throw new AlgorithmException(strings[2]);
        PhyloTree tree = (PhyloTree) treeArray[0];

        normalizeRoot(tree);
        return tree;
    }

    public boolean acceptsFile(File f) {
        return new NewickImportPlugin().getImportFormat().accept(f);
    }

    /**
     * Turns a tree with a single trifurcating inner node into a bifurcating rooted tree.
     */
    private void normalizeRoot(PhyloTree tree) throws AlgorithmException {
        int count = 0;
        PhyloNode foundNode = null;
        for (int i = 0; i < tree.getNodeCount(); i++) {
            PhyloNode node = tree.getNode(i);
            if (!node.isLeaf() && node.getChildCount() == 3) {
                foundNode = node;
                count++;
            }
        }
        if (count > 1)
            throw new AlgorithmException(strings[0]);
        if (count == 1) {
            PhyloNode node4 = foundNode.getChildAt(0);
            foundNode.removeChild(node4);
            PhyloNode newNode = new PhyloNode(tree);
            newNode.addChild(foundNode);
            foundNode.setBranchLength(0);
            newNode.addChild(node4);
            tree.setRoot(newNode);
        }
        mergeRootBranches(tree);
    }

    /**
     * Moves the combined length of both root branches onto the second child of the root.
     */
    protected void mergeRootBranches(PhyloTree tree) {
        double a = tree.getRoot().getChildAt(0).getBranchLength();
        double b = tree.getRoot().getChildAt(1).getBranchLength();
        tree.getRoot().getChildAt(0).setBranchLength(0d);
        tree.getRoot().getChildAt(1).setBranchLength(a + b);
    }

    private static final String[] strings;

    static {
        String[] init = new String[3];
        init[0] = decode("");
        init[1] = decode("");
        init[2] = decode("");
        strings = init;
    }

    // XOR-decodes a string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 4 :
                    i % 5 == 1 ? 84 :
                            i % 5 == 2 ? 64 :
                                    i % 5 == 3 ? 85 :
                                            118));
        }
        return new String(chars).intern();
    }
}
