// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import javax.swing.event.HyperlinkEvent;
import javax.swing.table.TableModel;

/** Handles clicks on links in table cells whose value is of type T (see ClcTable.registerCustomHtmlHandler). */
public interface CustomHtmlHandler<T> {
    void hyperlinkUpdate(T value, HyperlinkEvent e, TableModel tableModel);
}
