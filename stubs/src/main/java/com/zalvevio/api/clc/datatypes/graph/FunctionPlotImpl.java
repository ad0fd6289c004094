// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.graph;

import com.zalvevio.api.free.datatypes.ClcObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FunctionPlotImpl extends ClcObject implements FunctionPlot {
    private final String title;
    private final List<DataSeries> data = new ArrayList<>();

    public FunctionPlotImpl(String title) {
        this.title = title;
        setName(title);
    }

    public void addData(DataSeries series) {
        data.add(series);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<DataSeries> getData() {
        return Collections.unmodifiableList(data);
    }

    @Override
    public String getSizeDescription() {
        return data.size() + " series";
    }

    @Override
    public ClcObject createObject() {
        FunctionPlotImpl copy = new FunctionPlotImpl(title);
        copy.data.addAll(data);
        return copyBaseInto(copy);
    }
}
