// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.graph;

/** A data series whose points may carry a label and an associated object each. */
public class AssociativeDataSeries extends DataSeries {
    private final String[] labels;
    private final Object[] associations;

    public AssociativeDataSeries(String name, String xTitle, String yTitle, double xStart, double xStep, double[] y, String[] labels,
            Object[] associations) {
        super(name, xTitle, yTitle, xStart, xStep, y);
        this.labels = labels;
        this.associations = associations;
    }

    public AssociativeDataSeries(String name, String xTitle, String yTitle, double xFirst, double xOffset, double xIncrement, double xLast,
            double[] y, String[] labels, Object[] associations) {
        super(name, xTitle, yTitle, xFirst, xOffset, xIncrement, xLast, y);
        this.labels = labels;
        this.associations = associations;
    }

    public String[] getLabels() {
        return labels;
    }

    public Object[] getAssociations() {
        return associations;
    }
}
