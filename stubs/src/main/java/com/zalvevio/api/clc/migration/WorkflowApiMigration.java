// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration;

import com.zalvevio.api.base.workflow.WorkflowElement;

/** A migration of a whole workflow between workflow API versions; applying it hands the collected structure to the applicator. */
public abstract class WorkflowApiMigration<S, T> extends Migration<T> {
    /** Applies the migration, using what was collected into the structure. */
    public interface WorkflowMigrationApplicator<S, T> {
        void applyMigration(T workflow, S structure);
    }

    private final WorkflowMigrationApplicator<S, T> applicator;
    protected S structure;

    protected WorkflowApiMigration(double from, double to, WorkflowMigrationApplicator<S, T> applicator) {
        super(from, to);
        this.applicator = applicator;
    }

    /** Sets structure before migrating. */
    protected abstract void initMigrationStructure();

    /** Whether the migration concerns this element. */
    public boolean doesInclude(WorkflowElement element) {
        return true;
    }

    /** Lets the executor prepare the structure. */
    public final void initMigrationStructure0() {
        initMigrationStructure();
    }

    public S getStructure() {
        return structure;
    }

    public void apply(T workflow) {
        applicator.applyMigration(workflow, structure);
    }
}
