// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.execution;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MuteWorkflowElementStepRegistry {
    private static final List<MuteWorkflowElementStepAddOn> ITEMS = new CopyOnWriteArrayList<>();

    private MuteWorkflowElementStepRegistry() {
    }

    public static void register(MuteWorkflowElementStepAddOn item) {
        if (item != null && !ITEMS.contains(item)) {
            ITEMS.add(item);
        }
    }

    public static Collection<MuteWorkflowElementStepAddOn> getAddOns() {
        return Collections.unmodifiableList(ITEMS);
    }
}
