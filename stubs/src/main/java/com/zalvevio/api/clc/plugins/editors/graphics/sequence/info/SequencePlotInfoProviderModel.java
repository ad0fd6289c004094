// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import java.awt.Color;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;

/** A model of a graph over the positions of a sequence. */
public abstract class SequencePlotInfoProviderModel extends AbstractInfoProviderModel {
    /** The graph's value over positions position..position+length-1. */
    public abstract double getValue(BasicIndexer indexer, int position, int length);

    public abstract String getName();

    public abstract String getId();

    public abstract Color getGraphColor();
}
