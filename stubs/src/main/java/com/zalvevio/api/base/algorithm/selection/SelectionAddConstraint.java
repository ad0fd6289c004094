// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.selection;

import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceSource;
import java.util.Objects;

/** Decides whether an object may be added to a selection; reasons against it go to the target. */
public interface SelectionAddConstraint {
    /** At most one object may be selected. */
    SelectionAddConstraint SINGLE_ELEMENT = (input, selected, candidate, errors) -> {
        if (selected != null && selected.length > 0) {
            errors.put("Only one element can be selected");
        }
    };

    /** All selected objects must be of the same type (for sequence data: of the same class and alphabet). */
    SelectionAddConstraint UNIQUE_TYPE = (input, selected, candidate, errors) -> {
        if (selected != null && candidate != null) {
            for (ClcObject each : selected) {
                if (each != null && (each.getClass() != candidate.getClass() || each instanceof SequenceSource
                        && !Objects.equals(((SequenceSource) each).getAlphabetType(), ((SequenceSource) candidate).getAlphabetType()))) {
                    errors.put("All selected elements must be of the same type");
                    return;
                }
            }
        }
    };

    void check(ClcObject[] inputObjects, ClcObject[] currentSelectedObjects, ClcObject candidateObject, Target<String> errorMessages);
}
