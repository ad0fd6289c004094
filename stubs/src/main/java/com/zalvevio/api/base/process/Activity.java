// Stand-in for the absent workbench host.
package com.zalvevio.api.base.process;

/** Progress and stop requests of a running task. */
public interface Activity {
    /** Progress from 0 to 1. */
    void setProgress(double progress);

    void setProgress(int current, int max);

    double getProgress();

    void setCurrentActivity(String activity);

    String getCurrentActivity();

    /** Asks the task to stop. */
    void stopProcess();

    boolean shouldStop();

    /** Throws InterruptedException once the task has been asked to stop. */
    void checkStop() throws InterruptedException;

    /** An activity for a sub task that makes up the given fraction of this one, from the current progress on. */
    Activity getChildActivity(double fraction);
}
