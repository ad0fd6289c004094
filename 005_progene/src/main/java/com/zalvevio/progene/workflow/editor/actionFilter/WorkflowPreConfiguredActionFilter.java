/*
 * Hides only the configured input template plugin; the test compares references, so only that
 * exact shared instance is removed and every other plugin passes.
 */
package com.zalvevio.progene.workflow.editor.actionFilter;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;

class WorkflowPreConfiguredActionFilter implements WorkflowActionFilter {
    /**
     * Hide input templates
     */
    @Override
    public boolean filter(WorkflowActionFilterSubject filterSubject){
        ClcPlugin plugin = filterSubject.getPlugin();
        return plugin!=WorkflowBaseTool.CONFIGURED_INPUT_TEMPLATE_PLUGIN;
    }
}
