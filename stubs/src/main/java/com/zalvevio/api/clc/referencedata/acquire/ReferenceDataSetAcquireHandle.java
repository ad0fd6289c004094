// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata.acquire;

/** A running acquisition, polled for progress. */
public class ReferenceDataSetAcquireHandle {
    private volatile double progress;
    private volatile String description;

    public ReferenceDataSetAcquireHandle(double progress, String description) {
        this.progress = progress;
        this.description = description;
    }

    public void setProgress(double progress, String description) {
        this.progress = progress;
        this.description = description;
    }

    public ReferenceDataAcquireProgress getProgress() throws ReferenceDataAcquireException {
        return new ReferenceDataAcquireProgress(progress, description);
    }
}
