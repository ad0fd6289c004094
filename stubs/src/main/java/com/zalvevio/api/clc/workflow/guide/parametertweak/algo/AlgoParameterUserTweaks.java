// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.parametertweak.algo;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;

import java.util.Collections;
import java.util.List;

/** The few parameters of a guide tool the user may change; shown as extra wizard steps. */
public abstract class AlgoParameterUserTweaks {
    /** No tweaks. */
    public static final AlgoParameterUserTweaks NONE = new AlgoParameterUserTweaks() {
        @Override
        public List<? extends Key<?>> getKeys() {
            return Collections.emptyList();
        }

        @Override
        public KeyChecker createKeyChecker() {
            return new KeyChecker(null);
        }

        @Override
        public void apply() {
        }
    };

    public abstract List<? extends Key<?>> getKeys();

    public abstract KeyChecker createKeyChecker();

    /** Writes the tweaked values into the tool's parameters. */
    public abstract void apply();
}
