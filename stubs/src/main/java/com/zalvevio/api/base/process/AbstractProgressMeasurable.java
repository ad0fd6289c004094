// Stand-in for the absent workbench host.
package com.zalvevio.api.base.process;

/** A calculation that reports progress through an activity. */
public abstract class AbstractProgressMeasurable implements ProgressMeasurable {
    protected Activity progressMeasurer = new ProgressMeasurer();

    public Activity getActivity() {
        return progressMeasurer;
    }

    public void setActivity(Activity activity) {
        this.progressMeasurer = activity == null ? NullActivity.INSTANCE : activity;
    }

    public void setProgressMeasurer(Activity progressMeasurer) {
        setActivity(progressMeasurer);
    }

    protected void setProgress(double progress) {
        progressMeasurer.setProgress(progress);
    }

    protected void checkStop() throws InterruptedException {
        progressMeasurer.checkStop();
    }

    protected boolean shouldStop() {
        return progressMeasurer.shouldStop();
    }

    /** An activity for the next part of the work, which makes up the given fraction of it. */
    protected Activity getChildMeasurer(double fraction) {
        return progressMeasurer.getChildActivity(fraction);
    }

    /** An activity for the part of the work from the start to the end fraction of it. */
    protected Activity getChildMeasurer(double startFraction, double endFraction) {
        if (progressMeasurer instanceof ProgressMeasurer) {
            return ((ProgressMeasurer) progressMeasurer).childAt(startFraction, endFraction - startFraction);
        }
        return progressMeasurer.getChildActivity(endFraction - startFraction);
    }
}
