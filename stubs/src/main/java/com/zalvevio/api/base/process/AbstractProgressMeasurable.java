// Stand-in for the absent workbench host.
package com.zalvevio.api.base.process;

/** A calculation that reports progress through an activity. */
public abstract class AbstractProgressMeasurable implements ProgressMeasurable {
    private Activity activity = new ProgressMeasurer();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity == null ? NullActivity.INSTANCE : activity;
    }

    public void setProgressMeasurer(Activity progressMeasurer) {
        setActivity(progressMeasurer);
    }

    protected void setProgress(double progress) {
        activity.setProgress(progress);
    }

    protected void checkStop() throws InterruptedException {
        activity.checkStop();
    }

    protected boolean shouldStop() {
        return activity.shouldStop();
    }

    /** An activity for the next part of the work, which makes up the given fraction of it. */
    protected Activity getChildMeasurer(double fraction) {
        return activity.getChildActivity(fraction);
    }

    /** An activity for the part of the work from the start to the end fraction of it. */
    protected Activity getChildMeasurer(double startFraction, double endFraction) {
        if (activity instanceof ProgressMeasurer) {
            return ((ProgressMeasurer) activity).childAt(startFraction, endFraction - startFraction);
        }
        return activity.getChildActivity(endFraction - startFraction);
    }
}
