// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.dotplot;

import com.zalvevio.api.free.datatypes.ClcObject;

// A dot plot of two sequences: a window score for each pair of positions.
public abstract class DotPlot extends ClcObject {
    protected DotPlot(String name) {
        super(name);
    }

    public abstract int getFirstLength();

    public abstract int getSecondLength();

    public abstract int getScore(int i, int j);

    public abstract int getThreshold();
}
