// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import java.awt.BorderLayout;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Chooses a metadata table: a table object (the object selector), or a file to import (the file chooser). */
public abstract class MetadataTableSelectorWidget {
    private final JPanel panel = new JPanel(new BorderLayout(5, 0));
    private final JLabel selection = new JLabel("<no selection>");

    protected MetadataTableSelectorWidget() {
        JButton browse = new JButton("Browse...");
        browse.addActionListener(e -> {
            if (!isFileSupported()) {
                return;
            }
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION && selectMetadataFile(chooser.getSelectedFile())) {
                setSelectionByFile(chooser.getSelectedFile());
            }
        });
        // A table the workbench holds, picked in the object selector.
        JButton table = new JButton("Select Table...");
        table.addActionListener(e -> {
            java.awt.Window w = getTopActiveWindow();
            com.zalvevio.api.free.gui.components.ObjectSelectorDialog dialog = new com.zalvevio.api.free.gui.components.ObjectSelectorDialog(
                    w instanceof java.awt.Frame ? (java.awt.Frame) w : null, "OK", "Cancel",
                    com.zalvevio.api.free.workbench.WorkbenchManager.getSharedInstance(),
                    new com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor(new Class<?>[] {MetadataTableObject.class}, "Select a metadata table"));
            dialog.setVisible(true);
            MetadataTableObject[] chosen = java.util.Arrays.stream(dialog.getSelectedObjects()).filter(o -> o instanceof MetadataTableObject)
                    .toArray(MetadataTableObject[]::new);
            if (dialog.getLastUserResponse() == com.zalvevio.api.free.gui.dialog.ClcDialog.USER_CONFIRMED && chosen.length > 0
                    && selectMetadataTableObject(chosen[0])) {
                setSelectionByTableObject(chosen[0]);
            }
        });
        JPanel buttons = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 2, 0));
        if (isTableObjectSupported()) {
            buttons.add(table);
        }
        buttons.add(browse);
        panel.add(selection, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.EAST);
    }

    protected boolean isTableObjectSupported() {
        return true;
    }

    protected boolean isFileSupported() {
        return true;
    }

    /** Called when the user chooses a table object; false rejects it. */
    protected abstract boolean selectMetadataTableObject(MetadataTableObject tableObject);

    /** Called when the user chooses a file; false rejects it. */
    protected abstract boolean selectMetadataFile(File file);

    public JComponent getComponent() {
        return panel;
    }

    /** The window that holds the widget (null when it is not shown). */
    protected java.awt.Window getTopActiveWindow() {
        return javax.swing.SwingUtilities.getWindowAncestor(panel);
    }

    public void setSelectionByTableObject(MetadataTableObject tableObject) {
        selection.setText(tableObject == null ? "<no selection>" : tableObject.getName());
    }

    public void setSelectionByFile(File file) {
        selection.setText(file == null ? "<no selection>" : file.getName());
    }

    public void setNoSelection() {
        selection.setText("<no selection>");
    }
}
