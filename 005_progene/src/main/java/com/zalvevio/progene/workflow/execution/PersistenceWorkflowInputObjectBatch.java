/*
 * Named batch of stored objects together with their persistence container, presented as a workflow
 * input batch. Unlike the imported batch, whether it is determined by a single input object is not
 * computed from its contents; the caller fixes it at construction.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.progene.base.workflow.input.ClcObjectAsWorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;

import java.util.List;

public class PersistenceWorkflowInputObjectBatch implements WorkflowInputObjectBatch {
	private final String name;
	private final List<ClcObject> clcObjects;
	private final boolean determinedBySingletonInputObject;
	private PersistenceContainer container;

	public PersistenceWorkflowInputObjectBatch(String name, List<ClcObject> clcObjects, PersistenceContainer container, boolean determinedBySingletonInputObject) {
	    this.name = name;
	    this.clcObjects = clcObjects;
	    this.container = container;
	    this.determinedBySingletonInputObject = determinedBySingletonInputObject;
    }

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<? extends WorkflowInputObject> getObjects() {
		// Each call wraps every object in a new adapter and returns an unmodifiable list.
		// getClcObjects gives the underlying list instead.
		return clcObjects.stream().map(ClcObjectAsWorkflowInputObject::new).toList();
	}

	public List<ClcObject> getClcObjects() {
		return clcObjects;
	}

	@Override
	public boolean isDeterminedBySingletonInputObject() {
		return determinedBySingletonInputObject;
	}

	public PersistenceContainer getContainer() {
		return container;
	}
}
