// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter.keys;

import com.zalvevio.api.base.algorithm.CollectingParameterValidationHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.ApplicationContext;

import java.util.Collection;

/** Checks the values of keys; interpreters may add checks across keys. */
public class KeyChecker {
    private final ApplicationContext context;

    public KeyChecker(ApplicationContext context) {
        this.context = context;
    }

    public ApplicationContext getContext() {
        return context;
    }

    /** True when the key takes part with the given input (all keys do unless an interpreter says otherwise). */
    public boolean isEnabled(Key<?> key, AlgoInputSelection input, Activity activity) throws InterruptedException {
        return true;
    }

    public void validate(Collection<Key<?>> keys, AlgoInputSelection input, CollectingParameterValidationHandler handler,
                         Activity activity) throws InterruptedException {
        if (keys == null) {
            return;
        }
        for (Key<?> key : keys) {
            if (activity != null) {
                activity.checkStop();
            }
            key.validateCurrent(handler, context);
        }
    }
}
