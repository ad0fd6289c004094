/*
 * Models one file or directory under the snippet folder, building its whole subtree eagerly: the
 * constructor lists the node's direct entries and constructs a child node for each, so building
 * the root reads the entire folder. Directories carry no snippet; a file carries the snippet whose
 * name matches its base name, together with a migration flag from a migration run. isLeaf asks the
 * file system on every call instead of caching, and children are a plain list that insert and
 * remove change directly.
 */
package com.zalvevio.progene.workflow.manager.snippets;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.slf4j.Logger;

public final class SnippetTreeNode implements MutableTreeNode, Named {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, SnippetTreeNode.class.getSimpleName());

    private Path nodePath;

	private final Workflow snippet;

	private final List<SnippetTreeNode> children;

	private MutableTreeNode parent;

	private final WorkbenchWorkflowManager workflowManager;

	private boolean requiresMigration;

	private final WorkbenchManager manager;

	SnippetTreeNode(final Path node, final MutableTreeNode parent, final WorkbenchWorkflowManager workflowManager, final WorkbenchManager manager) {
		this.nodePath = node;
		this.parent = parent;
		this.workflowManager = workflowManager;
		this.manager = manager;
		this.requiresMigration = false;
        this.children = CreateList.of();
        // children must exist before init runs, because init adds child nodes to it.
        this.snippet = this.init();
	}

    private Workflow init() {
        try {
            final List<Path> subPaths = CreateList.of();
            final SnippetWalker visitor = new SnippetWalker(nodePath, subPaths);
            // Depth 1 limits the walk to the node and its direct entries; for a file node the
            // walker excludes the file itself, so subPaths stays empty.
            Files.walkFileTree(nodePath, CreateSet.of(FileVisitOption.FOLLOW_LINKS), 1, visitor);
            for (final Path subPath : subPaths) {
                this.children.add(new SnippetTreeNode(subPath, this, this.workflowManager, this.manager));
            }
            if(Files.isDirectory(nodePath)) {
                return null;
            }

            final String fileName = nodePath.getFileName().toString();
            final int dot = fileName.lastIndexOf('.');
            // Every snippet file needs a dot in its name. "align.cpw" gives the base name "align".
            // A file without a dot gets no snippet.
            if (dot < 0) {
                return null;
            }
            final String baseName = fileName.substring(0, dot);
            final Workflow theSnippet = this.workflowManager.getSnippet(baseName);
            // A file that holds no known snippet gets none.
            if (theSnippet == null) {
                return null;
            }

            // The migration runs during construction, and only its result flag is kept for the
            // renderer and tooltip.
            final WorkflowMigration migration = WorkflowActionFacade.getInstance().runWorkflowMigration(theSnippet, this.manager);
            this.requiresMigration = migration.hasMigrations();
            return theSnippet;
        } catch (final IOException e) {
            // The error is logged and the node gets no snippet; children already added before the
            // failure stay.
            LOGGER.error("", e);
            return null;
        }
    }

	@Override
    public String toString() {
        // A leaf with a snippet shows the snippet name; "align.cpw" with no matching snippet shows
        // "align.cpw".
        return this.isLeaf() && this.snippet != null ? this.snippet.getName() : this.nodePath.getFileName().toString();
    }

	@Override
	public String getName() {
		return this.toString();
	}

	public boolean isMigrationRequired() {
		return this.requiresMigration;
	}

	public void setMigrationRequired(final boolean requiresMigration) {
		this.requiresMigration = requiresMigration;
	}

	@Override
	public TreeNode getChildAt(final int childIndex) {
		return this.children.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return this.children.size();
	}

	@Override
	public TreeNode getParent() {
		return this.parent;
	}

	@Override
	public int getIndex(final TreeNode node) {
		return this.children.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
        // A path that no longer exists is not a directory, so it reports as a leaf.
        return !Files.isDirectory(nodePath);
	}

	@Override
	public Enumeration<SnippetTreeNode> children() {
        // Enumerates a copy, so changes to children during enumeration don't affect it.
        return new Vector<>(this.children).elements();
	}

	@Override
	public void insert(final MutableTreeNode child, final int index) {
		this.children.add(index, (SnippetTreeNode) child);
	}

	@Override
	public void remove(final int index) {
		this.children.remove(index);
	}

	@Override
	public void remove(final MutableTreeNode node) {
		this.children.remove(node);
	}

	/**
	 * DefaultTreeModel.valueForPathChanged calls this after an edit; it does nothing, so names
	 * change only through the tree editor's listener.
	 */
	@Override
	public void setUserObject(final Object object) {
	}

	@Override
	public void removeFromParent() {
		this.parent.remove(this);
	}

	@Override
    public void setParent(final MutableTreeNode newParent) {
        this.parent = newParent;
        // Appends this node at the end of the new parent's children.
        this.parent.insert(this, newParent.getChildCount());
    }

    public Workflow getSnippet() {
        return this.snippet;
    }

    public Path getNodePath() {
        return this.nodePath;
    }

    public void setNodePath(final Path path) {
        // Only the path changes; the snippet and child nodes stay as built.
        this.nodePath = path;
    }
}
