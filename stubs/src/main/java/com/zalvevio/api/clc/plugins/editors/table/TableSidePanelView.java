// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelView;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class TableSidePanelView extends SidePanelView {
    private static final long serialVersionUID = 1L;

    public TableSidePanelView(TableSidePanelModel model) {
        super(model);
    }

    @Override
    public JComponent getComponent() {
        return new JLabel(getModel().getTitle());
    }
}
