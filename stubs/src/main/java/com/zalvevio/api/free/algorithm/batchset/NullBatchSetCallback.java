// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.batchset;

// Never cancels.
public final class NullBatchSetCallback implements BatchSetCallback {
    public static final NullBatchSetCallback NULL_INSTANCE = new NullBatchSetCallback();

    private NullBatchSetCallback() {
    }

    @Override
    public void checkStop() {
    }
}
