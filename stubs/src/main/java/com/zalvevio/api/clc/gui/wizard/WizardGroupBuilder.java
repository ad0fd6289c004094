// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A titled group of widgets in a wizard step. */
public class WizardGroupBuilder {
    private final String title;
    private final List<WizardWidget> widgets = new ArrayList<>();

    public WizardGroupBuilder(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public WizardGroupBuilder appendWidget(WizardWidget widget) {
        widgets.add(widget);
        return this;
    }

    public List<WizardWidget> getWidgets() {
        return Collections.unmodifiableList(widgets);
    }
}
