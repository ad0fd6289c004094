// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.batchable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BatchableElementRegistry {
    private static final List<BatchableElementRegistrant> ITEMS = new CopyOnWriteArrayList<>();

    private BatchableElementRegistry() {
    }

    public static void register(BatchableElementRegistrant item) {
        if (item != null && !ITEMS.contains(item)) {
            ITEMS.add(item);
        }
    }

    public static Collection<BatchableElementRegistrant> getRegistrants() {
        return Collections.unmodifiableList(ITEMS);
    }
}
