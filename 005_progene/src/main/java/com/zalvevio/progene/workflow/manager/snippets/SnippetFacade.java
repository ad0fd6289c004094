/*
 * Holds the single shared access point for the snippets feature. It stores the workbench and
 * workflow managers, builds snippet tree components from them, and broadcasts snippet changes to
 * registered listeners. initSnippets must run before getSnippetTreeComponent, since trees are
 * built from whatever managers are stored at that moment. It also defines the data flavor for
 * snippet nodes, an exporter that writes a workflow to a .wml file, and a helper that picks either
 * the leaf or the non-leaf children of a tree node.
 */
package com.zalvevio.progene.workflow.manager.snippets;

import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.FileBasedParameterExporter;
import com.zalvevio.api.progene.workflow.WorkflowParameterExporter;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SnippetFacade {

	/**
	 * Transfer flavor whose representation class is SnippetTreeNode, with the human-readable name
	 * Snippet.
	 */
	public static final DataFlavor SNIPPET_FLAVOR = new DataFlavor(SnippetTreeNode.class,
			"Snippet");

	private static final SnippetFacade INSTANCE = new SnippetFacade();

	/**
	 * Copy-on-write lets listeners add or remove themselves while a change is being fired, because
	 * each firing iterates a snapshot. A listener added twice is notified twice.
	 */
	private final CopyOnWriteArrayList<SnippetChangeListener> listeners =
		new CopyOnWriteArrayList<>();

	private WorkbenchWorkflowManager workflowManager;

	private WorkbenchManager manager;

	private SnippetFacade() {
	}

	public static SnippetFacade getInstance() {
		return INSTANCE;
	}

	public void initSnippets(final WorkbenchManager manager,
			final WorkbenchWorkflowManager workflowManager) {
		this.manager = manager;
		this.workflowManager = workflowManager;
	}

	public SnippetTree getSnippetTreeComponent(
			final EditableWorkflowManager editableWorkflowManager) {
		final SnippetTree tree = new SnippetTree(manager, workflowManager);
		tree.init(editableWorkflowManager);
		return tree;
	}

	public void addChangeListener(final SnippetChangeListener snippetChangeListener) {
		listeners.add(snippetChangeListener);
	}

	public void removeChangeListener(final SnippetChangeListener snippetChangeListener) {
		listeners.remove(snippetChangeListener);
	}

	public void fireSnippetChange(final Object source) {
		for (SnippetChangeListener listener : listeners) {
			listener.snippetsChanged(source);
		}
	}

	final static class SnippetExporter extends FileBasedParameterExporter {

		public SnippetExporter(final WorkbenchManager workbenchManager) {
			super(workbenchManager);
		}

		@Override
		public String getName() {
			return "Workflow Component Exporter";
		}

		public String getDescription() {
			return "Exports a workflow component";
		}

		@Override
		public String getClassKey() {
			return "workflow_component_exporter";
		}

		protected ClcFileFilter getFileFilter() {
			return new ClcFileFilter(new String[] { "wml" }, "Workflow (.wml)");
		}

		protected void exportToFile(final ParameterisedWorkflow pWorkflow,
				final Activity activity, final File exportFile)
				throws WorkflowParameterExporter.WorkflowParameterExportException {
			// Only the workflow is serialized, so the parameters carried by the parameterised
			// workflow are not written.
			final Workflow workflow = pWorkflow.getWorkflow();
			new WorkflowSerializer().serialize(workflow, exportFile);
		}

	}

	/**
	 * Returns the direct children in order: leaves when checkLeaf is true, and non-leaf nodes
	 * otherwise. Every child must be a SnippetTreeNode, or the cast fails.
	 */
	static Collection<SnippetTreeNode> getExistingNodes(final SnippetTreeNode node, final boolean checkLeaf) {
		final Collection<SnippetTreeNode> named = CreateList.of();
		for (int i = 0; i < node.getChildCount(); i++) {
			final SnippetTreeNode childAt = (SnippetTreeNode) node.getChildAt(i);
			if (checkLeaf && childAt.isLeaf()) {
				named.add(childAt);
			} else if (!checkLeaf && !childAt.isLeaf()) {
				named.add(childAt);
			}
		}
		return named;
	}

}
