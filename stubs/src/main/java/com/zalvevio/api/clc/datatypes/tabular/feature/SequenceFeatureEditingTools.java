// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.tabular.feature;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;

public final class SequenceFeatureEditingTools {
    private SequenceFeatureEditingTools() {
    }

    /** Removes the selected features from their sequences, as one undoable change with a history entry. */
    public static void removeFeatures(BasicSequenceAccessible container, SequencesAndFeatures selection, ApplicationContext context) {
        ClcObject object = container instanceof ClcObject ? (ClcObject) container : null;
        int count = 0;
        if (object != null) {
            object.startUndoAndEventBlock("Remove features");
        }
        try {
            for (SequenceAndFeatures saf : selection) {
                BasicSequence s = saf.getSequence();
                for (Feature f : saf.getFeatures()) {
                    s.removeFeature(f);
                    count++;
                }
            }
            if (object != null) {
                object.addHistory(new HistoryEntry("Removed " + count + (count == 1 ? " feature" : " features"), context));
            }
        } finally {
            if (object != null) {
                object.endUndoAndEventBlock();
            }
        }
    }

    /** A history entry describing the change of a feature. */
    public static HistoryEntry createFeatureChangeHistory(Feature newFeature, Feature oldFeature, ApplicationContext context) {
        HistoryEntry entry = new HistoryEntry("Changed feature " + oldFeature.getName(), context);
        entry.addParameterEntry("Old", String.valueOf(oldFeature));
        entry.addParameterEntry("New", String.valueOf(newFeature));
        return entry;
    }
}
