// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework.sidepanel;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

// The controls of one side panel, built from its model.
public abstract class SidePanelView extends JPanel {
    private static final long serialVersionUID = 1L;

    private final transient SidePanelModel model;
    private boolean built;

    protected SidePanelView(SidePanelModel model) {
        super(new BorderLayout());
        this.model = model;
    }

    public SidePanelModel getModel() {
        return model;
    }

    // Builds the controls (once); views that make them in their constructor leave this empty.
    protected void init(SidePanelModel model) {
    }

    public abstract JComponent getComponent();

    // Shows the model's current settings.
    public void updateUI(SidePanelModel model) {
    }

    // Builds the view the first time and shows it in this panel.
    public JComponent createUI() {
        if (!built) {
            built = true;
            init(model);
            JComponent c = getComponent();
            if (c != null && c != this) {
                add(c, BorderLayout.CENTER);
            }
            updateUI(model);
        }
        return this;
    }

    public void cleanup() {
    }
}
