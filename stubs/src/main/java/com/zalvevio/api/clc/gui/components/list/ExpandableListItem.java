// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.list;

import java.util.List;

/** An item of an expandable list: a caption and child items. */
public interface ExpandableListItem {
    String getCaption();

    List<? extends ExpandableListItem> getChildren();

    boolean isSameAs(ExpandableListItem that);
}
