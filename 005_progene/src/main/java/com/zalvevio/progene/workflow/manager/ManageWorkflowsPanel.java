/*
 * An abstract panel that shows a workflow list on the left and a preview of the selected workflow
 * in the center. Subclasses supply the list through createList and state whether installing is
 * allowed. The constructor registers a change listener with the workflow manager, which keeps it
 * until removeListener is called; install events repopulate the list and select the new workflow,
 * while rename, configure, migrate and uninstall events trigger a threaded refresh. Selection
 * callbacks replace the preview component.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.gui.components.list.StyledList;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowChangeAdapter;
import com.zalvevio.plugins.manager.panels.InitializablePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

abstract class ManageWorkflowsPanel extends InitializablePanel implements WorkflowManagerSelectionListener {
	private static final long serialVersionUID = 4270153042916997289L;

	/**
	 * Accepts directories so the chooser can browse folders, plus any file the plugin filter
	 * accepts.
	 */
	static final transient FileFilter WORKFLOW_FILTER = new FileFilter() {
		@Override
		public String getDescription() {
			return "Workflow (.cpw)";
		}

		@Override
		public boolean accept(final File f) {
			return f.isDirectory() || WorkflowBaseTool.WORKFLOW_PLUGIN_FILTER.accept(f);
		}

	};
	
	private final WorkflowPreview previewPanel;
	private final StyledList list;
	private JComponent currentPreviewComponent;
	private final WorkbenchManager manager;
	private final ListRefreshListener listener;

	/**
	 * The change listener registered here stays with the workflow manager until removeListener is
	 * called, so the manager keeps this panel's list reachable until then.
	 */
	ManageWorkflowsPanel(WorkbenchManager manager, String folderName) {
		this.manager = manager;
		this.list = createList(this.manager);
		this.previewPanel = new WorkflowPreview(manager, folderName);
		this.listener = new ListRefreshListener(list);
		this.manager.getWorkflowManager().addWorkflowChangeListener(this.listener);
	}

	final void removeListener() {
		this.manager.getWorkflowManager().removeWorkflowChangeListener(listener);
	}
	
	protected abstract ManageWorkflowsList createList(final WorkbenchManager manager);

	protected abstract boolean canInstallWorkflows();
	
	@Override
	public final void selected(final Workflow workflow) {
		this.remove(this.currentPreviewComponent);
		this.currentPreviewComponent = createCurrentPreviewComponent(workflow);
		add(this.currentPreviewComponent, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
	
	protected final void doInit() {
		this.setLayout(new BorderLayout());
		// Fixes the preferred width at 505 while keeping the content's height, so the WEST region
		// gets a constant width.
		final JPanel leftHolderPanel = new JPanel(new BorderLayout()) {
            private static final long serialVersionUID = -4083662201661379550L;

            @Override
			public Dimension getPreferredSize() {
				return new Dimension(505, super.getPreferredSize().height);
			}
		};
		leftHolderPanel.setOpaque(false);
		leftHolderPanel.setBorder(new EmptyBorder(10, 10, 10, 5));

		// The preview exists before any selection, so selected always has a component to remove.
		this.currentPreviewComponent = createCurrentPreviewComponent(null);
		this.add(this.currentPreviewComponent, BorderLayout.CENTER);
		add(leftHolderPanel, BorderLayout.WEST);

		leftHolderPanel.add(this.list, BorderLayout.CENTER);
		this.list.populateInThread();
	}
	
	protected void doRefresh() {
		this.list.populateInThread();
	}
	
	private JComponent createCurrentPreviewComponent(final Workflow workflow) {
		this.previewPanel.showWorkflowPreview(workflow);
		return this.previewPanel.asComponent();
	}

	private final class ListRefreshListener extends WorkflowChangeAdapter {
		private final StyledList list;

		private ListRefreshListener(final StyledList list) {
			this.list = list;
		}

		@Override
		public void workflowInstalled(final Workflow workflow) {
			// Populates synchronously so the new workflow's entry exists before selectEntry looks
			// for it; the cast holds because the list came from createList.
			this.list.populate();
			((ManageWorkflowsList)this.list).selectEntry(workflow);
		}
		
		@Override
		public void workflowRenamed(final Workflow workflow, final String oldName, final String newName) {
			ManageWorkflowsPanel.this.doRefresh();
		}

		@Override
		public void workflowConfigured(final Workflow workflow) {
			ManageWorkflowsPanel.this.doRefresh();
		}
		
		@Override
		public void workflowMigrated(final Workflow workflow) {
			ManageWorkflowsPanel.this.doRefresh();
		}
		
		@Override
		public void workflowUninstalled(final Workflow workflow) {
			ManageWorkflowsPanel.this.doRefresh();
		}
	}
	
}
