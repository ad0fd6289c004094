// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Matching against the key columns of metadata tables. */
public abstract class AutoAssociateMetadataMatchingDeterminer extends AutoAssociateMatchingDeterminer {
    /** The key column values of a metadata table (none when it has no key column). */
    public static class MetadataTableObjectAsKeySource implements AutoAssociateMatchingDeterminer.KeySource {
        private final MetadataTableObject table;

        public MetadataTableObjectAsKeySource(MetadataTableObject table) {
            this.table = table;
        }

        public MetadataTableObject getTable() {
            return table;
        }

        @Override
        public List<String> getKeys() {
            List<String> keys = new ArrayList<>();
            MetadataColumn<?> keyColumn = MetadataBridge.instance().keyColumnOf(table);
            for (Object key : MetadataBridge.instance().keyMapOf(table).keySet()) {
                keys.add(key == null ? null : keyColumn.type().asString(key));
            }
            return keys;
        }

        /** The row id of the row with the key, or null. */
        public Long getRowId(String key) {
            MetadataColumn<?> keyColumn = MetadataBridge.instance().keyColumnOf(table);
            for (Map.Entry<Object, Long> e : MetadataBridge.instance().keyMapOf(table).entrySet()) {
                if (e.getKey() != null && keyColumn.type().asString(e.getKey()).equals(key)) {
                    return e.getValue();
                }
            }
            return null;
        }
    }
}
