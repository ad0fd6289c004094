/*
 * Migrates workflows from API version 1.3 to 1.4 by running per-element end migrations registered
 * by class key. In doMigrate, editable workflows run the registered end migration on each matching
 * element. They then wrap the workflow in a Context, which is added to the caller's holder and to
 * EndMigrationContextsRegistry. Installed or base workflows are not changed. For those, one error
 * is reported if any element has an end migration. The applicator only fires a migration-started
 * event for editable workflows.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.AbstractEndMigration;
import com.zalvevio.api.clc.migration.Migration;
import com.zalvevio.api.clc.migration.MigrationAdditionApplicationHolder;
import com.zalvevio.api.clc.migration.MigrationRegistry;
import com.zalvevio.api.clc.migration.MigrationSimpleApplicable;
import com.zalvevio.api.clc.migration.WorkflowApiMigration;
import com.zalvevio.api.clc.workflows.BaseInstalledWorkflow;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;
import com.zalvevio.progene.workflow.migration.EditableWorkflowEndMigrationContext;
import com.zalvevio.progene.workflow.migration.EndMigrationContextsRegistry;

import java.util.Collection;
import java.util.Optional;

public final class WorkflowApiMigration13To14 extends WorkflowApiMigration<Void, Workflow> {
	/**
	 * Serves as the end-migration context for an editable workflow and passes every added
	 * applicable on to the caller's holder, so element migrations can queue follow-up work.
	 */
	static class Context extends EditableWorkflowEndMigrationContext implements MigrationAdditionApplicationHolder {

		public Context(EditableWorkflow workflow, MigrationAdditionApplicationHolder holder) {
			super(workflow);
			this.holder = holder;
		}

		private final MigrationAdditionApplicationHolder holder;

		@Override
		public void add(MigrationSimpleApplicable applicable) {
			holder.add(applicable);
		}
	}

	@Override
	protected void initMigrationStructure() {
		// No structure is collected, because the element changes happen directly inside doMigrate.
		structure = null;
	}

	public WorkflowApiMigration13To14() {
		super(1.3, 1.4, new WorkflowMigrationApplicator<Void, Workflow>() {
			@Override
			public void applyMigration(Workflow workflow, Void structure) {
				if (workflow instanceof EditableWorkflow) {
					EditableWorkflow ewf = (EditableWorkflow) workflow;
					ewf.fireEvent(WorkflowChangeEvent.migrationStarted(ewf));
				}
			}
		});
	}

	@Override
	protected boolean doMigrate(Workflow object, Target<String> messages, Target<String> errors,
			MigrationAdditionApplicationHolder additionals) {
		boolean hasChanges = false;
		if (object instanceof EditableWorkflow) {
			Context context = new Context((EditableWorkflow) object, additionals);
			for (WorkflowElement element : object.getWorkflowElements()) {
				Optional<Migration<?>> migration = MigrationRegistry.getEndMigration(element.getClassKey());
				if (migration.isPresent()) {
					if (migration.get() instanceof AbstractEndMigration) {
						AbstractEndMigration em = (AbstractEndMigration) migration.get();
						// An end migration runs only when its source version equals the element's
						// version. Its history is copied only when migrate reports a change.
						if (em.from() == element.getVersion() && em.migrate(element, messages, errors, context)) {
							em.getHistory().stream().forEachOrdered(h -> addHistory(h.s1, h.s2));
							hasChanges = true;
						}
					}
				}
			}
			// The context is registered even when no element changed, so the holder and the
			// registry always receive it for editable workflows.
			additionals.add(context);
			EndMigrationContextsRegistry.register(context);
		} else if (object instanceof BaseWorkflow || object instanceof BaseInstalledWorkflow) {
			// Installed workflows cannot be end-migrated; report it if any element would need it
			Collection<? extends WorkflowElement> elements = object.getWorkflowElements();
			for (WorkflowElement element : elements) {
				Optional<Migration<?>> migration = MigrationRegistry.getEndMigration(element.getClassKey());
				if (migration.isPresent()) {
					// The error is added once, at the first element that has an end migration,
					// because of the break below.
					errors.put(
							"Cannot migrate installed workflows from API version 1.3 to 1.4. Please consult the migration section in the manual for possible solutions.");
					break;
				}
			}
			// Installed workflows always report success, even when an error was added. Workflows
			// of any other type fall through and return false.
			return true;
		}
		return hasChanges;
	}

}
