// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

import java.util.BitSet;

// Selected columns (a region) and selected rows of an alignment.
public class AlignmentSelection {
    private Region region;
    private final BitSet selectedRows = new BitSet();

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public boolean isSequenceSelected(int row) {
        return selectedRows.get(row);
    }

    public void setSequenceSelected(int row, boolean selected) {
        selectedRows.set(row, selected);
    }

    public boolean hasSelectedSequences() {
        return !selectedRows.isEmpty();
    }
}
