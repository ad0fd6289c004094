package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.workflow.WorkflowHandler;

/**
 * A port of an element in an editable workflow: an input or output channel, or a parameter that
 * can be connected.
 */
public interface EditableWorkflowHandler extends WorkflowHandler, Named {

    @Override
    String getName();
}
