/*
 * Named batch of imported input objects, presented as a workflow input batch. The name and list
 * are stored as given and returned directly.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.progene.base.workflow.input.ImportedWorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;

import java.util.List;

class ImportedWorkflowInputObjectBatch implements WorkflowInputObjectBatch {
	private final String folderName;
    private final List<ImportedWorkflowInputObject> inputObjects;

    public ImportedWorkflowInputObjectBatch(String folderName, List<ImportedWorkflowInputObject> inputObjects) {
	    this.folderName = folderName;
	    this.inputObjects = inputObjects;
    }

    @Override
	public String getName() {
		return folderName;
	}

	@Override
	public List<ImportedWorkflowInputObject> getObjects() {
		return inputObjects;
	}

	@Override
	public boolean isDeterminedBySingletonInputObject() {
		List<? extends WorkflowInputObject> objects = getObjects();
		// A batch with zero or several objects never counts as determined by one object. With
		// exactly one, it does only if its name equals that object's name.
		if (objects.size() != 1) {
			return false;
		}
		WorkflowInputObject object = objects.get(0);
		String thisName = getName();
		String objectName = object.getName();
		return thisName.equals(objectName);
	}
}
