// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata.acquire;

public class ReferenceDataAcquireProgress {
    private final double progress;
    private final String description;

    public ReferenceDataAcquireProgress(double progress, String description) {
        this.progress = progress;
        this.description = description;
    }

    public double getProgress() {
        return progress;
    }

    public String getDescription() {
        return description;
    }
}
