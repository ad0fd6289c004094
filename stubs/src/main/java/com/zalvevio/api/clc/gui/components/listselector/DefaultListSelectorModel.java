// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.listselector;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A selector model over a fixed list of items; chosen items keep the list's order. */
public class DefaultListSelectorModel<T> implements ListSelectorModel<T> {
    private final List<T> items;
    private final DefaultListModel<T> available = new DefaultListModel<>();
    private final DefaultListModel<T> selected = new DefaultListModel<>();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public DefaultListSelectorModel(List<T> items) {
        this.items = items;
        for (T t : items) {
            available.addElement(t);
        }
    }

    @Override
    public ListModel<T> getAvailableItems() {
        return available;
    }

    @Override
    public ListModel<T> getSelectedItems() {
        return selected;
    }

    @Override
    public void setSelection(Collection<? extends T> selection) {
        available.clear();
        selected.clear();
        for (T t : items) {
            (selection.contains(t) ? selected : available).addElement(t);
        }
        fire();
    }

    @Override
    public void select(T item) {
        if (available.removeElement(item)) {
            rebuild(item, true);
        }
    }

    @Override
    public void deselect(T item) {
        if (selected.removeElement(item)) {
            rebuild(item, false);
        }
    }

    private void rebuild(T item, boolean select) {
        java.util.List<T> chosen = new java.util.ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            chosen.add(selected.get(i));
        }
        if (select) {
            chosen.add(item);
        }
        setSelection(chosen);
    }

    private void fire() {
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
}
