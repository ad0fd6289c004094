/*
 * Migrates workflows from API 1.1 to 1.2. doMigrate picks the input-action elements as the
 * structure and declines workflows that already have workflow inputs. The applicator then resets
 * each chosen element's parameters to defaults, gives its input key the end-user role and hands
 * the structure to the type-specific migrateFrom11To12 methods; editable workflows also get a
 * WorkbenchMigrationInitializer and a migration-started event. initMigrationStructure sets an
 * empty structure.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.MigrationAdditionApplicationHolder;
import com.zalvevio.api.clc.migration.WorkflowApiMigration;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.BaseInstalledWorkflow;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;

import java.util.Collection;

final class WorkflowApiMigration11To12 extends WorkflowApiMigration<Collection<? extends WorkflowElement>, Workflow> {

	WorkflowApiMigration11To12() {
		// The two numbers are the source and target API versions of this step.
		super(1.1, 1.2, new WorkflowMigrationApplicator<Collection<? extends WorkflowElement>, Workflow>() {

			@Override
			public void applyMigration(final Workflow object, final Collection<? extends WorkflowElement> structure) {
                // The start event is fired before any element is changed.
                if (object instanceof EditableWorkflow ewf) {
                    ewf.fireEvent(WorkflowChangeEvent.migrationStarted(ewf));
                }

                for (WorkflowElement workflowElement : structure) {
                    // Each element's parameters pass through AlgoParameters, are set to defaults
                    // and written back; the role map is replaced with a single entry, so any
                    // earlier role assignments on that element are dropped.
                    final AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(workflowElement);
                    final InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(algoParameters);
                    interpreter.setToDefault();
                    workflowElement.setParameters(WorkflowElementBeanParameterInternal.createFrom(algoParameters));
                    workflowElement.setParametersByRole(CreateMap.of(interpreter.inputKey.getUniqueKey(), WorkflowRole.ENDUSER));
                }
                // The two base types are exclusive branches, but the EditableWorkflow check is
                // separate, so an object of both kinds receives both calls.
                if(object instanceof BaseWorkflow) {
                    ((BaseWorkflow)object).migrateFrom11To12(structure);
                } else if(object instanceof BaseInstalledWorkflow) {
                    ((BaseInstalledWorkflow)object).migrateFrom11To12(structure);
                }
                if(object instanceof EditableWorkflow) {
                    ((EditableWorkflow)object).migrateFrom11To12(structure, new WorkbenchMigrationInitializer());
                }
			}
		});
	}

	@Override
	protected boolean doMigrate(Workflow object, Target<String> messages, Target<String> errors, MigrationAdditionApplicationHolder additionals) {
		// workflows that already have workflow inputs are left untouched
		if(object.getWorkflowInputs().size() > 0) {
			return false;
		}
		this.structure = IterableTools.getFilteredList(object.getWorkflowElements(), new Filter<WorkflowElement>() {
			@Override
			public boolean doesInclude(WorkflowElement object) {
				return WorkflowBaseTool.isInputAction(object);
			}
		});
		return true;
	}

	public void initMigrationStructure() {
		this.structure = CreateList.of();
	}

}
