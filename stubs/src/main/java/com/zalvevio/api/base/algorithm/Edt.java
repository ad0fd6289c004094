// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/** Runs code on the Swing event thread. */
public final class Edt {
    private Edt() {
    }

    /** Runs later on the event thread (now, when already on it). */
    public static void execute(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /** Runs on the event thread and waits for it. */
    public static void executeAndWait(Runnable r) throws InterruptedException {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        }
    }

    /** Computes on the event thread and waits for the result. */
    public static <T> T executeAndWait(final Callable<T> c) throws InterruptedException {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Exception> failure = new AtomicReference<>();
        executeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw rethrow(failure.get());
        }
        return result.get();
    }

    /** Throws an IllegalStateException when not on the event thread. */
    public static void assertOn() {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Not on the event thread");
        }
    }

    /** Throws an IllegalStateException when on the event thread. */
    public static void assertOff() {
        if (SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("On the event thread");
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new IllegalStateException(t);
    }
}
