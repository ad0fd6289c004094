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
 * Imports a tree in Newick format. Only bifurcating trees are accepted.
 */
public class TreeFileImporter {


	/*
	 * Imported trees may be unrooted and so can contain a node with three children.
	 * createBifurcatingTree(..) and unrootTree(..) convert such trees to a bifurcating form.
	 */
	public PhyloTree doImport(File file) throws FileNotFoundException, IOException, ParseException, PersistenceException, AlgorithmException {
		NewickImportPlugin importer = new NewickImportPlugin();
		// This Activity does nothing, so progress is discarded and the import cannot be stopped.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
		ClcObject[] objects;
		try {
		objects = importer.doImport(in,"Tree",new Activity() {
			public void setProgress(long currentIteration, long maxIteration) { }
			@Override public void setProgress(int currentIteration, int maxIteration) { }
			@Override public void setProgress(double progress) { }
			@Override public void setCurrentActivity(String activity) { }
			@Override public void stopProcess() { }
			public void setSuspended(boolean isSuspended) { }
			@Override public boolean shouldStop() { return false; }
			@Override public void checkStop() throws InterruptedException { }
			public boolean isSuspended() { return false; }
			@Override public double getProgress() { return 0; }
			@Override public String getCurrentActivity() { return null; }
			@Override public Activity getChildActivity(double fraction) { return null; }
		});
		}
		finally {
			in.close();
		}
		// Only a single tree can be used, so a file with several trees is rejected.
		if (objects.length > 1) {
			throw new AlgorithmException("The file should contain only one tree");
		}
		PhyloTree tree = (PhyloTree) objects[0];
		try {
			createBifurcatingTree(tree);
		}
		catch (AlgorithmException ae) {
		 	throw ae;
		}
		return tree;
	}

	public boolean acceptFileFormat(File file) {
		NewickImportPlugin importer = new NewickImportPlugin();
		return importer.getImportFormat().accept(file);
	}

	/* This import only allows binary trees.
	 * If exactly one node has three children, its first child is detached and placed
	 * together with that node under a new root. More than one such node is rejected.
	 */
    private void createBifurcatingTree(PhyloTree tree) throws AlgorithmException {
		int numberOfNodesWithThreeChilds = 0;
		PhyloNode node3 = null;
		// This counts the nodes that are not leaves and have exactly three children. Only the last
		// one found is kept, which is enough because more than one is rejected below.
		for (int nodeId = 0; nodeId < tree.getNodeCount(); nodeId++) {
			PhyloNode node = tree.getNode(nodeId);
			if (! node.isLeaf() && node.getChildCount() == 3) {
				numberOfNodesWithThreeChilds++;
				node3 = node;
			}
		}
		if (numberOfNodesWithThreeChilds > 1) {
			throw new AlgorithmException("Only bifurcating trees are accepted");
		}
		else if (numberOfNodesWithThreeChilds == 1) {
			// Example: if node3 has children A, B and C, the new root gets two children, node3(B,
			// C) with branch length 0 and A. A keeps its own branch length.
			PhyloNode child1 = node3.getChildAt(0);
			node3.removeChild(child1);
			PhyloNode newRoot = new PhyloNode(tree);
			newRoot.addChild(node3);
			node3.setBranchLength(0.0);
			newRoot.addChild(child1);
			tree.setRoot(newRoot);
		}
		// This runs for every accepted tree, whether or not it was restructured above.
		unrootTree(tree);
    }

	/**
	 * The root must have at least two children. The two root branch lengths are merged onto the
	 * second child, so the distance between the two subtrees stays the same. Example: 0.2 and 0.3
	 * become 0 and 0.5. After the restructuring above, the first length is already 0, so the moved
	 * child keeps its own length.
	 */
	protected void unrootTree(PhyloTree tree) {
		double t1 = tree.getRoot().getChildAt(0).getBranchLength();
		double t2 = tree.getRoot().getChildAt(1).getBranchLength();
		tree.getRoot().getChildAt(0).setBranchLength(0);
		tree.getRoot().getChildAt(1).setBranchLength(t1+t2);
	}
}
