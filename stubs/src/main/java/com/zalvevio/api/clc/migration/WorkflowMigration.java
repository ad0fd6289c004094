// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration;

import com.zalvevio.api.clc.migration.executors.MigrationApplicable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** All migrations found for one workflow. */
public class WorkflowMigration {
    private final List<MigrationApplicable> migrations = new ArrayList<>();

    public WorkflowMigration(Collection<? extends MigrationApplicable> migrations) {
        this.migrations.addAll(migrations);
    }

    public List<MigrationApplicable> getNonEmptyMigrations() {
        List<MigrationApplicable> result = new ArrayList<>();
        for (MigrationApplicable m : migrations) {
            if (!m.isEmpty()) {
                result.add(m);
            }
        }
        return result;
    }

    public boolean hasMigrations() {
        return !getNonEmptyMigrations().isEmpty();
    }

    public boolean hasErrors() {
        return !getMigrationErrors().isEmpty();
    }

    public List<String> getMigrationErrors() {
        List<String> errors = new ArrayList<>();
        for (MigrationApplicable m : migrations) {
            errors.addAll(m.getErrors());
        }
        return errors;
    }

    public void applyMigrations() {
        for (MigrationApplicable m : getNonEmptyMigrations()) {
            m.apply();
        }
    }

    public List<MigrationHistory> historyEntries() {
        List<MigrationHistory> result = new ArrayList<>();
        for (MigrationApplicable m : getNonEmptyMigrations()) {
            if (m.getHistory() != null) {
                result.add(m.getHistory());
            }
        }
        return result;
    }
}
