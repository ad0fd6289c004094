package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.progene.workflow.execution.refdata.tree.WorkflowReferenceDataRoot;
import com.zalvevio.progene.workflow.execution.refdata.tree.WorkflowReferenceDataSetNode;

import java.util.Collection;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree used for selecting between groups and reference samples.
 *
 */
public class TreeSelector extends JTree {

    private static final long serialVersionUID = -5326199566138820245L;

    private final WorkflowReferenceDataSetStepView stepView;

    public TreeSelector(WorkflowReferenceDataSetStepView stepView) {
        this.stepView = stepView;

        // The root is hidden, so groups appear as top-level nodes with expand handles.
        setRootVisible(false);
        setShowsRootHandles(true);
        // With single selection, the selection path identifies at most one data set.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        addTreeSelectionListener(new ReferenceDataSetSelectionListener());

        // Keep the tree from scrolling when nodes are expanded.
        setScrollsOnExpand(false);
    }

    /**
     * Initialises the tree with the specified data.
     * @param dataSetGroups Data set groups to show.
     */
    public void updateData(Collection<WorkflowReferenceDataSetGroup> dataSetGroups) {
        // Replacing the model collapses the tree and drops the selection; call expandFirstRow
        // afterwards.
        setModel(new DefaultTreeModel(new WorkflowReferenceDataRoot(dataSetGroups)));
    }

    /**
     * Expands the first row of the tree. To be used after calling updateData(), which currently collapses the
     * tree.
     */
    public void expandFirstRow() {
        int rowCount = getRowCount();
        // An empty tree has no row 0 to expand.
        if (0 < rowCount) {
            expandRow(0);
        }
    }

    /**
     * Gets the currently selected data set, or null if none are selected.
     * @return Selected data set.
     */
    public WorkflowReferenceDataSet getSelectedDataSet() {
        TreePath selectionPath = getSelectionPath();
        if (selectionPath == null) {
            return null;
        }

        TreeNode lastPathComponent = (TreeNode)selectionPath.getLastPathComponent();
        // Selecting a group node counts as no selection; only data set nodes give a data set.
        if (lastPathComponent instanceof WorkflowReferenceDataSetNode) {
            return ((WorkflowReferenceDataSetNode)lastPathComponent).getDataSet();
        }
        return null;
    }

    /**
     * Sets the selected data set. Clears the selection if there is no node that matches the
     * data set.
     * @param selection Data set to select in tree.
     */
    public void setSelectedDataSet(WorkflowReferenceDataSet selection) {
        TreePath pathForSelection = getPathFor(selection);
        // A null path clears the selection. Changing the selection from code also notifies the
        // listener, which calls back into the step view.
        setSelectionPath(pathForSelection);
    }

    /**
     * Gets the tree path for the specified data set.
     * @param ds Data set to construct path for.
     * @return Path for data set or null if not found.
     */
    private TreePath getPathFor(WorkflowReferenceDataSet ds) {
        // The search starts at the hidden root, so every group is searched.
        TreePath path = new TreePath(getModel().getRoot());
        return getPathFor(path, ds);
    }

    /**
     * The search is depth-first and returns the first match. Data set nodes end the search on
     * their branch and are not searched further.
     */
    private TreePath getPathFor(TreePath path, WorkflowReferenceDataSet ds) {
        TreeNode lastInChain = (TreeNode)path.getLastPathComponent();
        if (lastInChain instanceof WorkflowReferenceDataSetNode) {
            // Terminator, e.g. a leaf, check if this is the data set we're looking for.
            if (((WorkflowReferenceDataSetNode)lastInChain).isForDataSet(ds)) {
                return path;
            }
            return null;
        }

        // Not a leaf, keep looking in children.
        int childCount = lastInChain.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            TreeNode child = lastInChain.getChildAt(i);
            TreePath childPath = path.pathByAddingChild(child);
            TreePath inChild = getPathFor(childPath, ds);
            if (inChild != null) {
                return inChild;
            }
        }
        return null;
    }

    /**
     * Listens to selection of reference data samples.
     */
    private class ReferenceDataSetSelectionListener implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            // Runs for changes made by the user and by code, including when the selection is
            // cleared.
            stepView.checkAndSetSelection();
        }
    }
}
