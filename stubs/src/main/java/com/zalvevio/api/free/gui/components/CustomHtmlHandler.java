// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import javax.swing.event.HyperlinkEvent;
import javax.swing.table.TableModel;

/** Shows table cell values of type T as HTML links and handles clicks on them (see ClcTable.registerCustomHtmlHandler). */
public interface CustomHtmlHandler<T> {
    /** The HTML shown for the value. */
    String getHtml(T value);

    void hyperlinkUpdate(T value, HyperlinkEvent e, TableModel tableModel);
}
