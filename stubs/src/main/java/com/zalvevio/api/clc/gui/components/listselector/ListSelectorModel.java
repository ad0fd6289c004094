// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.listselector;

import java.util.Collection;
import javax.swing.ListModel;
import javax.swing.event.ChangeListener;

/** Items to choose from and the chosen ones. */
public interface ListSelectorModel<T> {
    ListModel<T> getAvailableItems();

    ListModel<T> getSelectedItems();

    void setSelection(Collection<? extends T> selection);

    void select(T item);

    void deselect(T item);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
