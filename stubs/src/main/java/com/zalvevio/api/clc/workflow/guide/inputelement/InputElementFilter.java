// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.inputelement;

import com.zalvevio.api.base.workflow.WorkflowElement;

/** Chooses the workflow input elements the guide asks the user for. */
public interface InputElementFilter {
    InputElementFilter ALL = element -> true;

    boolean isIncludeInputElement(WorkflowElement inputElement);
}
