/*
 * Builds and shows a Swing tree of workflow tools for a selection dialog, with plain tools
 * directly under a hidden root and tool groups nested below them. Subclasses supply the top-level
 * tools and groups, and every tool passes through the registered filters before it gets a node.
 * createUI must run before anything else, since every other method uses actionTree. Each build
 * installs a fresh model and a selection listener that calls updateOkState, which in turn enables
 * the dialog's OK button. The dialog must be set through setParentDialog before the user clicks,
 * types or selects, because the listeners and updateOkState use parentDialog.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Predicate;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.ClcIconType;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.gui.tree.DefaultClcTreeCellRenderer;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;
import com.zalvevio.api.free.workbench.WorkflowActionPluginOrderer;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilter;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterContainer;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterSubject;
import com.zalvevio.progene.workflow.manager.configure.AlgoWorkflowElementAdapter;
import com.zalvevio.progene.workflow.manager.configure.InputWorkflowElementAdapter;
import com.zalvevio.progene.workflow.manager.configure.OutputWorkflowElementAdapter;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract base class for trees of workflow actions and action groups.
 *
 */
abstract class WorkflowActionTree implements WorkflowActionFilterContainer {

	/**
	 * Compared with TreePath.getPathCount(), where the root path counts 1. With 2, the root and
	 * its direct children can be expanded, but grandchildren are not.
	 */
	private static final int MAX_EXPAND_LEVEL = 2;
	/**
	 * A node with this many children or more stays collapsed, and its subtree is not visited
	 * during automatic expansion.
	 */
	private static final int MAX_EXPAND_CHILD_COUNT = 20;
	/**
	 * Null until setParentDialog is called; the mouse, key and selection handlers all use it.
	 */
	private WorkflowActionsDialog parentDialog;
	/**
	 * Null until createUI runs; until then rebuild does nothing.
	 */
	public JTree actionTree;

	/**
	 * Read on every build, so added or removed filters only take effect at the next buildTree or
	 * rebuild.
	 */
	private final Set<WorkflowActionFilter> workflowActionFilters = CreateSet.<WorkflowActionFilter>of();



	/**
	 * Runs buildTree synchronously on the event thread, because the Swing model must only change
	 * there. If the wait is interrupted, only a warning is logged and the old tree may still be
	 * shown.
	 */
	void rebuild(Activity activity) {
		if (actionTree != null) {
			try {
				Edt.executeAndWait(new Runnable() {

					@Override
					public void run() {
						buildTree();
					}
				});
			} catch (InterruptedException e) {
				ClcLogger.Workflow.warn("Interrupted before tree was rebuilt");
			}
		}
	}

	@Override
	public void addActionFilter(WorkflowActionFilter actionFilter) {
		workflowActionFilters.add(actionFilter);
	}

	@Override
	public void removeActionFilter(WorkflowActionFilter actionFilter) {
		workflowActionFilters.remove(actionFilter);
	}



	/**
	 * Sets the parent dialog that contains this tree.
	 *
	 * @param parent the parent dialog.
	 */
	void setParentDialog(WorkflowActionsDialog parent) {
		parentDialog = parent;
	}

	/**
	 * actionTree is created before addListeners and buildTree because both use it. Previously
	 * selected plugins are not reselected; only their parent nodes are expanded so they become
	 * visible.
	 */
	JComponent createUI(boolean allowMultipleSelection, boolean expandAll, Collection<ClcPlugin> previousSelected) {
		actionTree = new JTree();
		actionTree.setName("actiontree");
		addListeners();
		actionTree.setDragEnabled(false);
		DefaultMutableTreeNode root = buildTree();
		if (allowMultipleSelection) {
			actionTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		} else {
			actionTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		}
		actionTree.setRootVisible(false);
		actionTree.setShowsRootHandles(true);
		actionTree.setCellRenderer(new WorkflowActionTreeRenderer());
		// Automatic expansion starts at the root path, whose path count is 1.
		expandNodes(actionTree, new TreePath(root), expandAll);
		for (ClcPlugin each : previousSelected) {
			// A plugin that the filters removed has no node, so the search returns null and
			// nothing is expanded for it.
			DefaultMutableTreeNode parentNode = searchParentNode(each);
			if (parentNode != null) {
				actionTree.expandPath(new TreePath(parentNode.getPath()));
			}
		}
		// Without registration, the tooltips set by the renderer would never be shown.
		ToolTipManager.sharedInstance().registerComponent(actionTree);
		return actionTree;
	}

