// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.refdata;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;

/** Applies a reference data set to a workflow's parameters; implemented by the plug-in. */
public interface WorkflowReferenceDataFacade {
    void apply(Workflow workflow, ReferenceDataSet referenceDataSet, ReferenceDataLocation refDataLocation,
               WorkflowReferenceDataApplyCallback applyCallback);
}
