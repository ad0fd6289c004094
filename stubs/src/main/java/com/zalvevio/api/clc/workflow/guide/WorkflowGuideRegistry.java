// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WorkflowGuideRegistry {
    private static final List<WorkflowGuideRegistrant> ITEMS = new CopyOnWriteArrayList<>();

    private WorkflowGuideRegistry() {
    }

    public static void register(WorkflowGuideRegistrant item) {
        if (item != null && !ITEMS.contains(item)) {
            ITEMS.add(item);
        }
    }

    public static Collection<WorkflowGuideRegistrant> getRegistrants() {
        return Collections.unmodifiableList(ITEMS);
    }
}
