/*
 * Shows an entry's info messages as read-only, word-wrapped text in a scrolling area. With no
 * messages it shows a single sentence saying the entry runs as installed. Otherwise it writes one
 * "- message" line per entry. open packs the dialog, places it by its owner and shows it.
 */
package com.zalvevio.progene.workflow.guide;

import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Lists the info messages of a guide entry ("Changes to workflow").
 */
public class WorkflowGuideItemInfoMessagesDialog extends ClcDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Kept so getText returns exactly what the text area shows.
     */
    private final String text;

    public WorkflowGuideItemInfoMessagesDialog(WorkbenchManager manager, WorkflowGuideDialog owner, String title,
            List<? extends WorkflowGuideItemInfoMessage> infoMessages) {
        super(owner, "Close", null, null);
        setTitle("Changes to " + title);
        StringBuilder sb = new StringBuilder();
        if (infoMessages.isEmpty()) {
            // This sentence has no trailing newline, unlike the list lines below.
            sb.append("The guide runs ").append(title).append(" as installed.");
        }
        for (WorkflowGuideItemInfoMessage message : infoMessages) {
            // Two messages give "- A\n- B\n"; each message is written through its toString.
            sb.append("- ").append(message).append('\n');
        }
        text = sb.toString();
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        JScrollPane scrollPane = new JScrollPane(area);
        // Fixes the visible area at 450×200; longer text scrolls instead of growing the dialog.
        scrollPane.setPreferredSize(new Dimension(450, 200));
        setComponent(scrollPane);
    }

    public String getText() {
        return text;
    }

    public void open() {
        // Packing first gives the dialog its size, so it can be placed correctly against the
        // owner.
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
}
