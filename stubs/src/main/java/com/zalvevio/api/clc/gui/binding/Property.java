// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

import javax.swing.event.ChangeListener;

/** A named, typed value that tells its listeners when it changes. */
public interface Property<T> {
    String getName();

    Class<T> getType();

    T getValue();

    void setValue(T value);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
