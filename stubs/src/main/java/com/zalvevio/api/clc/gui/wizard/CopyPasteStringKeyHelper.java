// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Copy and paste buttons for a list-of-strings setting. */
public abstract class CopyPasteStringKeyHelper {
    private final JButton copyButton = new JButton("Copy");
    private final JButton pasteButton = new JButton("Paste");

    protected CopyPasteStringKeyHelper() {
        copyButton.addActionListener(e -> {
            String text = String.join("\n", getStringsToCopy());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        });
        pasteButton.addActionListener(e -> {
            try {
                String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
                PasteResult r = pasteContentsOfClipboard(text);
                if (r != null && r.getMessage() != null) {
                    JOptionPane.showMessageDialog(pasteButton, r.getMessage(), r.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(pasteButton, "Could not paste: " + ex.getMessage());
            }
        });
    }

    /** The component the helper's dialogs are shown over. */
    public JComponent getComponent() {
        return pasteButton;
    }

    /** The strings the copy button puts on the clipboard. */
    public abstract List<? extends String> getStringsToCopy();

    /** Applies pasted strings. */
    public abstract PasteResult pasteStrings(List<? extends String> strings);

    /** Splits clipboard text into lines (or commas) and applies them. */
    public PasteResult pasteContentsOfClipboard(String contents) throws IllegalArgumentException {
        List<String> strings = new ArrayList<>();
        if (contents != null) {
            for (String s : contents.split("[\\r\\n,]+")) {
                if (!s.trim().isEmpty()) {
                    strings.add(s.trim());
                }
            }
        }
        return pasteStrings(strings);
    }

    /** If the text is a history parameter line "name = value", the value; otherwise the text. */
    protected String tryGetFromHistoryParameter(String contents, String parameterName) {
        if (contents == null) {
            return null;
        }
        String t = contents.trim();
        if (t.startsWith(parameterName)) {
            String rest = t.substring(parameterName.length()).trim();
            if (rest.startsWith("=") || rest.startsWith(":")) {
                return rest.substring(1).trim();
            }
        }
        return contents;
    }

    public void addToButtonsPanel(JPanel panel) {
        panel.add(copyButton);
        panel.add(pasteButton);
    }

    public void setEditEnabled(boolean enabled) {
        pasteButton.setEnabled(enabled);
    }

    /** The outcome of a paste: a title, a message, and whether anything changed. */
    public static class PasteResult {
        private final String title;
        private final String message;
        private final boolean anyChanges;

        public PasteResult(String title, String message, boolean anyChanges) {
            this.title = title;
            this.message = message;
            this.anyChanges = anyChanges;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public boolean isAnyChanges() {
            return anyChanges;
        }

        /** The result for a paste: no matches, no change, or some change (with or without skipped items). */
        public static PasteResult of(boolean sameContents, boolean anySkipped, PossiblePasteResults results) {
            if (sameContents) {
                return anySkipped ? results.getSomeMatchesNoChanges() : results.getNoChanges();
            }
            return anySkipped ? results.getSomeMatchesChanges() : new PasteResult(null, null, true);
        }
    }

    /** The results a helper reports, by outcome. */
    public static class PossiblePasteResults {
        private final PasteResult noChanges;
        private final PasteResult noMatches;
        private final PasteResult someMatchesChanges;
        private final PasteResult someMatchesNoChanges;

        PossiblePasteResults(PasteResult noChanges, PasteResult noMatches, PasteResult someMatchesChanges, PasteResult someMatchesNoChanges) {
            this.noChanges = noChanges;
            this.noMatches = noMatches;
            this.someMatchesChanges = someMatchesChanges;
            this.someMatchesNoChanges = someMatchesNoChanges;
        }

        public PasteResult getNoChanges() {
            return noChanges;
        }

        public PasteResult getNoMatches() {
            return noMatches;
        }

        public PasteResult getSomeMatchesChanges() {
            return someMatchesChanges;
        }

        public PasteResult getSomeMatchesNoChanges() {
            return someMatchesNoChanges;
        }
    }

    public static class PossiblePasteResultsBuilder {
        private PasteResult noChanges;
        private PasteResult noMatches;
        private PasteResult someMatchesChanges;
        private PasteResult someMatchesNoChanges;

        public PossiblePasteResultsBuilder noChanges(PasteResult r) {
            noChanges = r;
            return this;
        }

        public PossiblePasteResultsBuilder noMatches(PasteResult r) {
            noMatches = r;
            return this;
        }

        public PossiblePasteResultsBuilder someMatchesChanges(PasteResult r) {
            someMatchesChanges = r;
            return this;
        }

        public PossiblePasteResultsBuilder someMatchesNoChanges(PasteResult r) {
            someMatchesNoChanges = r;
            return this;
        }

        public PossiblePasteResults finish() {
            return new PossiblePasteResults(noChanges, noMatches, someMatchesChanges, someMatchesNoChanges);
        }
    }
}
