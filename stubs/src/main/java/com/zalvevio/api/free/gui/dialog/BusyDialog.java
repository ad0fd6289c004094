// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.dialog;

import com.zalvevio.api.base.process.Activity;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a task while a modal "busy" dialog shows. Every method returns once the task has finished.
 * Off the event thread or without a display the task simply runs on the calling thread.
 */
public final class BusyDialog {
    private BusyDialog() {
    }

    public static void showBusyMessage(String message, Component owner, boolean modal, Runnable runnable,
            boolean showImmediately) {
        run(message, owner, null, null, false, runnable);
    }

    public static void showBusyMessageIfNecessary(String message, Component owner, Runnable runnable) {
        run(message, owner, null, null, false, runnable);
    }

    public static void showBusyMessageWithProgress(String message, Component owner, Activity activity,
            Runnable runnable) {
        run(message, owner, activity, null, false, runnable);
    }

    public static void showBusyMessageWithLabelAndCancelOption(String message, Component owner, TextObservable label,
            Activity activity, boolean cancellable, Runnable runnable) {
        run(message, owner, activity, label, cancellable, runnable);
    }

    /** The shared runner of the busy stand-ins (also used by BusyWindow and BusyRunner). */
    @SuppressWarnings("deprecation")
    public static void run(String message, Component owner, Activity activity, TextObservable label,
            boolean cancellable, Runnable runnable) {
        if (GraphicsEnvironment.isHeadless() || !SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        Window window = owner == null ? null
                : owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
        JDialog dialog = new JDialog(window, message, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JLabel text = new JLabel(message);
        panel.add(text, BorderLayout.NORTH);
        JProgressBar bar = new JProgressBar(0, 1000);
        bar.setIndeterminate(activity == null);
        panel.add(bar, BorderLayout.CENTER);
        if (cancellable && activity != null) {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> activity.stopProcess());
            panel.add(cancel, BorderLayout.SOUTH);
        }
        if (label != null) {
            label.addObserver((o, arg) -> SwingUtilities.invokeLater(() -> text.setText(label.getText())));
        }
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(window);
        Timer timer = new Timer(200, e -> {
            if (activity != null) {
                bar.setValue((int) (activity.getProgress() * 1000));
            }
        });
        AtomicReference<RuntimeException> failure = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                runnable.run();
            } catch (RuntimeException | Error e) {
                failure.set(e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e));
            } finally {
                SwingUtilities.invokeLater(dialog::dispose);
            }
        }, "busy-" + message);
        worker.setDaemon(true);
        timer.start();
        worker.start();
        dialog.setVisible(true);
        timer.stop();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure.get() != null) {
            throw failure.get();
        }
    }
}