	/**
	 * Builds up the tree of actions and installs it as the model of the tree.
	 *
	 * @return the root node of the new tree.
	 */
	private DefaultMutableTreeNode buildTree() {
		// Top-level tools are added to the root before any group nodes, so they appear above all
		// groups.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		addToplevelActions(root);
		Collection<DefaultMutableTreeNode> recursive = addActionsRecursive(new Stack<WorkflowActionGroup>(), getTopLevelActionGroups());
		for (DefaultMutableTreeNode defaultMutableTreeNode : recursive) {
			root.add(defaultMutableTreeNode);
		}
		// Replacing the model drops the JTree's previous selection and expansion state.
		actionTree.setModel(new DefaultTreeModel(root));
		actionTree.addTreeSelectionListener(e -> updateOkState());
		return root;
	}

	protected abstract List<WorkflowActionGroup> getTopLevelActionGroups();

	protected abstract List<? extends ClcPlugin> getTopLevelActions();

	/**
	 * Searches breadth first and returns the parent of the first node whose user object equals the
	 * plugin. For a top-level tool, the parent is the hidden root. Returns null when no node
	 * matches.
	 */
	private DefaultMutableTreeNode searchParentNode(ClcPlugin plugin) {
		Enumeration<TreeNode> e = ((DefaultMutableTreeNode) actionTree.getModel().getRoot()).breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (plugin.equals(node.getUserObject())) {
				return (DefaultMutableTreeNode) node.getParent();
			}
		}
		return null;
	}

	/**
	 * Null entries are skipped. The kept nodes go straight under root, because doAddNodes gets a
	 * null currentNode and therefore only sorts and appends them. If filters reject every tool,
	 * the list is empty and root gains nothing.
	 */
	private void addToplevelActions(DefaultMutableTreeNode root) {
		List<DefaultMutableTreeNode> specials = CreateList.of();
		boolean wasAdded = false;
		for (ClcPlugin each : getTopLevelActions()) {
			if (each != null) {
				wasAdded = true;
				WorkflowActionFilterSubject filterSubject = WorkflowActionFilterSubject.topLevel(each);
				appendNode(filterSubject, specials);
			}
		}
		if (wasAdded) {
			doAddNodes(null, root, specials);
		}
	}

	/**
	 * A double click confirms the dialog only when OK is enabled and at least one tool, not a
	 * group, is selected. Typing Escape cancels the dialog.
	 */
	private void addListeners() {
		actionTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && parentDialog.isOkButtonEnabled()) {
					ClcPlugin[] selectedPaths = getSelectedActions();
					if (selectedPaths.length > 0) {
						parentDialog.confirmPressed();
					}
				}
			}
		});
		actionTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
					parentDialog.cancelPressed();
				}
			}
		});
	}

	/**
	 * Expands the nodes that contain fewer than MAX_EXPAND_CHILD_COUNT children and, unless
	 * expandAll is set, lie no deeper than MAX_EXPAND_LEVEL.
	 * @param tree the tree.
	 * @param parent the parent path of the current level that needs expanding or not.
	 * @param expandAll whether to ignore the depth limit.
	 */
	private void expandNodes(JTree tree, TreePath parent, boolean expandAll) {
		// Don't expand nodes deeper than this level.
		if (parent.getPathCount() > MAX_EXPAND_LEVEL && !expandAll) {
			return;
		}

		// Example with expandAll false: a top-level group with 5 children has path count 2, so its
		// children are visited. Each child returns at once at count 3, and then the group itself
		// is expanded.
		TreeNode node = (TreeNode) parent.getLastPathComponent();

		// Node has less than N children.
		int childCount = node.getChildCount();
		if (childCount < MAX_EXPAND_CHILD_COUNT && childCount >= 0) {
			Enumeration<? extends TreeNode> e = node.children();
			while (e.hasMoreElements()) {
				expandNodes(tree, parent.pathByAddingChild(e.nextElement()), expandAll);
			}

			// And expand this node last.
			tree.expandPath(parent);
		}
	}

	/**
	 * Returns tree-nodes for containing actions and action groups in the action group specified
	 *
	 * @param ancestors the action groups above the current level.
	 * @param actionGroups list of sub-action groups.
	 * @return the nodes of the groups that contain any actions.
	 */
	private List<DefaultMutableTreeNode> addActionsRecursive(Stack<WorkflowActionGroup> ancestors, List<WorkflowActionGroup> actionGroups) {
		// Sorts the given group list in place by preferred menu location. Each group is pushed on
		// ancestors while its contents are handled and popped afterwards. That way, the filter
		// subjects see the chain from the top-level group down to the current one. A group node
		// reaches the result only if it has accepted tools or a non-empty subgroup result, so
		// empty groups are omitted.
		List<DefaultMutableTreeNode> result = CreateList.of();

		Collections.sort(actionGroups, Comparator.comparingInt(WorkflowActionGroup::getPreferredMenuLocation));
		for (WorkflowActionGroup actionGroup : actionGroups) {
			ancestors.push(actionGroup);
			DefaultMutableTreeNode subNode = new DefaultMutableTreeNode(actionGroup);

			// Get the plugins out from this group.
			Collection<ClcPlugin> containedActions = actionGroup.getPlugins();
			List<DefaultMutableTreeNode> nodes = CreateList.of();
			for (ClcPlugin plugin : containedActions) {
				WorkflowActionFilterSubject filterSubject = WorkflowActionFilterSubject.havingAncestors(ancestors, plugin);
				appendNode(filterSubject, nodes);
			}

			// Add plugins to the sub-node.
			if (nodes.size() > 0) {
				// Tools inside a group are ordered by that group's own plugin orderer. They come
				// before the group's subgroups.
				Comparator<DefaultMutableTreeNode> comparator = new PluginComparatorAsTreeNodeComparator(actionGroup.getPluginOrderer());
				Collections.sort(nodes, comparator);
				for (DefaultMutableTreeNode each : nodes) {
					subNode.add(each);
				}
				result.add(subNode);
			}

			// Handle any subgroups of this group recursively.
			List<DefaultMutableTreeNode> collection = addActionsRecursive(ancestors, actionGroup.getChildGroups());
			Collections.sort(collection, ACTIONGROUP_SORT);
			for (DefaultMutableTreeNode defaultMutableTreeNode : collection) {
				subNode.add(defaultMutableTreeNode);
			}
			if (collection.size() > 0) {
				result.add(subNode);
			}
			ancestors.pop();
		}
		return result;
	}



	/**
	 * CLC_PLUGIN_SORT orders top-level tools with the shared workflow plugin orderer.
	 * ACTIONGROUP_SORT casts each user object to WorkflowActionGroup, so it can only sort lists of
	 * group nodes.
	 */
	private static final Comparator<DefaultMutableTreeNode> CLC_PLUGIN_SORT = new PluginComparatorAsTreeNodeComparator(WorkflowActionPluginOrderer.INSTANCE);
	private static final Comparator<DefaultMutableTreeNode> ACTIONGROUP_SORT = Comparator.comparingInt(treeNode -> ((WorkflowActionGroup) treeNode.getUserObject()).getPreferredMenuLocation());

	/**
	 * Sorts nodes in place and appends them to subNode. subNode is attached to currentNode only
	 * when currentNode is non-null and there was at least one node.
	 */
	private static void doAddNodes(DefaultMutableTreeNode currentNode, DefaultMutableTreeNode subNode, List<DefaultMutableTreeNode> nodes) {
		Collections.sort(nodes, CLC_PLUGIN_SORT);
		for (DefaultMutableTreeNode each : nodes) {
			subNode.add(each);
		}
		if (currentNode != null && !nodes.isEmpty()) {
			currentNode.add(subNode);
		}
	}

	/**
	 * Adapts a plugin comparator to tree nodes by unwrapping their user objects. A node holding a
	 * group would fail the cast.
	 */
	private static class PluginComparatorAsTreeNodeComparator implements Comparator<DefaultMutableTreeNode> {

		private final Comparator<? super ClcPlugin> comparator;

		public PluginComparatorAsTreeNodeComparator(Comparator<? super ClcPlugin> comparator) {
			this.comparator = comparator;
		}

		@Override
		public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
			ClcPlugin p1 = (ClcPlugin) o1.getUserObject();
			ClcPlugin p2 = (ClcPlugin) o2.getUserObject();
			return comparator.compare(p1, p2);
		}
	}



	/**
	 * The node is created only when every registered filter accepts the subject.
	 */
	private void appendNode(WorkflowActionFilterSubject filterSubject, List<DefaultMutableTreeNode> nodes) {
		Predicate<WorkflowActionFilter> predicate = accept(filterSubject);
		if (IterableTools.satisfyAll(workflowActionFilters, predicate)) {
			ClcPlugin plugin = filterSubject.getPlugin();
			nodes.add(new DefaultMutableTreeNode(plugin));
		}
	}

	private static Predicate<WorkflowActionFilter> accept(WorkflowActionFilterSubject filterSubject) {
		return new FilterSubjectPredicate(filterSubject);
	}

	/**
	 * Lets IterableTools test each filter against a single fixed subject.
	 */
	private static class FilterSubjectPredicate implements Predicate<WorkflowActionFilter> {

		private final WorkflowActionFilterSubject filterSubject;

		public FilterSubjectPredicate(WorkflowActionFilterSubject filterSubject) {
			this.filterSubject = filterSubject;
		}

		@Override
		public boolean isSatisfiedBy(WorkflowActionFilter t) {
			return t.filter(filterSubject);
		}
	}

	/**
	 * Returns an empty array when nothing is selected. Selected group nodes are skipped, and the
	 * LinkedHashSet drops repeated plugins while keeping the selection order.
	 */
	ClcPlugin[] getSelectedActions() {
		TreePath[] selectionPaths = actionTree.getSelectionModel().getSelectionPaths();
		if (selectionPaths == null) return new ClcPlugin[0];
		Set<ClcPlugin> objects = new LinkedHashSet<ClcPlugin>();
		for (TreePath selectionPath : selectionPaths) {
			ClcPlugin action = pathAsAction(selectionPath);
			if (action != null) {
				objects.add(action);
			}
		}

		return objects.toArray(new ClcPlugin[objects.size()]);
	}

	/**
	 * Returns null for any node whose user object is not a ClcPlugin, such as group nodes.
	 */
	private static ClcPlugin pathAsAction(TreePath path) {
		Object userObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (userObject instanceof ClcPlugin) {
			return (ClcPlugin) userObject;
		}
		return null;
	}

	/**
	 * A single selected group disables OK, even alongside tools. An empty selection, for which
	 * JTree returns null, also disables it. Otherwise OK is enabled. Each case gives a reason that
	 * the dialog can show.
	 */
	public void updateOkState() {
		TreePath[] selectionPaths = actionTree.getSelectionPaths();
		if (selectionPaths != null) {
			for (TreePath each : selectionPaths) {
				DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) each.getLastPathComponent();
				if (lastPathComponent.getUserObject() instanceof WorkflowActionGroup) {
					parentDialog.enableOkButton(ExplainedBoolean.falseWithReason("Selection must only contain tools"));
					return;
				}
			}
			parentDialog.enableOkButton(ExplainedBoolean.TRUE);
		} else {
			parentDialog.enableOkButton(ExplainedBoolean.falseWithReason("Please select one or more tools"));
		}
	}

	/**
	 * Calls the default renderer first so that selection colours still apply, then overrides the
	 * border, tooltip, icon and text for group and tool nodes.
	 */
	private static final class WorkflowActionTreeRenderer extends DefaultClcTreeCellRenderer {

		private static final long serialVersionUID = 5803485034916837889L;

		private static final Icon ACTIONGROUP_ICON_OPEN = new DefaultClcIcon("navigator/folder_open_flat");
		private static final Icon ACTIONGROUP_ICON_CLOSE = new DefaultClcIcon("navigator/folder_closed_flat");

		public WorkflowActionTreeRenderer() {
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			// The empty border adds a 1-pixel top margin to every row.
			setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
			Object userObject = node.getUserObject();
			if (userObject instanceof WorkflowActionGroup) {
				actionGroupRenderer(expanded, userObject);
			} else if (userObject instanceof ClcPlugin) {
				actionRenderer((ClcPlugin) userObject);
			}
			
			return this;
		}

		/**
		 * Actions get their own 16-pixel icon, in the disabled variant when the action is
		 * disabled, plus a formatted tooltip. Installed workflows get a fixed icon and an empty
		 * tooltip. The input and output template plugins are matched by identity, not equals. Any
		 * other plugin keeps the icon set by the default renderer. The text is always the plugin
		 * name.
		 */
		private void actionRenderer(ClcPlugin plugin) {

			if (plugin instanceof ClcAction) {
				ClcAction action = (ClcAction) plugin; 
				setToolTipText(AlgoWorkflowElementAdapter.getFormattedToolTip(action));
				ClcIconType iconType = action.isEnabled() ? ClcIconType.NORMAL : ClcIconType.DISABLED; 
				setIcon(action.getApplicationIcon().deriveIconVariant(ClcIconSize.size16, iconType));
			} else if (plugin instanceof Workflow) {
				setToolTipText("");
				setIcon(new DefaultClcIcon("actions/installed_workflow_action"));
			} else if (WorkflowBaseTool.INPUT_TEMPLATE_PLUGIN == plugin || WorkflowBaseTool.CONFIGURED_INPUT_TEMPLATE_PLUGIN == plugin) {
				setToolTipText(plugin.getName());
				setIcon(InputWorkflowElementAdapter.INPUT_ACTION_ICON);
			} else if (WorkflowBaseTool.OUTPUT_TEMPLATE_PLUGIN == plugin) {
				setToolTipText(plugin.getName());
				setIcon(OutputWorkflowElementAdapter.OUTPUT_ACTION_ICON);
			}
			setText(plugin.getName());
		}

		/**
		 * A blank or null group tooltip falls back to the group name. A group's own open or closed
		 * icon is used when present, otherwise the default folder icon for the current expanded
		 * state.
		 */
		private void actionGroupRenderer(boolean expanded, Object userObject) {
			WorkflowActionGroup actionGroup = (WorkflowActionGroup) userObject;
			String tooltip = actionGroup.getTooltip();
			if (StringUtils.isBlank(tooltip)) {
				tooltip = actionGroup.getName();
			}
			setToolTipText(tooltip);
			ClcIcon oic = actionGroup.getOpenIcon();
			ClcIcon cic = actionGroup.getCloseIcon();
			if (expanded) {
				setIcon(oic == null ? ACTIONGROUP_ICON_OPEN : oic);
			} else {
				setIcon(cic == null ? ACTIONGROUP_ICON_CLOSE : cic);
			}
			setText(actionGroup.getName());
		}
	}

	/**
	 * Has no effect in this class.
	 */
	void prepareForRendering(Activity activity) {
	}
}
