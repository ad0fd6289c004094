package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.editors.newsequence.actions.feature.EditFeatureDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** For tests that open the program's annotation dialogs on the display. */
public final class FeatureDialogs {
    private FeatureDialogs() {
    }

    /** Runs the action on the event thread; the future ends when the action (and the modal dialogs it opened) returned. */
    public static CompletableFuture<Void> start(Action action) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        OnDisplay.later(() -> {
            try {
                action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, ""));
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        return done;
    }

    /** Closes the dialogs a failed test left open, so that the next test's dialogs are not kept waiting. */
    public static void closeDialogs() throws Exception {
        OnDisplay.edt(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof java.awt.Dialog && w.isShowing()) {
                    w.dispose();
                }
            }
            return null;
        });
    }

    public static void finished(CompletableFuture<Void> run) throws Exception {
        run.get(10, TimeUnit.SECONDS);
    }

    /** The edit dialog with this title, once the type it queued for the form has been applied. */
    public static EditFeatureDialog await(String title) throws Exception {
        EditFeatureDialog d = OnDisplay.await(EditFeatureDialog.class, x -> title.equals(x.getTitle()));
        for (int i = 0; i < 3; i++) {
            OnDisplay.edt(() -> null);
        }
        return d;
    }

    /** The component of this type that follows the label or button with this text in the same panel. */
    public static <T extends Component> T after(Container c, String text, Class<T> type) {
        Component marker = OnDisplay.find(c, Component.class, x -> x instanceof JLabel && text.equals(((JLabel) x).getText())
                || x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()));
        List<Component> row = Arrays.asList(marker.getParent().getComponents());
        for (Component x : row.subList(row.indexOf(marker) + 1, row.size())) {
            if (type.isInstance(x)) {
                return type.cast(x);
            }
        }
        throw new AssertionError("nothing after " + text);
    }

    @SuppressWarnings("unchecked")
    public static JComboBox<String> typeBox(Container d) {
        return after(d, "Type", JComboBox.class);
    }

    /** Name, type and the simple region (1-based from and to, strand "Plus" or "Minus"), filled on the event thread. */
    public static void fill(EditFeatureDialog d, String name, String type, String from, String to, String strand) throws Exception {
        OnDisplay.edt(() -> {
            after(d, "Name", JTextField.class).setText(name);
            typeBox(d).setSelectedItem(type);
            after(d, "From ", JTextField.class).setText(from);
            after(d, " to ", JTextField.class).setText(to);
            after(d, " to ", JComboBox.class).setSelectedItem(strand);
            return null;
        });
    }

    /** What the form shows: name, type, from, to, strand, advanced region. */
    public static List<String> shown(EditFeatureDialog d) throws Exception {
        return OnDisplay.edt(() -> List.of(after(d, "Name", JTextField.class).getText(), String.valueOf(typeBox(d).getSelectedItem()),
                after(d, "From ", JTextField.class).getText(), after(d, " to ", JTextField.class).getText(),
                String.valueOf(after(d, " to ", JComboBox.class).getSelectedItem()), after(d, "Advanced:", JTextField.class).getText()));
    }
}
