// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes;

public class ClcKeyValue implements java.io.Serializable {
    private final String key;
    private final Object value;

    public ClcKeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
