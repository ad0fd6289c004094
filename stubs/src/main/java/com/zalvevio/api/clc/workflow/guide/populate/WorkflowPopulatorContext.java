// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.populate;

import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessor;

public interface WorkflowPopulatorContext {
    ReferenceDataAccessor getReferenceDataAccessor();
}
