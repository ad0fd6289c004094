// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import java.awt.Color;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.MultiIndexer;

/** A model of a graph over the columns of an alignment. */
public abstract class AlignmentPlotInfoProviderModel extends AbstractInfoProviderModel {
    public abstract double getValue(MultiIndexer indexer, int position, int length);

    public abstract String getName();

    public abstract String getId();

    public abstract Color getGraphColor();
}
