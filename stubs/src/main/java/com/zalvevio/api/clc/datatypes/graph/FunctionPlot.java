// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.graph;

import java.util.List;

/** A plot of one or more data series. */
public interface FunctionPlot {
    String getTitle();

    List<DataSeries> getData();
}
