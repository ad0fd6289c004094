// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.report;

import com.zalvevio.api.free.datatypes.report.ReportElement;

/** A graphic in a report: a plot or other data object drawn in place. */
public class ReportGraphicsElement extends ReportElement {
    private final Object graphic;

    public ReportGraphicsElement(Object graphic) {
        this.graphic = graphic;
    }

    public Object getGraphic() {
        return graphic;
    }

    @Override
    public String toString() {
        return "[graphic: " + graphic + "]";
    }
}
