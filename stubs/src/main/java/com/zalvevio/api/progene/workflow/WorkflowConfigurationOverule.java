// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;

/** Tells whether a key's value is decided elsewhere (so its own checks do not count). */
public interface WorkflowConfigurationOverule {
    boolean isOverruled(Key<?> key);
}
