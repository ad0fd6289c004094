// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

import java.util.Collections;
import java.util.List;
import javax.swing.JComponent;

/** A Swing component with an id and an enabled property. */
public abstract class Widget {
    private final WidgetId id;
    private final Property<Boolean> enabledProperty;

    protected Widget(WidgetId id) {
        this.id = id;
        this.enabledProperty = new DefaultProperty<>(id.getId() + ".enabled", Boolean.class, Boolean.TRUE);
        enabledProperty.addChangeListener(e -> setComponentsEnabled(Boolean.TRUE.equals(enabledProperty.getValue())));
    }

    public WidgetId getId() {
        return id;
    }

    public abstract JComponent getComponent();

    public Property<Boolean> getEnabledProperty() {
        return enabledProperty;
    }

    /** The simplest widgets this one is made of (itself for a simple widget). */
    public List<Widget> getAtoms() {
        return Collections.singletonList(this);
    }

    protected void setComponentsEnabled(boolean enabled) {
        getComponent().setEnabled(enabled);
    }

    protected void applyTooltip(JComponent c) {
        if (id.getDescription() != null) {
            c.setToolTipText(id.getDescription());
        }
    }
}
