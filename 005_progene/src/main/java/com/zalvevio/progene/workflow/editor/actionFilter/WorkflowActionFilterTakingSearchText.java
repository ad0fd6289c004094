package com.zalvevio.progene.workflow.editor.actionFilter;

/**
 * Filter which needs to know the searched String
 *
 */
public interface WorkflowActionFilterTakingSearchText extends WorkflowActionFilter {

    /**
     * set the text used for filtering
     * @param text String to use for filtering
     */
    void setSearchText(String text);
}
