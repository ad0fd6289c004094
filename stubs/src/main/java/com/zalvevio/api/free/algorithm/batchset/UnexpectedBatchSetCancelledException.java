// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.batchset;

// A cancellation where none was expected.
public class UnexpectedBatchSetCancelledException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnexpectedBatchSetCancelledException(BatchSetCancelledException cause) {
        super(cause);
    }
}
