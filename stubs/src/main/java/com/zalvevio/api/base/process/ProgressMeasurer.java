// Stand-in for the absent workbench host.
package com.zalvevio.api.base.process;

/** A plain activity: keeps progress, the current step's text and the stop request. */
public class ProgressMeasurer implements Activity {
    private final ProgressMeasurer parent;
    private final double parentStart;
    private final double parentFraction;
    private volatile double progress;
    private volatile String currentActivity;
    private volatile boolean stopped;

    public ProgressMeasurer() {
        this(null, 0, 1);
    }

    private ProgressMeasurer(ProgressMeasurer parent, double parentStart, double parentFraction) {
        this.parent = parent;
        this.parentStart = parentStart;
        this.parentFraction = parentFraction;
    }

    @Override
    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        if (parent != null) {
            parent.setProgress(parentStart + this.progress * parentFraction);
        }
    }

    @Override
    public void setProgress(int current, int max) {
        setProgress(max <= 0 ? 1.0 : (double) current / max);
    }

    @Override
    public double getProgress() {
        return progress;
    }

    @Override
    public void setCurrentActivity(String activity) {
        this.currentActivity = activity;
        if (parent != null) {
            parent.setCurrentActivity(activity);
        }
    }

    @Override
    public String getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void stopProcess() {
        stopped = true;
    }

    @Override
    public boolean shouldStop() {
        return stopped || (parent != null && parent.shouldStop());
    }

    @Override
    public void checkStop() throws InterruptedException {
        if (shouldStop()) {
            throw new InterruptedException("Stopped");
        }
    }

    @Override
    public Activity getChildActivity(double fraction) {
        return new ProgressMeasurer(this, progress, fraction);
    }

    /** A child activity covering the given fraction of this one from the given start. */
    ProgressMeasurer childAt(double start, double fraction) {
        return new ProgressMeasurer(this, start, fraction);
    }
}
