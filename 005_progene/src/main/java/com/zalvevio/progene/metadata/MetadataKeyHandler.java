package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps track of the key column of a table and of which values are already
 * used in the table for the key column.
 *
 */
public class MetadataKeyHandler {
    /**
     * Null when the table has no key column; in that case the key-set methods below must not be
     * called (check hasKey() first).
     */
    private final MetadataColumn<?> keyColumn;
    private final Set<Object> keys;

    /**
     * Creates a {@code MetadataKeyHandler} for the given table.
     * 
     * @param table
     */
    public MetadataKeyHandler(MetadataTableObject table) {
        MetadataBridge bridge = MetadataBridge.instance();
        keyColumn = bridge.keyColumnOf(table);
        if (keyColumn != null) {
            Map<Object,Long> keyMap = bridge.keyMapOf(table);
            // A copy, so registering keys changes only this handler, never the table's key map.
            keys = new HashSet<Object>(keyMap.keySet());
        } else {
            keys = null;
        }
    }

    /**
     * Has key column.
     */
    public boolean hasKey() {
        return keyColumn != null;
    }

    public MetadataColumn<?> getKeyColumn() {
        return keyColumn;
    }

    /**
     * Gets the next unused key. Does not register the key.
     */
    public Object getNextKey() {
        // Repeated calls return the same key until it is registered as used.
        checkHasKey();
        return getNextKey(keyColumn);
    }

    /**
     * Registers that a key is used. Does not modify the key column.
     */
    public void registerKeyUsed(Object key) {
        keys.add(key);
    }

    /**
     * Registers that a key is not used. Does not modify the key column.
     */
    public void registerKeyNotUsed(Object key) {
        keys.remove(key);
    }

    /**
     * Is key used.
     */
    public boolean isKeyUsed(Object key) {
        return keys.contains(key);
    }

    private void checkHasKey() {
        if (!hasKey()) {
            throw new IllegalStateException("Not allowed when there is no key column");
        }
    }

    /**
     * Starts from the type's first candidate, nextKey(null), and advances until an unused value
     * appears. For example, with candidates 1, 2, 3 and 1 and 2 used, it returns 3.
     */
    private <T> T getNextKey(MetadataColumn<T> column) {
        T key = (T) column.type().nextKey(null);
        while (isKeyUsed(key)) {
            key = (T) column.type().nextKey(key);
        }
        return key;
    }
}
