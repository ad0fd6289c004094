package com.zalvevio.progene;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * For test classes that drive the program's own dialogs on a display (the build runs under xvfb-run).
 * Such a class calls {@link #use()} in its static initializer, before anything touches AWT; each test
 * class runs in its own JVM, so the other classes stay headless.
 */
public final class OnDisplay {

    private OnDisplay() {
    }

    public static void use() {
        System.setProperty("java.awt.headless", "false");
    }

    /** Runs the call on the event thread and waits for it; a dialog that it opens modally must be started with {@link #later}. */
    public static <T> T edt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            });
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Starts the call on the event thread without waiting (it may block in a modal dialog). */
    public static void later(Runnable call) {
        SwingUtilities.invokeLater(call);
    }

    /** The showing window of this type that the test matches, waited for up to ten seconds. */
    public static <T extends Window> T await(Class<T> type, Predicate<T> match) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            T found = edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing() && match.test(type.cast(w))) {
                        return type.cast(w);
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits up to ten seconds until the condition, checked on the event thread, holds (e.g. a dialog has closed). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!edt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** Runs the call in a thread of its own, answering each message it shows with OK as the user would; returns the messages in the order shown. */
    public static List<String> answeringMessages(Callable<?> call) throws Exception {
        FutureTask<?> task = new FutureTask<>(call);
        new Thread(task).start();
        List<String> messages = new ArrayList<>();
        while (!task.isDone()) {
            Thread.sleep(50);
            edt(() -> {
                for (Window w : Window.getWindows()) {
                    JOptionPane message = w.isShowing() ? find(w, JOptionPane.class, o -> true) : null;
                    if (message != null) {
                        messages.add(String.valueOf(message.getMessage()));
                        find(w, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
                    }
                }
                return null;
            });
        }
        task.get();
        return messages;
    }

    /** The first component of this type inside c (c included) that the test matches, or null. */
    public static <T extends Component> T find(Component c, Class<T> type, Predicate<T> match) {
        if (type.isInstance(c) && match.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button with this text inside c, on the event thread, without waiting for what it opens. */
    public static void click(Component c, String text) {
        AbstractButton button = find(c, AbstractButton.class, b -> text.equals(b.getText()));
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        later(button::doClick);
    }
}
