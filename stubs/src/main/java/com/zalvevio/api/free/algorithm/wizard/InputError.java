// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.wizard;

import javax.swing.JOptionPane;
import java.awt.Component;
import java.util.Collection;

// A problem with what the user entered in a wizard step.
public class InputError {
    public enum Type {
        MISSING_INPUT, ILLEGAL_INPUT, GENERAL, WARNING
    }

    public final Type type;
    private final String message;
    private final Component[] components;

    public InputError(Type type, String message, Component... components) {
        this.type = type;
        this.message = message;
        this.components = components == null ? new Component[0] : components.clone();
    }

    public static InputError createGeneralError(String message) {
        return new InputError(Type.GENERAL, message);
    }

    public static InputError createIllegalInputError(String message, Component... components) {
        return new InputError(Type.ILLEGAL_INPUT, message, components);
    }

    public static InputError createMissingInputError(String message, Component... components) {
        return new InputError(Type.MISSING_INPUT, message, components);
    }

    public static InputError createWarning(String message) {
        return new InputError(Type.WARNING, message);
    }

    public Component[] getComponents() {
        return components.clone();
    }

    public String toUserString() {
        return message;
    }

    // Shows the errors to the user in one message box.
    public static void displayErrors(Component parent, Collection<? extends InputError> errors) {
        StringBuilder sb = new StringBuilder();
        for (InputError e : errors) {
            sb.append(e.toUserString()).append('\n');
        }
        JOptionPane.showMessageDialog(parent, sb.toString(), "Input error", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public String toString() {
        return type + ": " + message;
    }
}
