/*
 * Gives a ReferenceDataAccessorProvider what it can build from: the guide's reference data set and
 * the guide's state.
 */
package com.zalvevio.progene.workflow.guide.refdata;

import com.zalvevio.api.clc.workflow.guide.refdata.WorkflowGuideReferenceDataSet;
import com.zalvevio.progene.workflow.guide.WorkflowGuideState;

public interface ReferenceDataAccessorProviderInput {
    WorkflowGuideReferenceDataSet getReferenceDataSet();

    WorkflowGuideState getGuideState();
}
