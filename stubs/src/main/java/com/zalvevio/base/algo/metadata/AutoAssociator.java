// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.metadata;

public abstract class AutoAssociator {
    public interface AutoAssociatorCallback {
    }
}
