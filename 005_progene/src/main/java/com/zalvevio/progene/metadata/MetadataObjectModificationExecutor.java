/*
 * Runs a metadata modification action; interruption propagates to the caller.
 */
package com.zalvevio.progene.metadata;

public interface MetadataObjectModificationExecutor {
    void execute(Runnable action) throws InterruptedException;
}
