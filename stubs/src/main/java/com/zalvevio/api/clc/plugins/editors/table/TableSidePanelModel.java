// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import java.util.HashSet;
import java.util.Set;

/** Which columns of a table are shown. */
public class TableSidePanelModel extends SidePanelModel {
    private final Set<String> hiddenColumns = new HashSet<>();

    public TableSidePanelModel(String title) {
        super(title);
    }

    @Override
    public String getId() {
        return "TableSidePanelModel";
    }

    public boolean isShown(String column) {
        return !hiddenColumns.contains(column);
    }

    public void setShown(String column, boolean shown) {
        if (shown) {
            hiddenColumns.remove(column);
        } else {
            hiddenColumns.add(column);
        }
    }

    @Override
    protected void loadModel(State state) {
        hiddenColumns.clear();
        String hidden = state.get("hidden", String.class, "");
        for (String s : hidden.split("\n")) {
            if (!s.isEmpty()) {
                hiddenColumns.add(s);
            }
        }
    }

    @Override
    protected State saveModel() {
        State s = new State();
        s.put("hidden", String.join("\n", hiddenColumns));
        return s;
    }
}
