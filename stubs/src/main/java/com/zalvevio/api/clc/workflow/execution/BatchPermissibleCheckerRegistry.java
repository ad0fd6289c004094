// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.execution;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BatchPermissibleCheckerRegistry {
    private static final List<BatchPermissibleChecker> ITEMS = new CopyOnWriteArrayList<>();

    private BatchPermissibleCheckerRegistry() {
    }

    public static void register(BatchPermissibleChecker item) {
        if (item != null && !ITEMS.contains(item)) {
            ITEMS.add(item);
        }
    }

    public static Collection<BatchPermissibleChecker> getCheckers() {
        return Collections.unmodifiableList(ITEMS);
    }
}
