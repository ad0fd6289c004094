// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.model;

import java.util.Objects;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/** A combo-box model: a list model plus the selected item. */
public abstract class AbstractComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
    private static final long serialVersionUID = 1L;
    private Object selectedItem;

    @Override
    public void setSelectedItem(Object item) {
        if (!Objects.equals(selectedItem, item)) {
            selectedItem = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }
}
