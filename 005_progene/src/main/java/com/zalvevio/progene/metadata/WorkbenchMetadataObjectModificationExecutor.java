/*
 * Metadata modification executor that hands each runnable to Edt.executeAndWait; one shared
 * instance is exposed as WORKBENCH for callers that need no other executor.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.Edt;

/**
 * {@link MetadataObjectModificationExecutor} that modifies metadata objects on the EDT.
 */
public class WorkbenchMetadataObjectModificationExecutor implements MetadataObjectModificationExecutor {
    public static final MetadataObjectModificationExecutor WORKBENCH = new WorkbenchMetadataObjectModificationExecutor();

    @Override
    public void execute(Runnable runnable) throws InterruptedException {
        // An InterruptedException from the wait is rethrown unchanged, so callers see the
        // interruption exactly as execute declares it.
        try {
            Edt.executeAndWait(runnable);
        } catch (InterruptedException e) {
            throw e;
        }
    }

}
