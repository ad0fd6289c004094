// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes;

import javax.swing.table.TableModel;

public interface ClcTableModel extends TableModel {
    String getHeaderText();
}
