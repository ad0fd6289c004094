// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.framework.datatransfer;

import com.zalvevio.api.free.datatypes.bioinformatics.gis.Genome;
import java.awt.datatransfer.DataFlavor;

/** The data flavor of tracks dragged for one genome. */
public class TrackDataFlavor extends DataFlavor {
    private final Genome genome;

    public TrackDataFlavor(Genome genome) {
        super(Object.class, "Track");
        this.genome = genome;
    }

    public Genome getGenome() {
        return genome;
    }
}
