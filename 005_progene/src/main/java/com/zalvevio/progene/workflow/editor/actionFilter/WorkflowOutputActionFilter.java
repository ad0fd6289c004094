/*
 * Keeps every plugin except those WorkflowBaseTool.isOutputAction recognises, so output actions
 * drop out of the list while this filter is applied.
 */
package com.zalvevio.progene.workflow.editor.actionFilter;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;

class WorkflowOutputActionFilter implements WorkflowActionFilter {

    /**
     * Hide output actions
     */
    @Override
    public boolean filter(WorkflowActionFilterSubject filterSubject) {
        ClcPlugin plugin = filterSubject.getPlugin();
        return !WorkflowBaseTool.isOutputAction(plugin);
    }
}
