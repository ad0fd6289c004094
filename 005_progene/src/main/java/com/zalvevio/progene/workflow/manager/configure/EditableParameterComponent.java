/*
 * Keeps a text field that shows a workflow parameter's name and lets the user rename it. The field
 * starts read-only and activate makes it editable. Every edit sends the trimmed live text to the
 * listeners; Enter commits it as currentSetName and makes the field read-only again, and Escape
 * restores the last committed name. resetToDefault returns to the original name and notifies
 * listeners, and a custom document drops insertions beyond the length limit.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.progene.workflow.WorkflowParameterNameChangeListener;
import com.zalvevio.api.progene.workflow.WorkflowWizardState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Handles renaming of workflow parameters.
 */
final class EditableParameterComponent {
    private static final int MAX_CHARACTERS = 35;
    private static final Border RIGHT_BORDER = BorderFactory.createEmptyBorder(0, 0, 0, 5);
    private final Key<?> key;
    private final String originalName;
    /**
     * Listeners receive the key and a name after every edit, commit and reset, in the order they
     * were added.
     */
    private final List<WorkflowParameterNameChangeListener> changeListeners;
    private final int maxCharacters;
    /**
     * Last committed name; Escape and an empty commit fall back to it.
     */
    private String currentSetName;

    private final JTextField textField;


    /**
     * Caps the document length, accepting an insertion whole or dropping it whole. With a limit of
     * 35 and 30 characters present, pasting 10 characters adds nothing, while typing 5 fits.
     */
    private static final class FixedLengthPlainDocument extends PlainDocument {
        private static final long serialVersionUID = 1L;

        private final int maxLength;

        public FixedLengthPlainDocument(final int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException {
            if (text == null) {
                return;
            }

            final int currentLength = getLength();
            if ((currentLength + text.length()) <= maxLength) {
                super.insertString(offset, text, attributes);
            }
        }
    }


    EditableParameterComponent(WorkflowWizardState wizardState, Key<?> key,
                               String parameterName, String originalName) {

        this.key = key;
        this.currentSetName = parameterName;
        this.originalName = originalName;
        this.changeListeners = CreateList.of();
        // Never below the initial or original name length, so both names always fit. For example, a
        // 40-character name gives a limit of 40, and a 10-character name gives 35.
        this.maxCharacters = Math.max(MAX_CHARACTERS, Math.max(parameterName.length(), originalName.length()));

        // Zero columns lets the preferred width follow the text, and the length limit is already
        // in place when the name is set.
        this.textField = new JTextField(new FixedLengthPlainDocument(maxCharacters), parameterName, 0);
        textField.setText(parameterName);

        final String textForToolTip = wizardState.getWizardWidgetConfiguration().getToolTipStrategy().getTextForTooltip(key);
        textField.setToolTipText(StringTools.getTooltipText(textForToolTip));
        // The minimum size is pinned to the initial text's width so layouts cannot squeeze the
        // field below it.
        textField.setMinimumSize(textField.getPreferredSize());
        // Removals and insertions report the live text without committing it; changedUpdate covers
        // attribute changes only, which need no notification.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                finish(false);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                finish(false);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });

        textField.setBorder(RIGHT_BORDER);
        textField.setName(key.getUniqueKey() + ".edit");
        // The field stays read-only and transparent until activate is called.
        disableField();
        addActionKeys();
    }

    void addParameterNameChangeListener(WorkflowParameterNameChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    private void addActionKeys() {
        textField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                finish(true);
            }
        });


        // Escape is bound in the ancestor input map, which Swing also consults when the field
        // itself holds focus.
        final InputMap inputMap = textField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
        final ActionMap actionMap = textField.getActionMap();
        actionMap.put("cancel", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                resetName();
                disableField();
            }
        });
    }

    JComponent getComponent() {
        return textField;
    }

    void activate() {
        textField.setEditable(true);
        textField.setOpaque(true);
        textField.requestFocusInWindow();
    }

    boolean finish(boolean disable) {
        // Example: " Reads " becomes "Reads". With disable false (typing), listeners get the text
        // and nothing else changes; with disable true (Enter), the field turns read-only and the
        // text becomes currentSetName.
        String text = textField.getText().trim();

        if (text.isEmpty() && disable) {
            // resetName changes the document, which fires the document listener and a nested
            // finish(false) notification before this call's own.
            resetName();
            // an empty name is rejected, so the previous name is kept
            text = currentSetName;
        }

        if (disable) {
            disableField();
            currentSetName = text;
        }

        for (WorkflowParameterNameChangeListener listener : changeListeners) {
            listener.nameChanged(key, text);
        }
        return true;
    }

    private void disableField() {
        textField.setEditable(false);
        textField.setOpaque(false);
        // The caret goes to the start so a long name shows its beginning while read-only.
        textField.setCaretPosition(0);
    }

    private void resetName() {
        textField.setText(currentSetName);
    }

    void resetToDefault() {
        textField.setText(originalName);
        currentSetName = originalName;
        disableField();
        for (WorkflowParameterNameChangeListener listener : changeListeners) {
            listener.nameChanged(key, originalName);
        }
    }
}
