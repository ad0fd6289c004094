// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.dialogaddon;

import com.zalvevio.api.clc.workflow.guide.WorkflowGuideAlgo;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideExecutable;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;

/** A guide dialog action that is enabled unless it explains why not. */
public abstract class AbstractWorkflowGuideDialogAction extends DefaultClcAction implements WorkflowGuideDialogAction {
    private static final long serialVersionUID = 1L;
    private final WorkflowGuideDialogActionInput input;

    protected AbstractWorkflowGuideDialogAction(WorkflowGuideDialogActionInput input) {
        this.input = input;
    }

    protected WorkflowGuideDialogActionInput getInput() {
        return input;
    }

    /** Null when the action is enabled. */
    protected abstract String getExplanationIfDisabled();

    protected abstract String getTooltipIfEnabled();

    @Override
    public void refresh() {
        String explanation = getExplanationIfDisabled();
        setEnabled(explanation == null);
        putValue(SHORT_DESCRIPTION, explanation == null ? getTooltipIfEnabled() : explanation);
    }

    protected boolean isExecutableAlgo() {
        WorkflowGuideExecutable executable = input.getSelectedExecutable();
        return executable instanceof WorkflowGuideAlgo;
    }

    protected boolean isExecutableWorkflow() {
        WorkflowGuideExecutable executable = input.getSelectedExecutable();
        return executable instanceof WorkflowGuideWorkflow;
    }
}
