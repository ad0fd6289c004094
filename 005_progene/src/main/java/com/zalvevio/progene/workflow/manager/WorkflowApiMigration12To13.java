/*
 * Migrates workflows from API version 1.2 to 1.3 by giving output-action elements default output
 * parameters. doMigrate runs first: it skips workflows that already have outputs and otherwise
 * stores their output-action elements in the structure field. The applicator receives that element
 * collection. It fills in defaults only for elements whose parameter map is empty, then hands the
 * collection to the workflow's own migrateFrom12To13. Editable workflows fire a migration-started
 * event before any element is touched.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.MigrationAdditionApplicationHolder;
import com.zalvevio.api.clc.migration.WorkflowApiMigration;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.BaseInstalledWorkflow;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import com.zalvevio.api.clc.workflows.OutputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;

import java.util.Collection;

final class WorkflowApiMigration12To13 extends WorkflowApiMigration<Collection<? extends WorkflowElement>,Workflow>{
	
	protected void initMigrationStructure() {
		// Starts each migration with an empty list, so an applicator run without a successful
		// doMigrate has no elements to change.
		structure = CreateList.of();
	}

	WorkflowApiMigration12To13() {
		super(1.2, 1.3, new WorkflowMigrationApplicator<Collection<? extends WorkflowElement>, Workflow>() {

			@Override
			public void applyMigration(Workflow workflow, Collection<? extends WorkflowElement> structure) {
				
				if(workflow instanceof EditableWorkflow) {
					
					EditableWorkflow ewf = (EditableWorkflow)workflow;
					// The event is fired before any parameter changes, so listeners see the start
					// of the migration ahead of its edits.
					ewf.fireEvent(WorkflowChangeEvent.migrationStarted(ewf));
				}
				
				for(WorkflowElement workflowElement:structure) {
					
					AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(workflowElement);
					
					// Only elements with no parameters at all are given defaults, so existing
					// parameter values are never overwritten.
					if(Null.isEmpty(algoParameters.asMap())) {
						
						OutputWorkflowElementInterpreter interpreter = new OutputWorkflowElementInterpreter(algoParameters);
						interpreter.setToDefault();
						workflowElement.setParameters(WorkflowElementBeanParameterInternal.createFrom(algoParameters));
						// The interpreter's output key is registered under the CREATOR role, which
						// marks that parameter as the one producing the element's output.
						workflowElement.setParametersByRole(CreateMap.of(interpreter.outputKey.getUniqueKey(), WorkflowRole.CREATOR));
					}
				}
				
				// BaseWorkflow is checked first, so a workflow that is both kinds is migrated only
				// as a BaseWorkflow here.
				if(workflow instanceof BaseWorkflow)
					((BaseWorkflow)workflow).migrateFrom12To13(structure);
				else if(workflow instanceof BaseInstalledWorkflow)
					((BaseInstalledWorkflow)workflow).migrateFrom12To13(structure);
				
				// This check is separate from the one above, so an editable workflow that is also
				// a base workflow runs both migrateFrom12To13 methods.
				if(workflow instanceof EditableWorkflow)
				((EditableWorkflow)workflow).migrateFrom12To13(structure, new WorkbenchMigrationInitializer());
			}
		});
	}

	@Override
	protected boolean doMigrate(Workflow object, Target<String> messages, Target<String> errors, MigrationAdditionApplicationHolder additionals) {
		
		// A workflow that already has outputs returns false and keeps its current structure.
		if(object.getWorkflowOutputs().size() > 0)
			return false;
		
		structure = IterableTools.getFilteredList(object.getWorkflowElements(), new Filter<WorkflowElement>() {

			@Override
			public boolean doesInclude(WorkflowElement object) {
				
				return WorkflowBaseTool.isOutputAction(object);
			}
			
		});
		
		return true;
	}
}
