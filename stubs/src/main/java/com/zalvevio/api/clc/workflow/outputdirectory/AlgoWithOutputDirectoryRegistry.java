// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.outputdirectory;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AlgoWithOutputDirectoryRegistry {
    private static final List<AlgoWithOutputDirectoryRegistrant> ITEMS = new CopyOnWriteArrayList<>();

    private AlgoWithOutputDirectoryRegistry() {
    }

    public static void register(AlgoWithOutputDirectoryRegistrant item) {
        if (item != null && !ITEMS.contains(item)) {
            ITEMS.add(item);
        }
    }

    public static Collection<AlgoWithOutputDirectoryRegistrant> getRegistrants() {
        return Collections.unmodifiableList(ITEMS);
    }
}
