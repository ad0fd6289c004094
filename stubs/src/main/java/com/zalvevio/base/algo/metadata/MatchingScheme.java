// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.metadata;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// How a data element's name is matched against the key column of a metadata table.
public enum MatchingScheme {
    EXACT("Exact", "The element name must equal the key."),
    PREFIX("Prefix", "The element name must start with the key; the longest such key wins."),
    SUFFIX("Suffix", "The element name must end with the key; the longest such key wins.");

    private final String name;
    private final String explanation;

    MatchingScheme(String name, String explanation) {
        this.name = name;
        this.explanation = explanation;
    }

    public static MatchingScheme getDefault() {
        return EXACT;
    }

    public static List<MatchingScheme> getAll() {
        return Arrays.asList(values());
    }

    public String getName() {
        return name;
    }

    public String getFullExplanation() {
        return name + " matching: " + explanation;
    }

    // The row number of the key that matches the name, or null.
    public Integer findMatchingRowNo(String elementName, TreeMap<String, Integer> keyToRow) {
        if (elementName == null) {
            return null;
        }
        if (this == EXACT) {
            return keyToRow.get(elementName);
        }
        String best = null;
        for (Map.Entry<String, Integer> e : keyToRow.entrySet()) {
            String key = e.getKey();
            boolean hit = this == PREFIX ? elementName.startsWith(key) : elementName.endsWith(key);
            if (hit && !key.isEmpty() && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : keyToRow.get(best);
    }
}
