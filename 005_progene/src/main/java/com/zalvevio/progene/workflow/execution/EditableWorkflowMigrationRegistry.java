/*
 * Holds one process-wide registry of remap migrations, keyed by algo class key, each guarded by a
 * predicate on the old algo parameters. registerRemapMigration adds entries. createRemapMigrations
 * looks up the entries for a provider's class key and runs each one whose from() exactly equals
 * the old version and whose constraint accepts the old parameters against the provider's workflow
 * element. The results are collected in a single AlgoWorkflowElementMigrator, which is returned as
 * the only MigrationApplicable. Both methods synchronize on the shared map, so registration and
 * lookup may come from different threads.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.util.MapOfLists;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.AbstractEndMigration;
import com.zalvevio.api.clc.migration.MigrationAdditionApplicationHolder;
import com.zalvevio.api.clc.migration.MigrationHistory;
import com.zalvevio.api.clc.migration.MigrationSimpleApplicable;
import com.zalvevio.api.clc.migration.executors.MigrationApplicable;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.AlgoMigrationInformationProvider;
import com.zalvevio.progene.workflow.migration.EditableWorkflowEndMigrationContext;
import com.zalvevio.progene.workflow.migration.RemapEndMigration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Registry for migrations that only apply to workflow and not the underlying algorithm.
 *
 * These types of migrations are limited to a single migration direction
 * and require an exact match for the old version.
 */
public final class EditableWorkflowMigrationRegistry
{
	private static final EditableWorkflowMigrationRegistry INSTANCE= new EditableWorkflowMigrationRegistry();

	/**
	 * Guarded by its own monitor in both methods that touch it.
	 */
	private final MapOfLists<String, ConstrainedRemapMigration> remapMigrations= MapOfLists.createEmpty();

	private EditableWorkflowMigrationRegistry()
	{

	}

	public static EditableWorkflowMigrationRegistry getInstance()
	{
		return INSTANCE;
	}


	/**
	 * Registers a RemapEndMigration for a replaced algorithm.
	 *
	 * @param classKey
	 *            the algo key as reported by the {@link AlgoMigrationInformationProvider#getClassKey()}.
	 * @param migrationConstraint
	 *            a constraint that apply based on the old algo parameters info
	 * @param migration
	 *            the migration to apply when the prior constraints are met
	 */
	public void registerRemapMigration(String classKey, Function<AlgoParameters, Boolean> migrationConstraint, RemapEndMigration migration)
	{
		synchronized (remapMigrations)
		{
			remapMigrations.add(classKey, new ConstrainedRemapMigration(migrationConstraint, migration));
		}
	}

	List<MigrationApplicable> createRemapMigrations(EditableWorkflow workflow, AlgoMigrationInformationProvider migrationProvider)
	{
		synchronized (remapMigrations)
		{
			final List<ConstrainedRemapMigration> migrations = remapMigrations.get(migrationProvider.getClassKey());
			// With nothing registered for the class key, an empty list is returned and no migrator
			// is created.
			if (migrations.isEmpty())
				return Collections.emptyList();
			AlgoWorkflowElementMigrator migrator = new AlgoWorkflowElementMigrator(workflow);
			for (ConstrainedRemapMigration migration : migrations)
			{
				// The version test is exact equality, so a migration whose from() is 2 applies
				// only when the old version is exactly 2. Both the version test and the parameter
				// constraint must pass.
				if (migration.migration.from() == migrationProvider.getOldVersion() && migration.constraint.apply(migrationProvider.getOldAlgoParameters()))
					migrator.addMigration(migrationProvider.getWorkflowElement(), migration.migration);
			}
			// The migrator is returned even when no candidate passed. In that case
			// numberOfMigrations stays 0 and isEmpty() reports true.
			return Collections.singletonList(migrator);
		}
	}

	/**
	 * Pairs a parameter predicate with the remap migration it gates.
	 */
	static final class ConstrainedRemapMigration
	{
		final Function<AlgoParameters, Boolean> constraint;
		final RemapEndMigration migration;

		ConstrainedRemapMigration(Function<AlgoParameters, Boolean> constraint, RemapEndMigration migration)
		{
			this.constraint= constraint;
			this.migration= migration;
		}
	}

	/**
	 * Accumulates migration results for one workflow. Each migrate call receives the shared
	 * RemapContext, and apply() later forwards to context.apply().
	 */
	static final class AlgoWorkflowElementMigrator implements MigrationApplicable
	{

		private final List<String> messages= new ArrayList<>();

		private final List<String> errors= new ArrayList<>();

		final EditableWorkflow workflow;

		final RemapContext context;

		final MigrationHistory history;

		/**
		 * Counts only the migrate calls that returned true; isEmpty depends on it.
		 */
		int numberOfMigrations= 0;

		AlgoWorkflowElementMigrator(EditableWorkflow workflow)
		{
			this.workflow= workflow;
			this.context= new RemapContext(workflow);
			// The history records the workflow's current version as both its old and its new
			// version.
			this.history= new MigrationHistory(workflow, workflow.getVersion(), workflow.getVersion());
		}

		void addMigration(WorkflowElement element, AbstractEndMigration migration)
		{
			Target<String> target= messages::add;
			// Messages and errors are collected whether or not migrate succeeds, but only a true
			// result increments the count.
			if( migration.migrate(element, target, errors::add, context) )
				numberOfMigrations++;
		}

		public void apply() {
			context.apply();
		}

		@Override
		public Named getSource() {
			return ()->"Element replacement";
		}

		@Override
		public MigrationHistory getHistory() {
			return history;
		}

		@Override
		public List<String> getErrors() {
			return errors;
		}

		@Override
		public List<String> getMessages() {
			return messages;
		}

		/**
		 * Both reported versions are constants, independent of the workflow's own version.
		 */
		public double getOldVersion() {
			return 1.0;
		}

		@Override
		public double getNewVersion() {
			return -1.0;
		}

		@Override
		public boolean isEmpty() {
			return numberOfMigrations == 0;
		}

	}

	/**
	 * Used as the migration context for remap migrations; add ignores every
	 * MigrationSimpleApplicable passed to it.
	 */
	static class RemapContext extends EditableWorkflowEndMigrationContext implements MigrationAdditionApplicationHolder
	{

		public RemapContext(EditableWorkflow workflow) {
			super(workflow);
		}

		@Override
		public void add(MigrationSimpleApplicable applicable) {
		}

	}

}
