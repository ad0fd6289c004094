/*
 * Lets users copy or drag reference data items out of the tree; pasting or dropping into the tree
 * is refused. exportAsDrag and exportToClipboard first let the Swing superclass run, which calls
 * createTransferable. That builds a ReferenceDataTransferrable from the navigator's current
 * selection. They then call copyToClip, which fills clipBoardNodes with adapters for the selected
 * items; navigator paste code reads this list through getClipBoardNodes. exportDone and
 * lostOwnership empty the list again. The Transferable offers a track flavor only when every
 * loaded object is a Track on a compatible genome, and it always offers navigator and string
 * flavors when anything is loaded.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.clc.framework.datatransfer.TrackDataFlavor;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.gis.Genome;
import com.zalvevio.api.free.datatypes.bioinformatics.gis.track.Track;
import com.zalvevio.api.free.framework.datatransfer.ClcDataFlavors;
import com.zalvevio.api.free.framework.navigation.NavigatorInfo;
import com.zalvevio.api.free.framework.navigation.PersistenceModelNavigatorImportableNode;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceUrlUtils;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

@SuppressWarnings("OverridableMethodCallInConstructor")
class ReferenceDataTransferHandler extends TransferHandler implements ClipboardOwner {
    private static final long serialVersionUID = 1L;
    private final WorkbenchManager manager;
    /**
     * Source of the selection read both when building the Transferable and when filling
     * clipBoardNodes, and the tree that is repainted afterwards.
     */
    private final ReferenceDataNavigator navigator;

    public ReferenceDataTransferHandler(WorkbenchManager manager, ReferenceDataNavigator navigator) {
        super();
        this.manager = manager;
        this.navigator = navigator;
    }

    /**
     * Supports only copy
     */
    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY;
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        // Returning false for every flavor makes the tree refuse all drops and pastes.
        return false;
    }

    @Override
    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        // The superclass starts the drag with a Transferable built from the current selection, and
        // clipBoardNodes is filled right after. The list lives until exportDone runs when the drag
        // ends.
        super.exportAsDrag(comp, e, action);
        copyToClip();
    }

    @Override
    public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
        // A cut request exits here without touching the clipboard or clipBoardNodes, which matches
        // the copy-only source actions.
        if (MOVE == action) {
            return;
        }
        // Swing's clipboard export ends by calling exportDone, which clears clipBoardNodes. The
        // list must therefore be filled after this call returns, not before it.
        super.exportToClipboard(comp, clip, action);
        copyToClip();
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        return new ReferenceDataTransferrable();
    }

    private void copyToClip() {
        // The list is cleared first so that it holds only the current selection, never leftovers
        // from an earlier copy.
        clearClipBoard();
        Collection<ReferenceDataNode<?>> nodes = navigator.getSelectedNodes();
        for (ReferenceDataNode<?> each : nodes) {
            ReferenceDataTreeCommons.assertOnlyItemsCanBeCopied();
            if (each instanceof ReferenceDataItemForTree) {
                // Only item nodes are wrapped; group, set and element nodes in the selection are
                // skipped.
                clipBoardNodes.add(new ReferenceItemNodeAsNavigatorImportableNode((ReferenceDataItemForTree) each));
            }
        }
        // Repaints so the tree reflects the new clipboard state.
        navigator.repaintTree();
    }

    /**
     * Filters the selection down to item nodes in selection order; an empty selection gives an
     * empty collection.
     */
    private Collection<ReferenceDataItemForTree> selectRelevantNodes() {
        Collection<ReferenceDataItemForTree> result = new ArrayList<ReferenceDataItemForTree>();
        Collection<ReferenceDataNode<?>> nodes = navigator.getSelectedNodes();
        for (ReferenceDataNode<?> each : nodes) {
            if (each instanceof ReferenceDataItemForTree) {
                result.add((ReferenceDataItemForTree) each);
            }
        }
        return result;
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        super.exportDone(source, data, action);
        clearClipBoard();
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        clearClipBoard();
    }

    private void clearClipBoard() {
        clipBoardNodes.clear();
    }

    /**
     * Items from the latest copy or drag; it is rebuilt by copyToClip and emptied by
     * clearClipBoard.
     */
    private final List<ReferenceItemNodeAsNavigatorImportableNode> clipBoardNodes = new ArrayList<>();

    public List<? extends PersistenceModelNavigatorImportableNode> getClipBoardNodes() {
        // Returns a copy, so callers cannot add to or clear the handler's own list.
        return new ArrayList<PersistenceModelNavigatorImportableNode>(clipBoardNodes);
    }

    /**
     * Adapts a tree item to the navigator's importable-node interface; isCut is always false, so a
     * paste treats it as a copy.
     */
    private static class ReferenceItemNodeAsNavigatorImportableNode implements PersistenceModelNavigatorImportableNode {
        private final ReferenceDataItemForTree itemNode;

        public ReferenceItemNodeAsNavigatorImportableNode(ReferenceDataItemForTree itemNode) {
            this.itemNode = itemNode;
        }

        @Override
        public boolean isCut() {
            return false;
        }

        @Override
        public PersistenceStructure get() {
            return itemNode.getClcObjectOrStartLoading();
        }
    }

    /**
     * Captures the selection once, at construction, so later selection changes do not alter what a
     * drag or paste delivers.
     */
    private class ReferenceDataTransferrable implements Transferable {
        private final List<ClcObject> objects;
        private TrackDataFlavor trackDataFlavor;
        private final DataFlavor[] supportedFlavors;

        public ReferenceDataTransferrable() {
            super();

            Collection<ReferenceDataItemForTree> selectedNodes = selectRelevantNodes();
            objects = new ArrayList<ClcObject>(selectedNodes.size());
            // Starts as true and becomes false as soon as one loaded object is not a Track, or is
            // a Track whose genome is not compatible with the first track's genome.
            boolean tracksOfSameGenome = true;
            Genome commonGenome = null;
            for (ReferenceDataItemForTree each : selectedNodes) {
                ClcObject object = each.getClcObjectOrStartLoading();
                // A null object is left out, so a selection whose items are all still loading
                // yields no objects and no flavors.
                if (object != null) {
                    objects.add(object);
                    if (object instanceof Track) {
                        Genome trackGenome = ((Track<?>) object).getGenome();
                        if (null == commonGenome) {
                            // The first track's genome becomes the reference, and every later
                            // track is checked against it. For example, tracks A, B and C are each
                            // compared with A's genome.
                            commonGenome = trackGenome;
                        } else {
                            if (!trackGenome.isCompatible(commonGenome)) {
                                tracksOfSameGenome = false;
                            }
                        }
                    } else {
                        tracksOfSameGenome = false;
                    }
                }
            }

            if (objects.size() > 0) {
                if (tracksOfSameGenome) {
                    // Reached only when every collected object is a Track, so commonGenome is
                    // non-null here. With two compatible tracks the flavors are track, navigator
                    // and string; a track plus any other object gives navigator and string only.
                    trackDataFlavor = new TrackDataFlavor(commonGenome);
                    supportedFlavors = new DataFlavor[]{trackDataFlavor, ClcDataFlavors.NavigatorFlavor, DataFlavor.stringFlavor};
                } else {
                    supportedFlavors = new DataFlavor[]{ClcDataFlavors.NavigatorFlavor, DataFlavor.stringFlavor};
                }
            } else {
                supportedFlavors = new DataFlavor[0];
            }
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return supportedFlavors;
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            for (DataFlavor each : supportedFlavors) {
                if (flavor.equals(each)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // trackDataFlavor is set only when every object is a Track, so the casts below cannot
            // fail.
            if (null != trackDataFlavor && trackDataFlavor.equals(flavor)) {
                Track<?>[] result = new Track[objects.size()];
                for (int i = 0; i < objects.size(); i++) {
                    result[i] = (Track<?>) objects.get(i);
                }
                return result;
            }

            if (ClcDataFlavors.NavigatorFlavor.equals(flavor)) {
                Workspace workspace = manager.getWorkspaceManager().getCurrentWorkspace();
                // The navigator flavor carries no objects, only the current workspace and the
                // navigator, so the receiver reads the selection itself.
                return new NavigatorInfo(workspace, navigator);
            }

            if (DataFlavor.stringFlavor.equals(flavor)) {
                // Joins each object's reference URL with a comma and space, for example "u1, u2".
                // An empty object list gives an empty string.
                StringBuilder sb = new StringBuilder();
                for (ClcObject each : objects) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    ClcUrlBean urlBean = WorkflowReferenceUrlUtils.tryResolveToReferenceUrl(each);
                    sb.append(urlBean.getUrl());
                }
                return sb.toString();
            }
            // Any other flavor, including track data when the selection was mixed, is rejected.
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
