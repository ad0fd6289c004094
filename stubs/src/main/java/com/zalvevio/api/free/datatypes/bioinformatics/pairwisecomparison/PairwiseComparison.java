// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.pairwisecomparison;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Pairwise comparison tables (one per measure) over a set of sequences.
public class PairwiseComparison extends ClcObject {
    private final List<Sequence> sequences;
    private final Map<String, Object> tables = new LinkedHashMap<>();

    public PairwiseComparison(List<Sequence> sequences) {
        super("Pairwise comparison");
        this.sequences = new ArrayList<>(sequences);
    }

    public List<Sequence> getSequences() {
        return Collections.unmodifiableList(sequences);
    }

    public void putTable(String key, Object table) {
        tables.put(key, table);
    }

    public Object getTable(String key) {
        return tables.get(key);
    }

    public Map<String, Object> getTables() {
        return Collections.unmodifiableMap(tables);
    }

    @Override
    public PairwiseComparison createObject() {
        PairwiseComparison p = copyBaseInto(new PairwiseComparison(sequences));
        p.tables.putAll(tables);
        return p;
    }
}
