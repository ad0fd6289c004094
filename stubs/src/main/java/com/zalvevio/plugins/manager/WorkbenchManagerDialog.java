// Stand-in for the absent workbench host.
package com.zalvevio.plugins.manager;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.baseimplementation.plugin.BasePluginManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** The plug-in manager: lists the installed plug-ins (no download service here). */
public class WorkbenchManagerDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private final JList<String> installed;
    private final JLabel status = new JLabel(" ");

    public WorkbenchManagerDialog(Frame owner, WorkbenchManager manager) {
        super(owner, "Manage Plugins", true);
        String[] names = new File(BasePluginManager.getPluginInstallLocation()).list();
        if (names != null) {
            Arrays.sort(names);
        }
        installed = new JList<>(names == null ? new String[0] : names);
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(new JLabel("Installed plugins"), BorderLayout.NORTH);
        panel.add(new JScrollPane(installed), BorderLayout.CENTER);
        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        JPanel south = new JPanel(new BorderLayout());
        south.add(status, BorderLayout.CENTER);
        south.add(close, BorderLayout.EAST);
        panel.add(south, BorderLayout.SOUTH);
        setContentPane(panel);
        setSize(480, 360);
        setLocationRelativeTo(owner);
    }

    /** Selects the plug-in when it is installed, else says it is not available. */
    public void selectDownloadablePluginWhenVisible(String pluginId) {
        installed.setSelectedValue(pluginId, true);
        if (!pluginId.equals(installed.getSelectedValue())) {
            status.setText("Plugin '" + pluginId + "' is not installed and cannot be downloaded here.");
        }
    }
}
