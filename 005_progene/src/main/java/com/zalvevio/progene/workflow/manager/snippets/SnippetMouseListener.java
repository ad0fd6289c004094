/*
 * Shows a right-click popup menu over the snippet tree and builds the actions behind its items.
 * Press and release events both go to maybeShowPopup, which picks a menu by what lies under the
 * pointer: a leaf gets snippet actions, an inner node gets group actions, and empty space offers
 * only a new group under the root. Group actions change the file system first, then the tree's
 * DefaultTreeModel, then fire a SnippetFacade change. Snippet actions mostly hand off to the
 * workflow managers or to the configuration and export facades. The only state is the three
 * managers given to the constructor.
 */
package com.zalvevio.progene.workflow.manager.snippets;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.progene.workflow.WorkflowParameterExporter;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.graph.DefaultWorkflowGraphMarkable;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphComponentFacade;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.editor.util.WorkflowMenuItemBuilder;
import com.zalvevio.progene.workflow.execution.WorkflowElementConfigurationAdapter;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;

final class SnippetMouseListener extends MouseAdapter {
		private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, "SnippetMouseListener");
		private final WorkbenchManager manager;
		private final EditableWorkflowManager editableWorkflowManager;
		private final WorkbenchWorkflowManager workflowManager;
	
		SnippetMouseListener(final WorkbenchManager manager, final EditableWorkflowManager editableWorkflowManager,
								 final WorkbenchWorkflowManager workflowManager) {
			this.manager = manager;
			this.editableWorkflowManager = editableWorkflowManager;
			this.workflowManager = workflowManager;
		}

		/**
		 * Which event is the popup trigger differs by platform, so both press and release are
		 * checked.
		 */
		@Override
		public void mousePressed(final MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(final MouseEvent e) {
			if (e.isPopupTrigger()) {
				// The cast assumes this listener is installed on a JTree whose nodes are all
				// SnippetTreeNode instances.
				final JTree source = (JTree) e.getSource();
				final TreePath selectedPath = source.getPathForLocation(e.getX(), e.getY());
				JPopupMenu menu = null;
				if (selectedPath != null) {
					final SnippetTreeNode node = (SnippetTreeNode) selectedPath.getLastPathComponent();
					if (node.isLeaf()) {
						menu = createLeafMenu(node, source, selectedPath);
					} else {
						// The row under the pointer is passed so that the group menu can disable
						// removal on the top row.
						menu = createNodeMenu(node, source, source.getRowForLocation(e.getX(), e.getY()), selectedPath);
					}
				} else {
					menu = new JPopupMenu();
					WorkflowMenuItemBuilder.newMenuItem().named("Create new group")
							.perform(newGroupAction((SnippetTreeNode) source.getModel().getRoot(), source)).addTo(menu);
				}
				// Every branch above assigns a menu, so menu is not null here.
				menu.show(source, e.getX(), e.getY());
			}
		}

		/**
		 * Removal is disabled when the clicked row is 0, and renaming is disabled when the node is
		 * the model root.
		 */
		private JPopupMenu createNodeMenu(final SnippetTreeNode node, final JTree source, final int selectedRow, final TreePath selectedPath) {
			final JPopupMenu menu = new JPopupMenu();
			WorkflowMenuItemBuilder.newMenuItem().named("Create new group...").perform(newGroupAction(node, source)).addTo(menu);
			WorkflowMenuItemBuilder.newMenuItem().named("Remove group").enabledWhen(selectedRow > 0)
					.perform(removeGroupAction(node, source)).addWithSeparatorTo(menu);
			WorkflowMenuItemBuilder.newMenuItem().named("Rename group").enabledWhen(source.getModel().getRoot() != node)
					.perform(new ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent e) {
							// Only starts in-place editing of the group label; this listener
							// applies no rename itself.
							source.startEditingAtPath(selectedPath);

						}
					}).addTo(menu);
			return menu;
		}

		/**
		 * Groups with children need an explicit OK before deletion; empty groups are deleted
		 * without asking.
		 */
		private ActionListener removeGroupAction(final SnippetTreeNode node, final JTree source) {
			return new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					if (node.getChildCount() > 0) {
						final int confirm = ClcMessages.showConfirm(source,
								"Removing the group will also remove all of its snippets. Do you want to proceed?",
								"Remove", 1, manager, "remove_group_with_children_snippets");
						// Any result other than OK leaves the group and its files untouched.
						if (confirm != ClcMessages.OK) {
							return;
						}
					}
					try {
						// walkFileTree calls visitFile for entries before postVisitDirectory for
						// their directory, so each directory is already empty when it is deleted.
						// If any delete throws, the model is left unchanged and the error is
						// logged, but files deleted before the failure stay deleted.
						Files.walkFileTree(node.getNodePath(), new SimpleFileVisitor<Path>() {
							@Override
							public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
								Files.delete(file);
								return FileVisitResult.CONTINUE;
							}

							@Override
							public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) throws IOException {
								Files.delete(dir);
								return FileVisitResult.CONTINUE;
							}
						});
						// The model is updated only after the directory is gone, so the tree never
						// drops a group whose walk failed.
						final DefaultTreeModel model = (DefaultTreeModel) source.getModel();
						model.removeNodeFromParent(node);
						SnippetFacade.getInstance().fireSnippetChange(source);
					} catch (final IOException e1) {
						LOGGER.error("", e1);
					}
				}
			};
		}

		private ActionListener newGroupAction(final SnippetTreeNode node, final JTree source) {
			return new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					final Collection<SnippetTreeNode> named = SnippetFacade.getExistingNodes(node, node.isLeaf());
					// Existing nodes are passed so the chosen name can be checked against them;
					// when null comes back, nothing is created.
					final String name = WorkflowGraphTool.getNewName(named, source, "New group", null, "group");
					if (name != null) {
						try {
							// The directory is created before the node, so an IOException (for
							// example an existing name) leaves the tree unchanged.
							final Path path = Files.createDirectory(node.getNodePath().resolve(name));
							final DefaultTreeModel model = (DefaultTreeModel) source.getModel();
							final SnippetTreeNode newNode = new SnippetTreeNode(path, node, workflowManager, manager);
							// The new group is appended as the last child of the clicked node.
							model.insertNodeInto(newNode, node, node.getChildCount());
							SnippetFacade.getInstance().fireSnippetChange(source);
						} catch (final IOException e1) {
							LOGGER.error("", e1);
						}
					}
				}
			};
		}

		/**
		 * The migration check runs each time the menu is built, and its result drives both the
		 * Migrate item's enabled state and the migration it performs. Add is disabled while the
		 * node reports that migration is required, and Configure is enabled only when the workflow
		 * manager says the snippet requires configuration.
		 */
		private JPopupMenu createLeafMenu(final SnippetTreeNode node, final JTree source, final TreePath selectedPath) {
			final JPopupMenu menu = new JPopupMenu();
			final Workflow snippet = node.getSnippet();
			final WorkflowMigration migration = WorkflowActionFacade.getInstance().runWorkflowMigration(snippet, manager);
			WorkflowMenuItemBuilder
					.newMenuItem().named("Add").perform(addAction(snippet)).enabledWhen(!node.isMigrationRequired()).addTo(menu);
			WorkflowMenuItemBuilder.newMenuItem().named("View...").perform(viewAction(snippet)).addTo(menu);
			WorkflowMenuItemBuilder.newMenuItem().named("Rename").perform(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					source.startEditingAtPath(selectedPath);
				}
			}).addTo(menu);
			WorkflowMenuItemBuilder.newMenuItem().named("Configure...").perform(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The snippet's parameters are locked before configuring; when configuration
					// finishes, the snippet is saved back to the node's own path.
					WorkflowWorkbenchTool.ensureParameterHaveLock(node.getSnippet(), manager);
					WorkflowConfigurationFacade.getInstance().configureWorkflow(node.getSnippet(), manager,
							new WorkflowElementConfigurationAdapter(node.getSnippet(), manager) {
								@Override
								public void configurationDone() {
									workflowManager.saveSnippet(node.getSnippet(), node.getNodePath());
								}
							});
				}
			}).enabledWhen(manager.getWorkflowManager().requiresConfiguration(node.getSnippet())).addTo(menu);
			WorkflowMenuItemBuilder.newMenuItem().named("Uninstall").perform(uninstallAction(node)).addTo(menu);
			WorkflowMenuItemBuilder.newMenuItem().named("Export...").perform(exportAction(snippet)).addTo(menu);
			WorkflowMenuItemBuilder.newMenuItem().named("Migrate").enabledWhen(migration.hasMigrations())
					.perform(migrateAction(node, migration)).addTo(menu);
			return menu;
		}

		private ActionListener uninstallAction(final SnippetTreeNode node) {
			return new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Uninstalling is left to the workflow manager; this action does not touch the
					// tree model.
					workflowManager.uninstallSnippet(node.getSnippet(), node.getNodePath());
				}
			};
		}

		/**
		 * Shows the workflow graph in a dialog with an Ok button, titled with the workflow name
		 * and centred on the current main frame.
		 */
		private ActionListener viewAction(final Workflow workflow) {
			return new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					final WorkflowGraphComponentFacade facade = new WorkflowGraphComponentFacade();
					final DefaultWorkflowGraphMarkable simpleView = facade.createSimpleWorkflowView(workflow);
					final ClcDialog dialog = new ClcDialog(manager.getCurrentMainFrame(), "Ok", null, null);
					dialog.setComponent(simpleView.getGraphComponent());
					dialog.setTitle(workflow.getName());
					dialog.pack();
					dialog.setLocationRelativeTo(manager.getCurrentMainFrame());
					dialog.setVisible(true);
				}
			};
		}

		private ActionListener exportAction(final Workflow workflow) {
			return new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					final SnippetFacade.SnippetExporter exporter = new SnippetFacade.SnippetExporter(manager);
					try {
						// The wrapper returns null parameters for every element, so the export
						// carries the workflow without per-element values. NullActivity is passed
						// as the activity. Export failures are only logged.
						exporter.exportParameters(new ParameterisedWorkflow() {

							@Override
							public Workflow getWorkflow() {
								return workflow;
							}

							@Override
							public Object getParameters(final WorkflowElement element) {
								return null;
							}

						}, NullActivity.INSTANCE);
					} catch (final WorkflowParameterExporter.WorkflowParameterExportException ex) {
						ClcLogger.Workflow.error("Failed to export " + workflow, ex);
					}
				}
			};
		}

		private ActionListener migrateAction(final SnippetTreeNode node, final WorkflowMigration migration) {
			return new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The cast assumes a leaf's parent is a SnippetTreeNode. The migration is
					// given the parent group's path, not the snippet's own path.
					final SnippetTreeNode parent = (SnippetTreeNode) node.getParent();
					workflowManager.migrateSnippet(migration, node.getSnippet(), parent.getNodePath());
				}
			};
		}

		private ActionListener addAction(final Workflow workflow) {
			return new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The snippet is passed as a one-element list to the editable workflow
					// manager.
					editableWorkflowManager.addActions(CreateList.of(workflow));
				}
			};
		}
	}
