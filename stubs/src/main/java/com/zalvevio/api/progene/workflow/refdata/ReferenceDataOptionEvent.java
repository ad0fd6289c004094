// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.refdata;

import com.zalvevio.api.base.workflow.WorkflowElement;

/** Something about one parameter of one element while a reference data set is applied. */
public interface ReferenceDataOptionEvent {
    WorkflowElement getElement();

    String getParameterName();
}
