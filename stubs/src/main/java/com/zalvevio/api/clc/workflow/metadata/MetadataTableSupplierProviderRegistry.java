// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.metadata;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MetadataTableSupplierProviderRegistry {
    private static final List<MetadataTableSupplierProvider> ITEMS = new CopyOnWriteArrayList<>();

    private MetadataTableSupplierProviderRegistry() {
    }

    public static void register(MetadataTableSupplierProvider item) {
        if (item != null && !ITEMS.contains(item)) {
            ITEMS.add(item);
        }
    }

    public static Collection<MetadataTableSupplierProvider> getProviders() {
        return Collections.unmodifiableList(ITEMS);
    }
}
