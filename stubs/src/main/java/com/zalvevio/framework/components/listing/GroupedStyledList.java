// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.listing;

public abstract class GroupedStyledList<T, U> {
}
