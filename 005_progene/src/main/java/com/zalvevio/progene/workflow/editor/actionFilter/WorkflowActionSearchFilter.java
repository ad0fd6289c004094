/*
 * Keeps actions that match the search text set through setSearchText; a blank text disables
 * matching, so everything except generic workflow actions passes. A match on any ancestor group's
 * name keeps the action. Failing that, a ClcAction is matched by ToolBoxActionFilter and any other
 * plugin by a case-insensitive substring test on its name.
 */
package com.zalvevio.progene.workflow.editor.actionFilter;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;
import com.zalvevio.framework.action.tree.ToolBoxActionFilter;
import com.zalvevio.progene.workflow.execution.GenericWorkflowAction;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Filter a workflow action on search text
 *
 */
final class WorkflowActionSearchFilter implements WorkflowActionFilter, WorkflowActionFilterTakingSearchText {
    private ToolBoxActionFilter actionFilter;
    private String searchText;

    @Override
    public boolean filter(WorkflowActionFilterSubject filterSubject) {
        ClcPlugin plugin = filterSubject.getPlugin();
        if(plugin instanceof GenericWorkflowAction){
            // Generic workflow actions are hidden even when there is no search text.
            return false;
        }else if(actionFilter == null){
            return true;
            }
        // Subjects built with ancestorNotNeeded throw UnsupportedOperationException here once a
        // search text is set.
        final List<WorkflowActionGroup> ancestors = filterSubject.getAncestors();
        //check group names
        for(WorkflowActionGroup ancestor: ancestors){
            String name = ancestor.getName();
            if(actionFilter.satisfiesByName(name)){
                return true;
            }
        }

        if(plugin instanceof ClcAction){
            ClcAction cast = (ClcAction) plugin;
            return actionFilter.satisfies(cast);
        }
        String name = plugin.getName();
        // For example, a search for "TRIM" matches a plugin named "Quality trim", because both
        // sides are lower-cased.
        return name.toLowerCase().contains(searchText.toLowerCase());
    }

    @Override
    public void setSearchText(String text) {
        // Null, empty and whitespace-only text all clear both fields; they are always set
        // together, so searchText is non-null whenever actionFilter is.
        if(StringUtils.isNotBlank(text)){
            this.actionFilter = new ToolBoxActionFilter(text,false);
            this.searchText = text;
        }else{
            this.actionFilter = null;
            this.searchText = null;
        }

    }
}
