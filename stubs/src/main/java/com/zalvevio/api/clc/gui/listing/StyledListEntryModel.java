// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.listing;

import javax.swing.Icon;

/** One entry of a styled list. */
public interface StyledListEntryModel {
    Icon getIcon();

    String getIconToolTip();

    String getCaption();

    String getDescription();

    boolean isSameAs(StyledListEntryModel entry);
}
