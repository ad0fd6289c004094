// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.batchset;

// Building a batch set was cancelled.
public class BatchSetCancelledException extends Exception {
    private static final long serialVersionUID = 1L;

    public BatchSetCancelledException() {
        super("Batch set cancelled");
    }
}
