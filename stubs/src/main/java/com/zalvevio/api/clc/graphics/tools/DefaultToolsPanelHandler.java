// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics.tools;

import com.zalvevio.api.clc.graphics.BaseMouseModeHandler;
import com.zalvevio.api.clc.graphics.Zoomable;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** The tool bar of a graphics editor (mouse modes and zoom); the stand-in shows an empty bar. */
public class DefaultToolsPanelHandler {
    private final Zoomable zoomable;
    private final BaseMouseModeHandler mouseModeHandler;
    private final JPanel toolsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    public DefaultToolsPanelHandler(Zoomable zoomable, BaseMouseModeHandler mouseModeHandler) {
        this.zoomable = zoomable;
        this.mouseModeHandler = mouseModeHandler;
    }

    public JComponent getToolsPanel() {
        return toolsPanel;
    }

    /** Keyboard shortcuts for the tools (none in the stand-in). */
    public void handleKeyEvent(KeyEvent event) {
    }

    public void cleanup() {
        toolsPanel.removeAll();
    }
}
