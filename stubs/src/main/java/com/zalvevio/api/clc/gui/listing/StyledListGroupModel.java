// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.listing;

/** One group of a grouped styled list. */
public interface StyledListGroupModel {
    String getCaption();

    boolean isSameAs(StyledListGroupModel group);
}
