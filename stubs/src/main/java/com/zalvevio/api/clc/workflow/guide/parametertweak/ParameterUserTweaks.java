// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.parametertweak;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.workflow.WorkflowElement;

import java.util.Collections;
import java.util.List;

/** The few parameters of a guide workflow the user may change; shown as extra wizard steps. */
public abstract class ParameterUserTweaks {
    /** No tweaks. */
    public static final ParameterUserTweaks NONE = new ParameterUserTweaks() {
        @Override
        public List<? extends Key<?>> getKeys() {
            return Collections.emptyList();
        }

        @Override
        public KeyChecker createKeyChecker() {
            return new KeyChecker(null);
        }

        @Override
        public void apply(WorkflowElement element, AlgoParameters parameters) {
        }
    };

    public abstract List<? extends Key<?>> getKeys();

    public abstract KeyChecker createKeyChecker();

    /** Writes the tweaked values into the parameters of the element (the tweaks know which keys are theirs). */
    public abstract void apply(WorkflowElement element, AlgoParameters parameters);
}
