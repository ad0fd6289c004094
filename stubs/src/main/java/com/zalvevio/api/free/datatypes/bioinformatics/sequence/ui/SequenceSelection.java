// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.ui;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

// The selected region of a sequence (null when nothing is selected).
public class SequenceSelection implements java.io.Serializable {
    private Region region;
    private int activePosition;

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setRegionAndActivePosition(Region region) {
        this.region = region;
        this.activePosition = region == null ? 0 : region.getFirstPos().getMin();
    }

    public int getActivePosition() {
        return activePosition;
    }
}
