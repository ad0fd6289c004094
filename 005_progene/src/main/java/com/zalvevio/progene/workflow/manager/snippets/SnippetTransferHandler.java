/*
 * Handles drag and drop on the snippet tree. createTransferable packs the selected nodes into a
 * Transferable of the snippet flavor. doImportData takes them back out, and moveSnippetsAround
 * either moves each node's file into another group or reorders it within its current group, firing
 * a snippet change after each node. importFile installs a dropped workflow file into the group
 * under the drop point, and accept limits files to the workflow file filter. Drop positions come
 * from the JTree.DropLocation, while same-group reordering reads the tree's current selection.
 */
package com.zalvevio.progene.workflow.manager.snippets;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowInstallation;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;
import com.zalvevio.progene.workflow.util.AbstractWorkflowTransferHandler;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

final class SnippetTransferHandler extends AbstractWorkflowTransferHandler {
		private static final long serialVersionUID = -6447838101707715256L;
		private final WorkbenchWorkflowManager workflowManager;
		private final JTree source;

		SnippetTransferHandler(final WorkbenchManager manager, final WorkbenchWorkflowManager workflowManager, final JTree component) {
			super(manager);
			this.workflowManager = workflowManager;
			source = component;
		}

		/**
		 * The superclass check comes first. Otherwise only snippet-flavored data dropped onto a
		 * tree path is accepted, so drops on empty space are refused.
		 */
		@Override
		public boolean canImport(final TransferHandler.TransferSupport support) {
			if (super.canImport(support)) {
				return true;
			}
			if (!support.isDataFlavorSupported(SnippetFacade.SNIPPET_FLAVOR)) {
				return false;
			}
			final JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
			return dropLocation.getPath() != null;
		}

		@Override
		protected boolean doImportData(final TransferHandler.TransferSupport support) {
			SnippetTreeNode[] transferData = null;
			if (support.isDataFlavorSupported(SnippetFacade.SNIPPET_FLAVOR)) {
				try {
					final Transferable t = support.getTransferable();
					// The array returned here is the same one captured by createTransferable when
					// the drag started.
					transferData = (SnippetTreeNode[]) t.getTransferData(SnippetFacade.SNIPPET_FLAVOR);
				} catch (UnsupportedFlavorException | IOException e) {
					ClcLogger.Workflow.error("failed to import workflows", e);
					return false;
				}
			}
			if (Null.isEmpty(transferData)) {
				return false;
			}
			return moveSnippetsAround(support, transferData);
		}

		/**
		 * The target parent is resolved once for the whole drop. A failure stops the loop and
		 * returns false, but nodes moved before it stay moved. Both AccessDeniedException and
		 * FileAlreadyExistsException show the same name-clash message.
		 */
		private boolean moveSnippetsAround(final TransferHandler.TransferSupport support, final SnippetTreeNode[] transferData) {
			final JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
			final TreePath treePath = dropLocation.getPath();
			final DefaultTreeModel model = (DefaultTreeModel) source.getModel();
			final SnippetTreeNode newParent = getNewParent(treePath);
			for (final SnippetTreeNode snippetToMove : transferData) {
				try {
					final SnippetTreeNode currentParent = (SnippetTreeNode) snippetToMove.getParent();
					if (!newParent.equals(currentParent)) {
						// The child index is recomputed for each node, so appended nodes land
						// after ones inserted earlier in the same drop.
						moveSnippetToNewParent(model, getChildIndex(dropLocation, treePath, model), newParent, snippetToMove);
					}else{
						moveSnippetInSameParent(model, currentParent, snippetToMove);
					}
					SnippetFacade.getInstance().fireSnippetChange(support.getComponent());
				} catch (final AccessDeniedException | FileAlreadyExistsException e) {
					ClcMessages.showError(source, "Error",
							"Source already contains an element with the same name. Please rename the element first.");
					return false;
				} catch (final IOException e) {
					ClcLogger.Workflow.error("move snippets failed", e);
					return false;
				}
			}
			return true;
		}

