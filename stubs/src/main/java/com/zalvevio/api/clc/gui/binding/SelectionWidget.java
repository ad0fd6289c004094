// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

/** A widget for choosing one value. */
public abstract class SelectionWidget<T> extends Widget {
    private final Property<T> selectedItemProperty;

    protected SelectionWidget(WidgetId id, Class<T> type) {
        super(id);
        selectedItemProperty = new DefaultProperty<>(id.getId(), type);
    }

    public Property<T> getSelectedItemProperty() {
        return selectedItemProperty;
    }
}
