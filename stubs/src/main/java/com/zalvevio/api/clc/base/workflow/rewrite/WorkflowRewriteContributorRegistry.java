// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.rewrite;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Keeps the workflow rewrite contributors the plug-in registers; every workflow run calls them.
public final class WorkflowRewriteContributorRegistry {
    private static final List<WorkflowRewriteContributor> CONTRIBUTORS = new CopyOnWriteArrayList<>();

    private WorkflowRewriteContributorRegistry() {
    }

    public static void register(WorkflowRewriteContributor contributor) {
        if (contributor != null && !CONTRIBUTORS.contains(contributor)) {
            CONTRIBUTORS.add(contributor);
        }
    }

    public static Collection<WorkflowRewriteContributor> getContributors() {
        return Collections.unmodifiableList(CONTRIBUTORS);
    }
}