		/**
		 * Reorders a node within its current parent. The node is placed at the
		 * index of the selected leaf, or at the first position otherwise.
		 */
		private void moveSnippetInSameParent(DefaultTreeModel model, SnippetTreeNode currentParent,
				SnippetTreeNode snippetToMove) {
			
			//use the index of the selected node if it is a leaf
			SnippetTreeNode selObj = (SnippetTreeNode) source.getSelectionPath().getLastPathComponent();	
					// Example: the children are A, B, C; A is dragged while C (index 2) is
					// selected. Removing A gives B, C, and inserting at 2 gives B, C, A. If a
					// group is selected, the node goes to index 0.
					int theindex=0;
			if (selObj.isLeaf() ){
				theindex = model.getIndexOfChild(selObj.getParent(), selObj);
			}
			model.removeNodeFromParent(snippetToMove);
			model.insertNodeInto(snippetToMove,currentParent, theindex);
		}

		private void moveSnippetToNewParent(final DefaultTreeModel model, final int childIndex, final SnippetTreeNode newParent,
				final SnippetTreeNode snippetToMove) throws IOException {
			// The target keeps the file name under the new group's directory. The explicit exists
			// check matters because whether ATOMIC_MOVE replaces an existing target depends on the
			// file system.
			final Path newPath = newParent.getNodePath().resolve(snippetToMove.getNodePath().getFileName());
			if (Files.exists(newPath)) {
				throw new FileAlreadyExistsException(newPath.toString());
			}
			// ATOMIC_MOVE throws an IOException when the move cannot be atomic, which lands in the
			// logged failure branch.
			final Path createdPath = Files.move(snippetToMove.getNodePath(), newPath, StandardCopyOption.ATOMIC_MOVE);
			model.removeNodeFromParent(snippetToMove);
			// A fresh node is built for the moved path because the old node still holds the old
			// path.
			final SnippetTreeNode newNode = new SnippetTreeNode(createdPath, newParent, workflowManager, workbenchManager);
			model.insertNodeInto(newNode, newParent, childIndex);
		}

		private SnippetTreeNode getNewParent(final TreePath treePath) {
			SnippetTreeNode newParent = (SnippetTreeNode) treePath.getLastPathComponent();
			// Dropping on a leaf targets the leaf's group instead.
			if (newParent.isLeaf()) {
				newParent = (SnippetTreeNode) newParent.getParent();
			}
			return newParent;
		}

		private int getChildIndex(final JTree.DropLocation dropLocation, final TreePath treePath, final DefaultTreeModel model) {
			int childIndex = dropLocation.getChildIndex();
			// -1 means the drop was onto a node rather than between nodes, so the node is
			// appended. Example: a group with 3 children yields index 3.
			if (childIndex == -1) {
				childIndex = model.getChildCount(getNewParent(treePath));
			}
			return childIndex;
		}

		@Override
		protected void importFile(final File file, final Target<String> errors, final TransferHandler.TransferSupport support) {
			final WorkflowBean deserialize = new WorkflowSerializer().deserialize(file);
			final InstallableWorkflow workflow = WorkflowWorkbenchTool.getInstalledWorkflowFromBean(deserialize);
			final JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
			final TreePath path = dropLocation.getPath();
			// Without a drop path the snippet root directory is used; a leaf maps to its parent
			// group and a group to itself.
			Path installPath = workflowManager.getSnippetPath();
			if (path != null) {
				SnippetTreeNode component = (SnippetTreeNode) path.getLastPathComponent();
				installPath = component.isLeaf() ? ((SnippetTreeNode) component.getParent()).getNodePath() : component
						.getNodePath();
			}
			final WorkflowInstallation snippet = workflowManager.installSnippet(workflow, installPath);
			// Duplicate installs are reported with their errors joined by ", ".
			if (snippet.isDuplicate()) {
				ClcMessages.showError(source, "Duplicate", IterableTools.toString(snippet.errors(), ", "));
			}
		}

		@Override
		protected boolean accept(final File object) {
			return WorkflowBaseTool.WORKFLOW_FILE_FILTER.accept(object);
		}

		@Override
		protected Transferable createTransferable(final JComponent c) {
			// The node array is captured at drag start, and getTransferData returns it whatever
			// flavor is asked for.
			final TreePath[] selectionPaths = ((JTree) c).getSelectionPaths();
			final SnippetTreeNode[] nodes = new SnippetTreeNode[selectionPaths.length];
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = (SnippetTreeNode) selectionPaths[i].getLastPathComponent();
			}
			return new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { SnippetFacade.SNIPPET_FLAVOR };
				}

				@Override
				public boolean isDataFlavorSupported(final DataFlavor flavor) {
					return SnippetFacade.SNIPPET_FLAVOR.equals(flavor);
				}

				@Override
				public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
					return nodes;
				}
			};
		}

	}
