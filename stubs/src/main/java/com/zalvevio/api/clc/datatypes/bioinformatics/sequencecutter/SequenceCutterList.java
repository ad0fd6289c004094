// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter;

import java.util.ArrayList;

/** A list of enzymes. */
public class SequenceCutterList extends ArrayList<SequenceCutter> {
    private static final long serialVersionUID = 1L;

    public java.util.List<SequenceCutter> getCutters() {
        return new ArrayList<>(this);
    }
}
