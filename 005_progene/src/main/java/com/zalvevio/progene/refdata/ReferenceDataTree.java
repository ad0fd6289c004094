/*
 * Shows reference data in a JTree that supports copy only, text search and icon rendering.
 * canDoClipOperation permits only copy, and only when the selection holds an item node and the
 * transfer handler advertises COPY. searchByText swaps between the unfiltered model kept by
 * setModel and a SearchReferenceDataTreeModel built over it. Expansion is saved and restored
 * through node equality keys across those switches, and search results are expanded fully.
 * Selection helpers return the selected nodes and resolve the role of a selected object from the
 * element row above it.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataEqualityKey;
import com.zalvevio.api.clc.referencedata.ReferenceDataEqualityKeyable;
import com.zalvevio.api.free.actions.framework.toolbar.ClipBoardSupport;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.tree.ClipTree;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.TransferHandler;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class ReferenceDataTree extends ClipTree {
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, ReferenceDataTree.class);
    private static final long serialVersionUID = 1L;

    public ReferenceDataTree(ReferenceDataTreeModel newModel) {
        // Root hidden with handles shown, so top-level groups look like roots; drag is enabled so
        // the transfer handler can export selected items.
        super(WorkbenchManager.getSharedInstance(), newModel);
        this.setRootVisible(false);
        this.setShowsRootHandles(true);
        this.setDragEnabled(true);
        this.setCellRenderer(new ReferenceDataTreeCellRenderer());
    }

    public boolean canDoClipOperation(String actionID) {
        final TransferHandler transfer = this.getTransferHandler();
        final boolean canCut = false;
        final boolean selectionSupportsCopy = hasCopyableSelection();
        // Copy needs both a selection that holds an item and a transfer handler whose source
        // actions include COPY; a missing handler disables copy.
        final boolean transferSupportsCopy = transfer != null && (transfer.getSourceActions(this) & TransferHandler.COPY) != 0;
        final boolean canCopy = selectionSupportsCopy && transferSupportsCopy;
        final boolean canPaste = false;
        final boolean canDelete = false;
        // Cut, paste and delete are always reported as unavailable.
        return ClipBoardSupport.getCanDoOperation(canCopy, canCut, canPaste, canDelete, actionID);
    }

    private ReferenceDataTreeModel referenceDataTreeModel;

    /**
     * Keep a reference to the model, so we know which unfiltered model to clear up filter for
     */
    @Override
    public void setModel(TreeModel newModel) {
        super.setModel(newModel);
        if (newModel instanceof ReferenceDataTreeModel) {
            referenceDataTreeModel = (ReferenceDataTreeModel) newModel;
        }
    }

    /**
     * Expansion state of the unfiltered tree, captured when a search starts and reapplied when the
     * search is cleared.
     */
    private Set<ReferenceDataEqualityKey> unfilteredExpandedKeys;

    public void searchByText(String searchText) {
        TreeModel oldModel = this.getModel();
        if (StringUtils.isNotBlank(searchText)) {
            // Only the unfiltered state is saved. A second search while already filtered keeps the
            // first snapshot instead of overwriting it with the filtered tree's expansion.
            if (oldModel == referenceDataTreeModel) {
                // We're currently not filtered - let's save the old expansion state
                unfilteredExpandedKeys = this.getExpandedKeys();
            }

            // The filter is always built over the unfiltered model, never over a previous filtered
            // one, so searches do not narrow each other.
            final var filteredModel = new SearchReferenceDataTreeModel(this.referenceDataTreeModel, searchText);
            this.setModel(filteredModel);
            this.expandAll();
        } else {
            // A blank search over the unfiltered tree changes nothing, and its expansion is left
            // as the user set it.
            if (oldModel != referenceDataTreeModel) {
                // This was not an unfiltered model. Go back to the unfiltered one and re-apply the old expansion state.
                this.setModel(referenceDataTreeModel);
                expandKeys(unfilteredExpandedKeys);
            }
        }
    }


    /**
     * Walks the visible rows top to bottom, remembering the last element row passed. The role
     * comes from the nearest element above the first selected item row that matches clcObject. For
     * example, rows element E, item I1, item I2 with I2 selected and matching give E's role. No
     * match among selected visible rows gives null.
     */
    public String getRoleAssumingSelected(ClcObject clcObject) {
        ReferenceDataElement lastSeenElement = null;
        final int rowCount = this.getRowCount();

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            final TreePath treePath = this.getPathForRow(rowIndex);
            final Object lastNodeInPath = treePath.getLastPathComponent();
            if (lastNodeInPath instanceof ReferenceDataNode<?> node) {
                final ReferenceDataEqualityKeyable referenceDataEqualityKeyable = node.getValue();
                if (referenceDataEqualityKeyable instanceof ReferenceDataElement) {
                    lastSeenElement = (ReferenceDataElement) referenceDataEqualityKeyable;
                } else if (lastNodeInPath instanceof ReferenceDataItemForTree itemForTree) {
                    if (this.isRowSelected(rowIndex)) {
                        if (itemForTree.isForObjectAssumingLoaded(clcObject)) {
                            if (lastSeenElement != null) {
                                return lastSeenElement.getRole();
                            } else {
                                // An item with no element row above it has no role to report, so
                                // null is returned after the warning.
                                LOGGER.warn("Got item without preceding element");
                                return null;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public Collection<ReferenceDataNode<?>> getSelectedNodes() {
        TreePath[] paths = getSelectionPaths();
        if (paths == null) {
            // No selection gives an empty collection rather than null.
            return Collections.emptySet();
        }
        final Collection<ReferenceDataNode<?>> result = new ArrayList<>(paths.length);
        for (TreePath treePath : paths) {
            Object lastPathComponent = treePath.getLastPathComponent();
            if (lastPathComponent instanceof ReferenceDataNode) {
                result.add((ReferenceDataNode) lastPathComponent);
            } else {
                // Any selected path ending in a non-reference-data node aborts with
                // UnexpectedNodeException instead of being skipped.
                throw new UnexpectedNodeException(lastPathComponent);
            }
        }
        return result;
    }

    /**
     * True as soon as one selected node is an item; a selection of groups, sets or elements alone
     * cannot be copied.
     */
    public boolean hasCopyableSelection() {
        Collection<ReferenceDataNode<?>> selected = this.getSelectedNodes();
        for (ReferenceDataNode<?> each : selected) {
            ReferenceDataTreeCommons.assertOnlyItemsCanBeCopied();
            if (each instanceof ReferenceDataItemForTree) {
                return true;
            }
        }
        return false;
    }


    private void expandAll() {
        final TreePath path = new TreePath(this.getModel().getRoot());
        expandAll(path);
    }

    /**
     * Recurses through the model, not the visible rows, so collapsed branches are reached too.
     * Children are expanded before their parent, and leaf paths are passed to expandPath as well.
     */
    private void expandAll(final TreePath path) {
        final TreeModel model = this.getModel();
        final Object lastPathComponent = path.getLastPathComponent();
        final int childCount = model.getChildCount(lastPathComponent);

        for (int i = 0; i < childCount; i++) {
            final Object child = model.getChild(lastPathComponent, i);
            TreePath childPath = path.pathByAddingChild(child);
            expandAll(childPath);
        }
        this.expandPath(path);
    }

    public void collapseAll() {
        // Goes from the last row upward, because collapsing a row removes only rows below it, so
        // indexes still to be visited stay valid.
        for (int rowIndex = this.getRowCount() - 1; rowIndex >= 0; rowIndex--) {
            this.collapseRow(rowIndex);
        }
    }


    public void focusOnFirstNode() {
        int rowCount = this.getRowCount();
        // An empty tree has no row to select, so neither selection nor focus changes.
        if (0 == rowCount) {
            return;
        }
        setSelectionRow(0);
        requestFocusInWindow();
    }


    /**
     * Records equality keys rather than TreePaths, so expansion can be matched to nodes after the
     * model is swapped. Only visible expanded rows are seen, so expanded nodes under a collapsed
     * parent are not recorded.
     */
    private Set<ReferenceDataEqualityKey> getExpandedKeys() {
        Set<ReferenceDataEqualityKey> result = new HashSet<>();
        final int rowCount = this.getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            if (isExpanded(rowIndex)) {
                final TreePath pathForRow = this.getPathForRow(rowIndex);
                final Object lastPathComponent = pathForRow.getLastPathComponent();
                if (lastPathComponent instanceof ReferenceDataNode<?> node) {
                    final ReferenceDataEqualityKey equalityKey = node.getEqualityKey();
                    result.add(equalityKey);
                }
            }
        }
        return result;
    }

    private void expandKeys(Set<ReferenceDataEqualityKey> toExpand) {
        // getRowCount is read again on each pass because expanding a row inserts its children
        // right below it. Those new rows are then visited too, which lets nested saved keys be
        // expanded from the top down.
        for (int rowIndex = 0; rowIndex < this.getRowCount(); rowIndex++) {
            final TreePath pathForRow = this.getPathForRow(rowIndex);
            final Object lastPathComponent = pathForRow.getLastPathComponent();
            if (lastPathComponent instanceof ReferenceDataNode<?> node) {
                final ReferenceDataEqualityKey equalityKey = node.getEqualityKey();
                if (toExpand.contains(equalityKey)) {
                    expandRow(rowIndex);
                }
            }
        }
    }


}
