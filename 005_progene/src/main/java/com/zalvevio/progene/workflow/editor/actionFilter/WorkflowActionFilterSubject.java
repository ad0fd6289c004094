package com.zalvevio.progene.workflow.editor.actionFilter;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;

import java.util.Collections;
import java.util.List;

/**
 * Pairs a plugin with the path of action groups above it. Instances are built only through the
 * static factory methods.
 */
public class WorkflowActionFilterSubject {
    private final List<WorkflowActionGroup> ancestors;
    private final ClcPlugin plugin;

    private WorkflowActionFilterSubject(List<WorkflowActionGroup> ancestors, ClcPlugin plugin) {
        this.ancestors = ancestors;
        this.plugin = plugin;
    }

    /**
     * A list containing the ancestors of the action i.e. action groups.<br>
     * Top top-level action group is the first element of list and the direct parent the last.<br>
     * @return The ancestor list for delivering a context in which the action might be shown.
     */
    public List<WorkflowActionGroup> getAncestors() {
        return ancestors;
    }

    /**
     * Get the plugin of the filter subject.
     */
    public ClcPlugin getPlugin() {
        return plugin;
    }

    @Override
    public String toString() {
        return plugin.toString();
    }

    /**
     * Use when there are no ancestors.
     */
    public static WorkflowActionFilterSubject topLevel(ClcPlugin plugin) {
        // The empty list gives ancestor-matching filters nothing to match.
        return new WorkflowActionFilterSubject(Collections.<WorkflowActionGroup>emptyList(), plugin);
    }

    /**
     * Use when there are ancestors.
     */
    public static WorkflowActionFilterSubject havingAncestors(List<WorkflowActionGroup> ancestors, ClcPlugin plugin) {
        return new WorkflowActionFilterSubject(ancestors, plugin);
    }

    /**
     * Use when no ancestors are available in the given context.
     */
    public static WorkflowActionFilterSubject ancestorNotNeeded(ClcPlugin plugin) {
        // getAncestors throws on these subjects. Use them only with filters that never ask for
        // ancestors, and note that the search filter asks once a search text is set.
        return new WorkflowActionFilterSubjectWithoutAncestors(plugin);
    }

    private static class WorkflowActionFilterSubjectWithoutAncestors extends WorkflowActionFilterSubject {
        WorkflowActionFilterSubjectWithoutAncestors(ClcPlugin plugin) {
            super(null, plugin);
        }

        @Override
        public List<WorkflowActionGroup> getAncestors() {
            throw new UnsupportedOperationException("Ancestors are not available in this context");
        }
    }
}
