// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/** One data object of a reference-data element, with its URL per location. */
public class ReferenceDataItem implements ReferenceDataEqualityKeyable {
    private final String name;
    private final Map<ReferenceDataLocation, String> urls = new EnumMap<>(ReferenceDataLocation.class);

    public ReferenceDataItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUrl(ReferenceDataLocation location, String url) {
        urls.put(location, url);
    }

    public String getUrl(ReferenceDataLocation location) {
        return urls.get(location);
    }

    @Override
    public ItemEqualityKey getEqualityKey() {
        return new ItemEqualityKey(name);
    }

    public static final class ItemEqualityKey implements ReferenceDataEqualityKey {
        private final String name;

        public ItemEqualityKey(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ItemEqualityKey && Objects.equals(name, ((ItemEqualityKey) o).name);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(name);
        }
    }
}
