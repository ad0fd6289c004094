// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.populate.algo;

import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessor;

public interface AlgoPopulatorContext {
    ReferenceDataAccessor getReferenceDataAccessor();
}
