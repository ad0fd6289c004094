// Stand-in for the absent workbench host.
package com.zalvevio.api.base.process;

/** An activity that ignores progress and is never stopped. */
public final class NullActivity implements Activity {
    public static final NullActivity INSTANCE = new NullActivity();

    private NullActivity() {
    }

    @Override
    public void setProgress(double progress) {
    }

    @Override
    public void setProgress(int current, int max) {
    }

    @Override
    public double getProgress() {
        return 0;
    }

    @Override
    public void setCurrentActivity(String activity) {
    }

    @Override
    public String getCurrentActivity() {
        return null;
    }

    @Override
    public void stopProcess() {
    }

    @Override
    public boolean shouldStop() {
        return false;
    }

    @Override
    public void checkStop() {
    }

    @Override
    public Activity getChildActivity(double fraction) {
        return this;
    }
}
