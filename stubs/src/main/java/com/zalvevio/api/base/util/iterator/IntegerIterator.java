// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.iterator;

public interface IntegerIterator {
    boolean hasNext();

    int next();
}
