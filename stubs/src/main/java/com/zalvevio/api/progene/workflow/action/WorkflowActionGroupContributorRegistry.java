// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.action;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WorkflowActionGroupContributorRegistry {
    private static final List<WorkflowActionGroupContributor> ITEMS = new CopyOnWriteArrayList<>();

    private WorkflowActionGroupContributorRegistry() {
    }

    public static void register(WorkflowActionGroupContributor item) {
        if (item != null && !ITEMS.contains(item)) {
            ITEMS.add(item);
        }
    }

    public static Collection<WorkflowActionGroupContributor> getContributors() {
        return Collections.unmodifiableList(ITEMS);
    }
}
