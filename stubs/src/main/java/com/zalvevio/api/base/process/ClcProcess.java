// Stand-in for the absent workbench host.
package com.zalvevio.api.base.process;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.gui.icon.ClcIcon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A task run in its own thread, with a state that listeners follow. */
public abstract class ClcProcess implements Runnable {
    public enum TerminationReason {
        FINISHED_NORMALLY, CANCELLED, ERROR_OCCURRED
    }

    private final ApplicationContext applicationContext;
    private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
    private volatile ClcIcon icon;
    private volatile boolean started;
    private volatile boolean done;
    private volatile TerminationReason terminationReason;
    private volatile String terminationMessage;

    protected ClcProcess(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /** Runs run() in a new thread; the process is done when run() returns. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Thread t = new Thread(() -> {
            try {
                run();
            } catch (RuntimeException e) {
                if (terminationReason == null) {
                    setTerminationReason(TerminationReason.ERROR_OCCURRED, e.getMessage());
                }
                throw e;
            } finally {
                if (terminationReason == null) {
                    setTerminationReason(TerminationReason.FINISHED_NORMALLY);
                }
                done = true;
                fireStateChanged();
            }
        }, getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
        fireStateChanged();
    }

    // The work of the process; subclasses do theirs (calling super first is allowed).
    @Override
    public void run() {
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isDone() {
        return done;
    }

    /** Stops the process; subclasses stop their work and call super. */
    public void doStop() {
        if (terminationReason == null) {
            terminationReason = TerminationReason.CANCELLED;
        }
        fireStateChanged();
    }

    public void cleanup() {
    }

    protected void setTerminationReason(TerminationReason reason) {
        setTerminationReason(reason, null);
    }

    protected void setTerminationReason(TerminationReason reason, String message) {
        this.terminationReason = reason;
        this.terminationMessage = message;
    }

    public TerminationReason getTerminatedReason() {
        return terminationReason;
    }

    public String getTerminationMessage() {
        return terminationMessage;
    }

    public void setIcon(ClcIcon icon) {
        this.icon = icon;
    }

    public ClcIcon getIcon() {
        return icon;
    }

    /** Progress in percent. */
    public abstract int getProgress();

    public abstract String getDescription();

    public String getDescToolTip() {
        return getDescription();
    }

    public String getStatusDescription() {
        return getDescription();
    }

    public boolean isStoppable() {
        return true;
    }

    public boolean isSuspendable() {
        return false;
    }

    public void addProcessListener(ProcessListener l) {
        listeners.add(l);
    }

    public void removeProcessListener(ProcessListener l) {
        listeners.remove(l);
    }

    protected void fireStateChanged() {
        for (ProcessListener l : listeners) {
            l.currentProcessStateChanged(this);
        }
    }
}
