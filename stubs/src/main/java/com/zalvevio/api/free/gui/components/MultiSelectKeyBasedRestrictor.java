// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;

/** Accepts the object types the key's type constraints name (any ClcObject if it names none). */
public class MultiSelectKeyBasedRestrictor extends MultiSelectClassRestrictor {
    private final ClcObjectKey key;

    public MultiSelectKeyBasedRestrictor(ClcObjectKey key) {
        this(key, "Select elements");
    }

    public MultiSelectKeyBasedRestrictor(ClcObjectKey key, String description) {
        super(typesOf(key), description);
        this.key = key;
    }

    public ClcObjectKey getKey() {
        return key;
    }

    private static Class<?>[] typesOf(ClcObjectKey key) {
        if (key == null || key.getTypeConstraints() == null || key.getTypeConstraints().isEmpty()) {
            return new Class<?>[] {com.zalvevio.api.free.datatypes.ClcObject.class};
        }
        return key.getTypeConstraints().keySet().toArray(new Class<?>[0]);
    }
}
