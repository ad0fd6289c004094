// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.populate.algo;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;

/** Sets parameters of a guide tool before it runs. */
public abstract class AlgoPopulator {
    /** Changes nothing. */
    public static final AlgoPopulator NONE = new AlgoPopulator() {
        @Override
        public void modifyParameters(AlgoParameters parameters, AlgoPopulatorContext context) {
        }
    };

    public abstract void modifyParameters(AlgoParameters parameters, AlgoPopulatorContext context);
}
