// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;

/** How the columns of a table are sized. */
public class TableResizeSidePanelModel extends SidePanelModel {
    private TableResizeMode mode = TableResizeMode.AUTOMATIC;

    public TableResizeSidePanelModel(String title) {
        super(title);
    }

    @Override
    public String getId() {
        return "TableResizeSidePanelModel";
    }

    public TableResizeMode getMode() {
        return mode;
    }

    public void setMode(TableResizeMode mode) {
        this.mode = mode;
    }

    @Override
    protected void loadModel(State state) {
        mode = TableResizeMode.valueOf(state.get("mode", String.class, TableResizeMode.AUTOMATIC.name()));
    }

    @Override
    protected State saveModel() {
        State s = new State();
        s.put("mode", mode.name());
        return s;
    }
}
