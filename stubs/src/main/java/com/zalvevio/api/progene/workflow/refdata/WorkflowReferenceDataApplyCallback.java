// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.refdata;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.workflow.WorkflowElement;

import java.util.Collection;

/** Gives the parameters a reference data set is applied to, and hears how each parameter was set. */
public interface WorkflowReferenceDataApplyCallback {
    AlgoParameters getAlgoParametersForElement(WorkflowElement element);

    void onMultipleOptions(MultipleOptionsEvent event);

    Collection<ClcUrlBean> selectAmongMultipleOptions(SelectAmongMultipleOptionsInput input);

    void onSingleOption(SingleOptionEvent event);

    void onSetViaReferenceDataSelection(SetViaReferenceDataSelectionEvent event);
}
