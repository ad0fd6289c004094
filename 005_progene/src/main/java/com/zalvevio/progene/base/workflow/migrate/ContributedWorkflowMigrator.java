package com.zalvevio.progene.base.workflow.migrate;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.migration.executors.MigrationApplicable;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Migrations that other parts contribute for a workflow (e.g. element factories and wrappers
 * that know how their elements changed). Contributors register once; each workflow migration
 * run asks all of them.
 */
public final class ContributedWorkflowMigrator {

    /** Adds the migrations a contributor has for the workflow. */
    public interface Contributor {
        void addMigrations(Workflow workflow, Collection<MigrationApplicable> migrations);
    }

    private static final List<Contributor> CONTRIBUTORS = new CopyOnWriteArrayList<>();

    private ContributedWorkflowMigrator() {
    }

    public static void register(Contributor contributor) {
        CONTRIBUTORS.add(contributor);
    }

    public static void addContributedMigrations(Workflow workflow, Collection<MigrationApplicable> migrations) {
        for (Contributor each : CONTRIBUTORS) {
            each.addMigrations(workflow, migrations);
        }
    }
}
