// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

import java.util.ArrayList;
import java.util.List;

/** A target that keeps what it receives in a list. */
public class ListTarget<T> implements Target<T> {
    private final List<T> list = new ArrayList<>();

    @Override
    public void put(T value) {
        list.add(value);
    }

    public List<T> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public int size() {
        return list.size();
    }
}
