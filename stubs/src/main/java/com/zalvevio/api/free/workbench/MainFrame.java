// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.Editor;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** The workbench main window. */
public class MainFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    private JTabbedPane editorArea;

    public MainFrame() {
        super("Workbench");
    }

    /** Shows a message in the status area; the stand-in logs it to standard error. */
    public void postInformation(String message, boolean important, int millis) {
        System.err.println(message);
    }

    /** Opens the editor in the window's editor area (a tab per editor, named for its object) and shows the window. */
    public void showEditor(Editor editor) {
        Runnable show = () -> {
            if (editorArea == null) {
                editorArea = new JTabbedPane();
                getContentPane().add(editorArea);
                setSize(1000, 700);
            }
            ClcObject object = editor.getObject();
            editorArea.addTab(object == null ? editor.getName() : object.getName(), editor.getComponent());
            editorArea.setSelectedComponent(editor.getComponent());
            setVisible(true);
            validate();
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}
