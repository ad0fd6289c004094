/*
 * Groups SequenceWrapper objects into lists kept under string keys in one hash map. addSequence
 * files a single wrapper under its own sequence id, while addSequences merges a whole list under a
 * key the caller names. Neither method uses its int argument. getSequenceLists exposes the map
 * read-only, but the lists inside it can still be changed.
 */
package com.zalvevio.progene.algorithms.motifSearch;

import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SequenceIndex implements SequenceMultiMap
{
    private final Map<String, List<SequenceWrapper>> sequenceLists;
    
    public SequenceIndex() {
        this.sequenceLists = new HashMap<String, List<SequenceWrapper>>();
    }
    
    public Map<String, List<SequenceWrapper>> getSequenceLists() {
        return Collections.unmodifiableMap(this.sequenceLists);
    }
    
    /**
     * For a new key the caller's list itself is stored, so later changes to that list show in the
     * index, and later calls for the same key append into it.
     */
    public void addSequences(final int n, final String key, final List<SequenceWrapper> list) {
        final boolean debugMode = MotifListEditor.debugMode;
        final List<SequenceWrapper> list2 = this.sequenceLists.get(key);
        if (!debugMode) {
            if (list2 != null) {
                list2.addAll(list);
                this.sequenceLists.put(key, list2);
                if (!debugMode) {
                    return;
                }
            }
            this.sequenceLists.put(key, list);
        }
    }
    
    /**
     * Example: wrappers a and b with id "s1" and c with id "s2" give {"s1": [a, b], "s2": [c]}.
     */
    public void addSequence(final int n, final SequenceWrapper sequenceWrapper) {
        final boolean debugMode = MotifListEditor.debugMode;
        List<SequenceWrapper> list = this.sequenceLists.get(sequenceWrapper.getSequenceId());
        Label_0041: {
            if (!debugMode) {
                if (list == null) {
                    // Jumps past the append to create a new list for an id seen for the first
                    // time.
                    break Label_0041;
                }
            }
            list.add(sequenceWrapper);
            if (!debugMode) {
                return;
            }
        }
        list = new ArrayList<SequenceWrapper>();
        list.add(sequenceWrapper);
        this.sequenceLists.put(sequenceWrapper.getSequenceId(), list);
    }
}
