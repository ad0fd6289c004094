// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.busy;

import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.free.gui.dialog.BusyDialog;

/** Runs a BusyRunnerInput under a busy dialog and returns once it has finished. */
public final class BusyRunner {
    private BusyRunner() {
    }

    public static BusyRunnerOutcome run(BusyRunnerInput input) {
        ProgressMeasurer activity = new ProgressMeasurer();
        boolean[] cancelled = {false};
        BusyDialog.run(input.getMessage(), input.getOwner(), activity, null,
                input.isCancellable(), () -> {
                    try {
                        input.getRunnable().run(activity);
                    } catch (InterruptedException e) {
                        cancelled[0] = true;
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
        return cancelled[0] || activity.shouldStop() ? BusyRunnerOutcome.CANCELLED : BusyRunnerOutcome.COMPLETED;
    }
}
