// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

import com.zalvevio.api.base.util.clcurl.ClcLocalObjectUrl;
import com.zalvevio.api.base.util.clcurl.ClcServerObjectUrl;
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

    /**
     * The item's URL on the location, whether the data is there or not: the one set for it, else the same path
     * on that location (clc://local/REFERENCES/PATH is clc://server/REFERENCES/PATH on the server).
     */
    public String getUrl(ReferenceDataLocation location) {
        String url = urls.get(location);
        for (Map.Entry<ReferenceDataLocation, String> set : urls.entrySet()) {
            if (url == null && set.getValue().startsWith(prefix(set.getKey()))) {
                url = prefix(location) + set.getValue().substring(prefix(set.getKey()).length());
            }
        }
        return url;
    }

    private static String prefix(ReferenceDataLocation location) {
        return location == ReferenceDataLocation.LOCAL ? ClcLocalObjectUrl.PREFIX : ClcServerObjectUrl.PREFIX;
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
