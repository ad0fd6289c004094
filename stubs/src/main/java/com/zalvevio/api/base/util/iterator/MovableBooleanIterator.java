// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.iterator;

public interface MovableBooleanIterator extends BooleanIterator {
}
