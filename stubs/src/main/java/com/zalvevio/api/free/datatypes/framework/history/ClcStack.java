// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.framework.history;

import java.util.ArrayList;

// A last-in-first-out stack that is also a list (bottom first).
public class ClcStack<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public T push(T item) {
        add(item);
        return item;
    }

    public T pop() {
        return isEmpty() ? null : remove(size() - 1);
    }

    public T peek() {
        return isEmpty() ? null : get(size() - 1);
    }
}
