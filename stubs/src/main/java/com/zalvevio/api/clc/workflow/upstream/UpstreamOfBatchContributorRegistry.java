// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.upstream;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UpstreamOfBatchContributorRegistry {
    private static final List<UpstreamOfBatchContributor> ITEMS = new CopyOnWriteArrayList<>();

    private UpstreamOfBatchContributorRegistry() {
    }

    public static void register(UpstreamOfBatchContributor item) {
        if (item != null && !ITEMS.contains(item)) {
            ITEMS.add(item);
        }
    }

    public static Collection<UpstreamOfBatchContributor> getContributors() {
        return Collections.unmodifiableList(ITEMS);
    }
}
