// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.tabular.feature;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import java.util.Map;

/** A feature table over the sequences of a container. */
public class SequenceAccessibleFeatureTableModel extends FeatureTableModel {
    private static final long serialVersionUID = 1L;

    public SequenceAccessibleFeatureTableModel(BasicSequenceAccessible sequenceAccessible, Map<String, Boolean> hideMap) {
        super(sequenceAccessible, hideMap);
    }
}
