// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.busy;

import java.awt.Component;

/** What BusyRunner runs and how it shows it; built with begin()...finish(). */
public final class BusyRunnerInput {
    private String message = "";
    private BusyRunnable runnable;
    private Component owner;
    private boolean progressable;
    private boolean cancellable;

    private BusyRunnerInput() {
    }

    public static Builder begin() {
        return new Builder();
    }

    public String getMessage() {
        return message;
    }

    public BusyRunnable getRunnable() {
        return runnable;
    }

    public Component getOwner() {
        return owner;
    }

    public boolean isProgressable() {
        return progressable;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public static final class Builder {
        private final BusyRunnerInput input = new BusyRunnerInput();

        public Builder message(String message) {
            input.message = message;
            return this;
        }

        public Builder runnable(BusyRunnable runnable) {
            input.runnable = runnable;
            return this;
        }

        public Builder runnable(Runnable runnable) {
            input.runnable = activity -> runnable.run();
            return this;
        }

        public Builder owner(Component owner) {
            input.owner = owner;
            return this;
        }

        public Builder progressable() {
            input.progressable = true;
            return this;
        }

        public Builder cancellable() {
            input.cancellable = true;
            return this;
        }

        public BusyRunnerInput finish() {
            return input;
        }
    }
}
