// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelView;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class TableResizeSidePanelView extends SidePanelView {
    private static final long serialVersionUID = 1L;

    public TableResizeSidePanelView(TableResizeSidePanelModel model) {
        super(model);
    }

    @Override
    public JComponent getComponent() {
        TableResizeSidePanelModel m = (TableResizeSidePanelModel) getModel();
        JComboBox<TableResizeMode> box = new JComboBox<>(TableResizeMode.values());
        box.setSelectedItem(m.getMode());
        box.addActionListener(e -> m.setMode((TableResizeMode) box.getSelectedItem()));
        return box;
    }
}
