// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;

/** Shows all parameters of a workflow about to run. */
public interface WorkflowParameterDialog {
    void create(String title, AlgoInputSelection inputSelection);

    boolean hasParametersToShow();
}
