// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

/** Id, label and tooltip of a widget. */
public final class WidgetId {
    private final String id;
    private final String name;
    private final String description;

    private WidgetId(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public static WidgetId of(String id) {
        return new WidgetId(id, id, null);
    }

    public static WidgetId of(String id, String name) {
        return new WidgetId(id, name, null);
    }

    public static WidgetId of(String id, String name, String description) {
        return new WidgetId(id, name, description);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
