// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.parametertweak;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessor;

public interface ParameterUserTweaksContext {
    /** Null for an unknown element. */
    AlgoParameters getAlgoParametersForElementByUniqueId(String elementUniqueId);

    ApplicationContext getApplicationContext();

    ReferenceDataAccessor getReferenceDataAccessor();
}
