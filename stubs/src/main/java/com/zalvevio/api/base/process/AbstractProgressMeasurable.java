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

    public void setProgressMeasurer(ProgressMeasurer progressMeasurer) {
        setActivity(progressMeasurer);
    }

    protected void setProgress(double progress) {
        activity.setProgress(progress);
    }

    protected void checkStop() throws InterruptedException {
        activity.checkStop();
    }
}
