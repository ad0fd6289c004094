// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.framework.history;

import java.util.ArrayList;

// A plain last-in-first-out stack.
public class ClcStack<T> {
    private final ArrayList<T> items = new ArrayList<>();

    public T push(T item) {
        items.add(item);
        return item;
    }

    public T pop() {
        return items.isEmpty() ? null : items.remove(items.size() - 1);
    }

    public T peek() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }
}
