/*
 * Shows the snippet folder of the workflow manager as an editable Swing tree whose model is a
 * fresh SnippetTreeNode root built from disk. The constructor only stores collaborators; init must
 * run afterwards to register the tooltip, listeners, renderer, editor and transfer handler and
 * build the first model, and cleanup removes those registrations. The whole model is rebuilt when
 * the workflow manager reports a snippet installed, migrated or uninstalled, and when
 * SnippetFacade reports a change from another source. Renames go through SnippetTreeEditor: a leaf
 * renames its snippet and saves it, while a group moves its directory on disk and fires a facade
 * change.
 */
package com.zalvevio.progene.workflow.manager.snippets;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowChangeAdapter;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class SnippetTree extends JTree implements Cleanupable {

    private static final long serialVersionUID = 997386072085138729L;

    private final WorkbenchManager manager;

	private final WorkbenchWorkflowManager workflowManager;

	private final SnippetListener snippetListener;

    /**
     * Assigned only in init, so cleanup checks it for null before removing it from SnippetFacade.
     */
    private SnippetChangeListener snippetChangeListener;

	SnippetTree(final WorkbenchManager manager, final WorkbenchWorkflowManager workflowManager) {
		this.manager = manager;
		this.workflowManager = workflowManager;
		this.snippetListener = new SnippetListener();
	}

	/**
	 * Builds the model before initTree, so the renderer, editor and key listener are attached to a
	 * tree that already has a root.
	 */
	void init(final EditableWorkflowManager editableWorkflowManager) {
		ToolTipManager.sharedInstance().registerComponent(this);
		this.workflowManager.addWorkflowChangeListener(snippetListener);
		this.buildTree();
		this.initTree();
		this.addMouseListener(new SnippetMouseListener(this.manager, editableWorkflowManager, this.workflowManager));
        // Events whose source is this tree are skipped; a group rename here fires with this tree
        // as source, so only other listeners rebuild while this tree keeps its updated node in
        // place.
        this.snippetChangeListener = src -> {
            if(src != SnippetTree.this) {
                SnippetTree.this.buildTree();
            }
        };
        SnippetFacade.getInstance().addChangeListener(this.snippetChangeListener);
	}

	@Override
	public void cleanup() {

		ToolTipManager.sharedInstance().unregisterComponent(this);
		this.workflowManager.removeWorkflowChangeListener(this.snippetListener);
        if (this.snippetChangeListener != null) {
            SnippetFacade.getInstance().removeChangeListener(this.snippetChangeListener);
        }
	}

	@Override
    public String getToolTipText(final MouseEvent evt) {
		// A row of -1 means no node is under the mouse, where getPathForLocation would give null.
		if (this.getRowForLocation(evt.getX(), evt.getY()) == -1) {
			return null;
		}
		final TreePath curPath = this.getPathForLocation(evt.getX(), evt.getY());
		final SnippetTreeNode node = (SnippetTreeNode) curPath.getLastPathComponent();
		if (node.isMigrationRequired()) {
			return "Requires migration";
		}
		return null;
	}

	/**
	 * The same renderer instance goes to the editor, so the edited cell shows the same icons as
	 * the rendered one.
	 */
	private void initTree() {
		this.setRootVisible(true);
		this.setDragEnabled(true);
		final SnippetTreeRenderer renderer = new SnippetTreeRenderer();
		this.setCellRenderer(renderer);
		this.setTransferHandler(new SnippetTransferHandler(this.manager, this.workflowManager, this));
		this.setEditable(true);
		this.setCellEditor(new SnippetTreeEditor(this, renderer));
		this.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {			
				super.keyPressed(e);
				// Mouse clicks are rejected by isCellEditable, so F2 on the selected node is the
				// usual way to start a rename.
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					TreePath selectionPath = getSelectionPath();
					if (selectionPath == null) {
						return;
					}
					final SnippetTreeNode node = (SnippetTreeNode) selectionPath.getLastPathComponent();
					if (node != null) {
						startEditingAtPath(selectionPath);
					}
				}
			}
		});
	}

	/**
	 * Each node constructor walks its directory and runs the migration check, so every rebuild
	 * rereads the whole snippet folder; setting a new model also drops the previous expansion and
	 * selection.
	 */
	private void buildTree() {
		final SnippetTreeNode root = new SnippetTreeNode(this.workflowManager.getSnippetPath(), null, this.workflowManager, this.manager);
		final DefaultTreeModel model = new DefaultTreeModel(root);
		this.setModel(model);
	}

    /**
     * Leaves that need migration are drawn red with a suffix; every other cell keeps the text and
     * icon set by the base renderer.
     */
    private static final class SnippetTreeRenderer extends DefaultTreeCellRenderer {

        private static final long serialVersionUID = -6945694687457912404L;
        
        private static final Icon OPEN_ICON = new DefaultClcIcon("navigator/folder_open_flat");

        private static final Icon CLOSED_ICON = new DefaultClcIcon("navigator/folder_closed_flat");

        private static final Icon LEAF_ICON = new DefaultClcIcon("clcobjects/snippet");

        SnippetTreeRenderer() {
            this.setLeafIcon(LEAF_ICON);
            this.setOpenIcon(OPEN_ICON);
            this.setClosedIcon(CLOSED_ICON);

        }

        @Override
		public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			SnippetTreeNode snippetTreeNode = (SnippetTreeNode) value;
			if (leaf && snippetTreeNode.isMigrationRequired()) {
				this.setForeground(Color.RED);
				this.setText(snippetTreeNode.getSnippet().getName() + " (requires migration)");
			}
			return this;
		}
	}

	private final class SnippetTreeEditor extends DefaultTreeCellEditor {

        /**
         * Set when the tree loses focus and cleared on a selection change, when editing stops or
         * is cancelled, and after each shouldStartEditingTimer check.
         */
        private boolean focusLostAfterLastClick = false;

        /**
         * Captured in prepareForEditing and read in editingStopped, so it is the node that was
         * selected when editing began.
         */
        private SnippetTreeNode node;

		public SnippetTreeEditor(final JTree treeComponent, final DefaultTreeCellRenderer renderer) {
			super(treeComponent, renderer);

			treeComponent.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(final FocusEvent e) {
				}

				@Override
				public void focusLost(final FocusEvent e) {
					stopEditingTimer();
					focusLostAfterLastClick = true;
				}
			});

			treeComponent.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

				@Override
				public void valueChanged(final TreeSelectionEvent e) {
					focusLostAfterLastClick = false;
				}
			});

			this.addCellEditorListener(new CellEditorListener() {

				@Override
				public void editingStopped(final ChangeEvent e) {
                    focusLostAfterLastClick = false;
					String type = "group";
					SnippetTreeNode parent = (SnippetTreeNode) node.getParent();
					if (node.isLeaf()) {
						type = "snippet";
					}
					Collection<SnippetTreeNode> existingNodes = SnippetFacade.getExistingNodes(parent, node.isLeaf());
					// HTML tags are stripped before the name is checked and stored.
					String nameCandidate = StringTools.removeHtmlTag((String) getCellEditorValue());
					ExplainedBoolean newName = WorkflowGraphTool.checkNewName(nameCandidate, treeComponent, existingNodes, type, null, null);
					// A null or false result reopens the editor on lastPath so the name can be
					// corrected.
					if (newName != null && newName.getValue()) {                        
						if (node.isLeaf()) {
							node.getSnippet().setName(nameCandidate);
							workflowManager.saveSnippet(node.getSnippet(), node.getNodePath());
						} else {
							try {
								final Path nodePath = node.getNodePath();
                                // resolveSibling keeps the parent folder: renaming group "old" at
                                // snippets/old to "new" moves it to snippets/new, and the node
                                // takes the returned path.
                                node.setNodePath(Files.move(nodePath, nodePath.resolveSibling(nameCandidate)));
								SnippetFacade.getInstance().fireSnippetChange(treeComponent);
							} catch (IOException e1) {
								// On failure the node keeps its old path, and the error is logged and
								// shown.
								ClcLogger.Workflow.error("Failed to move snippet group", e1);
								ClcMessages.showError(treeComponent, "Rename failed", "Failed to rename snippet group: " + e1.getMessage());
							}

						}
						treeComponent.scrollPathToVisible(lastPath);
					} else {
						treeComponent.startEditingAtPath(lastPath);
					}
				}

				@Override
				public void editingCanceled(ChangeEvent e) {
                    focusLostAfterLastClick = false;
				}
			});
		}

		private void stopEditingTimer() {
			// The timer belongs to DefaultTreeCellEditor and may still be null before the first
			// edit.
			if (timer != null && timer.isRunning()) {

				timer.stop();
			}
		}

		/**
		 * Overridden to make sure that the timer that triggers editing isn't
		 * started right after the tree lost focus.
         */
        @Override
		protected boolean shouldStartEditingTimer(final EventObject event) {
			boolean res = false;
			if (!this.focusLostAfterLastClick) {
				res = super.shouldStartEditingTimer(event);
			}
			// Clearing the flag on every call means only the first click after a focus loss is
			// ignored.
			this.focusLostAfterLastClick = false;
			return res;
		}

		@Override
		public boolean isCellEditable(final EventObject event) {
			// Uses the selected path rather than the event location, so the edit always targets
			// the current selection.
			final TreePath pathForLocation = this.tree.getSelectionPath();
			if (pathForLocation == null) {
				return false;
			}
			final Object root = SnippetTree.this.getModel().getRoot();
			final Object lastPathComponent = pathForLocation.getLastPathComponent();
			// The root, the snippet folder itself, is never renamed.
			if (root == lastPathComponent) {
				return false;
			}
			if (event instanceof MouseEvent) {
				int clickCount = ((MouseEvent) event).getClickCount();
				return clickCount > 100000; // Use too high count to effectively disable mouse events.
			}
			// Non-mouse events reach this point, including the null event from startEditingAtPath,
			// so F2 and programmatic edits are allowed.
			return true;
		}

		@Override
		protected void prepareForEditing() {
			super.prepareForEditing();
			// Read after super so the node matches the path the base editor has just prepared.
			node = (SnippetTreeNode) tree.getLastSelectedPathComponent();
		}

	}

	/**
	 * Each of the three snippet events triggers a full rebuild through updateList.
	 */
	private final class SnippetListener extends WorkflowChangeAdapter {
		@Override
		public void snippetInstalled(final Workflow component) {
			SnippetTree.this.updateList();
		}

		@Override
		public void snippetMigrated(final Workflow fragment) {
			SnippetTree.this.updateList();
		}

		@Override
		public void snippetUninstalled(final Workflow component) {
			SnippetTree.this.updateList();

		}
	}

	private void updateList() {
		// The rebuild is handed to Edt.execute instead of running inside the listener callback.
		Edt.execute(() -> buildTree());
	}
}
