/*
 * Moves workflows from API version 1.4 to 1.5 without changing them. doMigrate always returns
 * true, and the applicator does nothing.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.migration.MigrationAdditionApplicationHolder;
import com.zalvevio.api.clc.migration.WorkflowApiMigration;

public class WorkflowApiMigration14To15 extends WorkflowApiMigration<Void, Workflow> {

	@Override
	protected void initMigrationStructure() {}
	
	public WorkflowApiMigration14To15() {
		super (1.4, 1.5, new WorkflowMigrationApplicator<Void, Workflow>() {

			@Override
			public void applyMigration(Workflow workflow, Void structure) {}
		});
	}

	@Override
	protected boolean doMigrate(Workflow object, Target<String> messages, Target<String> errors,MigrationAdditionApplicationHolder additionals) {
		return true;
	}

}
