// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DefaultProperty<T> implements Property<T> {
    private final String name;
    private final Class<T> type;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private T value;

    public DefaultProperty(String name, Class<T> type) {
        this(name, type, null);
    }

    public DefaultProperty(String name, Class<T> type, T value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<T> getType() {
        return type;
    }

    @Override
    public T getValue() {
        return value;
    }

    /** Sets the value; listeners are told only if it differs from the old one. */
    @Override
    public void setValue(T value) {
        if (Objects.equals(this.value, value)) {
            return;
        }
        this.value = value;
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners) {
            l.stateChanged(e);
        }
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
