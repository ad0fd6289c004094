// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.rewrite;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Keeps the workflow rewrite contributors the plug-in registers.
public final class WorkflowRewriteContributorRegistry {
    private static final List<Object> CONTRIBUTORS = new CopyOnWriteArrayList<>();

    private WorkflowRewriteContributorRegistry() {
    }

    public static void register(Object contributor) {
        if (contributor != null && !CONTRIBUTORS.contains(contributor)) {
            CONTRIBUTORS.add(contributor);
        }
    }

    public static Collection<Object> getContributors() {
        return Collections.unmodifiableList(CONTRIBUTORS);
    }
}
