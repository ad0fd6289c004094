// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.listing;

public interface GroupedStyledListSelectionListener<T> {
}
