// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.batchset;

// Asked now and then while a batch set is built; throws to cancel.
public interface BatchSetCallback {
    void checkStop() throws BatchSetCancelledException;
}
