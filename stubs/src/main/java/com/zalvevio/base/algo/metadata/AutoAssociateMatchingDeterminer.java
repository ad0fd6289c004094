// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.metadata;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Finds, for data elements, the key (of a key source) their names match under a matching scheme. */
public abstract class AutoAssociateMatchingDeterminer {
    /**
     * One association row per key with matching elements, in the order of the sources and their keys.
     * An element may match one key in each source.
     */
    public static AutoAssociateOutcome determineMatches(Collection<? extends KeySource> keySources, List<? extends ClcObject> objects,
            MatchingScheme matchingScheme, Activity activity) throws InterruptedException {
        List<KeyIdentifierAssociations> all = new ArrayList<>();
        List<ClcObject> unmatched = new ArrayList<>(objects);
        int sourceIndex = 0;
        for (KeySource source : keySources) {
            List<String> keys = source.getKeys();
            TreeMap<String, Integer> keyToIndex = new TreeMap<>();
            for (int i = 0; i < keys.size(); i++) {
                if (keys.get(i) != null) {
                    keyToIndex.putIfAbsent(keys.get(i), i);
                }
            }
            Map<Integer, List<ClcObject>> matches = new LinkedHashMap<>();
            int done = 0;
            for (ClcObject object : objects) {
                if (activity != null) {
                    activity.checkStop();
                }
                Integer index = matchingScheme.findMatchingRowNo(object.getName(), keyToIndex);
                if (index != null) {
                    matches.computeIfAbsent(index, k -> new ArrayList<>()).add(object);
                    unmatched.remove(object);
                }
                done++;
                if (activity != null) {
                    activity.setProgress((sourceIndex + done / (double) Math.max(1, objects.size())) / Math.max(1, keySources.size()));
                }
            }
            for (int i = 0; i < keys.size(); i++) {
                List<ClcObject> matched = matches.get(i);
                if (matched != null) {
                    all.add(new KeyIdentifierAssociations(source, keys.get(i), matched));
                }
            }
            sourceIndex++;
        }
        return new AutoAssociateOutcome(all, unmatched);
    }

    /** Where the keys come from (a metadata table's key column, a file to import, ...). */
    public interface KeySource {
        /** The key values in order; null entries are skipped. */
        List<String> getKeys() throws InterruptedException;
    }

    /** A key of a source and the elements whose names match it. */
    public static class KeyIdentifierAssociations {
        private final KeySource keySource;
        private final String key;
        private final List<ClcObject> objects;

        public KeyIdentifierAssociations(KeySource keySource, String key, List<ClcObject> objects) {
            this.keySource = keySource;
            this.key = key;
            this.objects = Collections.unmodifiableList(new ArrayList<>(objects));
        }

        public KeySource getKeySource() {
            return keySource;
        }

        public String getKey() {
            return key;
        }

        public List<ClcObject> getObjects() {
            return objects;
        }
    }

    /** The associations found, and the elements that matched no key. */
    public static class AutoAssociateOutcome {
        private final List<KeyIdentifierAssociations> associations;
        private final List<ClcObject> unmatchedObjects;

        public AutoAssociateOutcome(List<KeyIdentifierAssociations> associations, List<ClcObject> unmatchedObjects) {
            this.associations = Collections.unmodifiableList(associations);
            this.unmatchedObjects = Collections.unmodifiableList(unmatchedObjects);
        }

        public List<KeyIdentifierAssociations> getAllAssociations() {
            return associations;
        }

        public List<ClcObject> getUnmatchedObjects() {
            return unmatchedObjects;
        }
    }
}
