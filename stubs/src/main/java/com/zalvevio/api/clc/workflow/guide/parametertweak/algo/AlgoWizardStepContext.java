// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.parametertweak.algo;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessor;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public interface AlgoWizardStepContext {
    boolean isInBatchMode();

    ApplicationContext getApplicationContext();

    WorkbenchManager getManager();

    ReferenceDataAccessor getReferenceDataAccessor();
}
