// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.parametertweak.algo;

import com.zalvevio.api.base.session.ApplicationContext;

public interface AlgoParameterUserTweaksContext {
    ApplicationContext getApplicationContext();
}
