// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.dialog;

import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.help.HelpBroker;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

/**
 * Message dialogs. Answers of the confirm dialogs: OK 1, CANCEL 2, YES 3, NO 4 (type 0 asks
 * yes/no, type 1 ok/cancel). Without a display the message goes to standard error and the
 * affirmative answer is given.
 */
public final class ClcMessages {
    public static final int OK = 1;
    public static final int CANCEL = 2;
    public static final int YES = 3;
    public static final int NO = 4;

    /** A "do not show this again" check box state. */
    public static class NeverShowAgainResult {
        private boolean set;

        public boolean isSet() {
            return set;
        }

        public void setSet(boolean set) {
            this.set = set;
        }
    }

    private ClcMessages() {
    }

    private static boolean headless() {
        return GraphicsEnvironment.isHeadless();
    }

    private static void message(Component parent, String a, String b, int type) {
        if (headless()) {
            System.err.println("[" + (type == JOptionPane.ERROR_MESSAGE ? "error" : type == JOptionPane.WARNING_MESSAGE
                    ? "warning" : "info") + "] " + a + (b == null ? "" : ": " + b));
        } else {
            JOptionPane.showMessageDialog(parent, b, a, type);
        }
    }

    public static Dimension getDimensionForLongMessage() {
        return new Dimension(500, 300);
    }

    public static Dimension getDimensionForShortMessage() {
        return new Dimension(350, 150);
    }

    public static Window getDialogOrFrame(Component c) {
        return c == null ? null : (c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c));
    }

    public static Icon getInfoIcon() {
        return UIManager.getIcon("OptionPane.informationIcon");
    }

    public static Icon getQuestionIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }

    public static void showError(Component parent, String title, String message) {
        message(parent, title, message, JOptionPane.ERROR_MESSAGE);
    }

    public static void showError(Component parent, String title, String message, String details) {
        message(parent, title, message + (details == null ? "" : "\n" + details), JOptionPane.ERROR_MESSAGE);
    }

    public static void showError(Component parent, String title, String message, Dimension size) {
        showError(parent, title, message);
    }

    public static void showError(Component parent, String title, String message, String details, Dimension size) {
        showError(parent, title, message, details);
    }

    public static void showError(Component parent, String title, String message, Throwable t, String reportUrl) {
        showError(parent, title, message, t == null ? null : String.valueOf(t));
    }

    public static void showError(Component parent, String title, String message, java.util.List<? extends Throwable> errors,
            String reportUrl) {
        StringBuilder details = new StringBuilder();
        if (errors != null) {
            for (Throwable t : errors) {
                details.append(t).append('\n');
            }
        }
        showError(parent, title, message, details.length() == 0 ? null : details.toString());
    }

    public static void showEndUserError(Component parent, String message, String title, Throwable t, String reportUrl) {
        showError(parent, title, message, t == null ? null : String.valueOf(t));
    }

    public static void showInformation(Component parent, String message, String title) {
        message(parent, title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInformation(Component parent, String message, String title, Dimension size) {
        showInformation(parent, message, title);
    }

    public static void showInformation(Component parent, String message, String title, NeverShowAgainResult neverShowAgain) {
        showInformation(parent, message, title);
    }

    public static void showInformation(Component parent, String message, String title, Dimension size, String helpKey,
            HelpBroker broker) {
        showInformation(parent, message, title);
    }

    public static void showWarning(Component parent, String message, String title) {
        message(parent, title, message, JOptionPane.WARNING_MESSAGE);
    }

    public static void showWarning(Component parent, String message, String title, Dimension size) {
        showWarning(parent, message, title);
    }

    /** type 0: yes/no (YES or NO), otherwise ok/cancel (OK or CANCEL). */
    public static int showConfirm(Component parent, String message, String title, int type) {
        boolean yesNo = type == 0;
        if (headless()) {
            System.err.println("[confirm] " + title + ": " + message + " -> " + (yesNo ? "yes" : "ok"));
            return yesNo ? YES : OK;
        }
        int r = JOptionPane.showConfirmDialog(parent, message, title,
                yesNo ? JOptionPane.YES_NO_OPTION : JOptionPane.OK_CANCEL_OPTION);
        if (r == JOptionPane.YES_OPTION) {
            return yesNo ? YES : OK;
        }
        return r == JOptionPane.NO_OPTION && yesNo ? NO : CANCEL;
    }

    public static int showConfirm(Component parent, String message, String title, int type,
            NeverShowAgainResult neverShowAgain) {
        return showConfirm(parent, message, title, type);
    }

    /** Asked only while the user has not ticked "do not show again" for dialogKey. */
    public static int showConfirm(Component parent, String message, String title, int type, WorkbenchManager manager,
            String dialogKey) {
        return showConfirm(parent, message, title, type);
    }

    public static int showConfirm(Component parent, String message, String title, int type, Dimension size,
            NeverShowAgainResult neverShowAgain) {
        return showConfirm(parent, message, title, type);
    }

    public static int showConfirmWarn(Component parent, String message, String title, int type, Dimension size,
            NeverShowAgainResult neverShowAgain) {
        return showConfirm(parent, message, title, type);
    }

    /** Lets the user pick one of the choices: {OK or CANCEL, chosen index}. */
    public static int[] showDecision(Component parent, String message, String title, String[] choices) {
        if (choices == null || choices.length == 0) {
            return new int[] {CANCEL, -1};
        }
        if (headless()) {
            System.err.println("[decision] " + title + ": " + message + " -> " + choices[0]);
            return new int[] {OK, 0};
        }
        Object r = JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].equals(r)) {
                return new int[] {OK, i};
            }
        }
        return new int[] {CANCEL, -1};
    }

    public static String showInputDialog(Component parent, String message, String title) {
        return showInputDialog(parent, message, title, new String[] {""});
    }

    /** Asks for a text; the first of initialValues is the default. Null when cancelled. */
    public static String showInputDialog(Component parent, String message, String title, String[] initialValues) {
        String initial = initialValues == null || initialValues.length == 0 ? "" : initialValues[0];
        if (headless()) {
            System.err.println("[input] " + title + ": " + message + " -> " + initial);
            return initial;
        }
        return (String) JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, initial);
    }

    public static String showInputDialog(Component parent, String message, String title, String helpKey,
            HelpBroker broker, String[] initialValues, boolean editable) {
        return showInputDialog(parent, message, title, initialValues);
    }

    public static ClcDialog createWarning(Component parent, String message, String title) {
        ClcDialog dialog = new ClcDialog(getDialogOrFrame(parent), "OK", null, null);
        dialog.setTitle(title);
        dialog.setComponent(new javax.swing.JLabel(message));
        dialog.pack();
        return dialog;
    }
}
