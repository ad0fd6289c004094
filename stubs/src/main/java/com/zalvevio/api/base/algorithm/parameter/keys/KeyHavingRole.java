// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter.keys;

/** A key whose values play a role in a workflow. */
public interface KeyHavingRole {
    String getRole();
}
