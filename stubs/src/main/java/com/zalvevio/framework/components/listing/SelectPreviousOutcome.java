// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.listing;

public enum SelectPreviousOutcome {
    SELECTED, ALREADY_AT_FIRST, NOTHING_SELECTED
}
