// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator;

import com.zalvevio.api.clc.algorithms.newhmm.models.ModelDescription;

/** One step of a best path: a model was entered, or emitted at a position. */
public class PathInformation {
    public static final int EVENT_ENTERED = 0;
    public static final int EVENT_EMITTED = 1;

    private final ModelDescription model;
    private final int event;
    private final int position;

    public PathInformation(ModelDescription model, int event, int position) {
        this.model = model;
        this.event = event;
        this.position = position;
    }

    public ModelDescription getModel() {
        return model;
    }

    public int getEvent() {
        return event;
    }

    public int getPosition() {
        return position;
    }
}
