// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration.executors;

import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.clc.migration.MigrationHistory;
import java.util.List;

/** A migration found for a workflow or element, ready to be applied. */
public interface MigrationApplicable {
    Named getSource();

    MigrationHistory getHistory();

    List<String> getErrors();

    List<String> getMessages();

    double getNewVersion();

    boolean isEmpty();

    /** Makes the changes. */
    default void apply() {
    }
}
