// Stand-in for the absent workbench host.
package com.zalvevio.datatypes.bioinformatics.alignment;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

public abstract class FixPointTools {
    // Alignment fix points are features of this type.
    public static final String FIXPOINT_TYPE = "Alignment fixpoint";

    public static boolean hasFixPoint(Sequence sequence) {
        if (sequence == null || sequence.getFeatures() == null) {
            return false;
        }
        for (Feature f : sequence.getFeatures()) {
            if (FIXPOINT_TYPE.equalsIgnoreCase(f.getType())) {
                return true;
            }
        }
        return false;
    }
}
