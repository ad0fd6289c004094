/*
 * Finds the one registered batching handler for a given input. It asks every registrant from the
 * registry whether it supports the input, returns the single match, returns null when none
 * matches, and throws when several match.
 */
package com.zalvevio.progene.workflow.execution.batch.element;

import com.zalvevio.api.clc.workflow.batchable.BatchableElementInput;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementRegistrant;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementRegistry;

import java.util.ArrayList;
import java.util.Collection;

public class BatchableElementRegistrantLookup {

    public static BatchableElementRegistrant getBatchableElementRegistrantIfGiven(
            BatchableElementInput batchableElementInput) {
        Collection<? extends BatchableElementRegistrant> registrants =
                BatchableElementRegistry.getRegistrants();
        Collection<BatchableElementRegistrant> candidates = new ArrayList<>();
        for (BatchableElementRegistrant registrant : registrants) {
            if (registrant.supports(batchableElementInput)) {
                candidates.add(registrant);
            }
        }
        // Two or more matches are treated as an error instead of choosing one, so the result never
        // depends on registry order. The message names the element and lists all the matches.
        if (candidates.size() > 1) {
            throw new IllegalStateException(
                    "There are multiple (" + candidates.size() + ") handlers of batching for " +
                            batchableElementInput.getElement() + ": " + candidates
            );
        } else if (candidates.size() == 1) {
            return candidates.iterator().next();
        } else {
            return null;
        }
    }
}
