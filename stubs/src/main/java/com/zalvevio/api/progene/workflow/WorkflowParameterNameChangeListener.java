// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;

/** Told when the user renames a parameter of a workflow element. */
public interface WorkflowParameterNameChangeListener {
    void nameChanged(Key<?> key, String name);
}
