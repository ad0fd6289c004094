// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.framework.navigation.Navigator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** The workbench main window. */
public class MainFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    private JTabbedPane editorArea;
    private JPanel navigationArea;

    public MainFrame() {
        super("Workbench");
    }

    /**
     * Shown the first time, the window lays out the workspace's navigators one above the other on its
     * left, each under its toolbar (all shown, so all selected); a navigator that cannot show itself
     * here is left out.
     */
    @Override
    public void setVisible(boolean visible) {
        WorkbenchManager manager = WorkbenchManager.getSharedInstance();
        if (visible && navigationArea == null && manager != null) {
            navigationArea = new JPanel(new GridLayout(0, 1));
            for (Navigator n : manager.getWorkspaceManager().getCurrentWorkspace().getNavigators()) {
                try {
                    JPanel shown = new JPanel(new BorderLayout());
                    shown.add(n.getComponent(), BorderLayout.CENTER);
                    shown.add(n.getNavigatorToolbar(), BorderLayout.NORTH);
                    navigationArea.add(shown);
                    n.setNavigatorSelected(true);
                } catch (RuntimeException e) {
                    System.err.println("progene: " + n.getName() + " is not shown: " + e.getMessage());
                }
            }
            getContentPane().add(navigationArea, BorderLayout.WEST);
        }
        super.setVisible(visible);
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
