/*
 * Base for one workflow batch. It keeps the batch name and the parameterised workflow, and asks
 * the shared batch-set context for the output container once, when the batch is built, using the
 * batch definition and name. Algorithm creation is also handed to the context, which receives this
 * batch along with the workflow. By default a batch reports no inputs.
 */
package com.zalvevio.progene.workflow.execution.batch.support;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.progene.workflow.execution.batch.BatchDefinition;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDecider;

import java.util.Collection;
import java.util.Collections;

public abstract class AbstractWorkflowBatchImpl implements AlgoExecutionEnvironment.WorkflowBatch {

	private final String name;
	private final ParameterisedWorkflow pmWorkflow;
	private final WorkflowBatchDecider.WorkflowBatchSetContext ctx;
	private final PersistenceContainer destination;

	public AbstractWorkflowBatchImpl(String name, ParameterisedWorkflow pmWorkflow, WorkflowBatchDecider.WorkflowBatchSetContext ctx, BatchDefinition definition) {
		this.name = name;
		this.pmWorkflow = pmWorkflow;
		this.ctx = ctx;
		// Resolved once here, so getDestination never goes back to the context.
		destination = ctx.getDestination(definition, name);
	}

	public String getName() {
		return name;
	}

	public Algo createAlgo() {
		return ctx.createAlgo(pmWorkflow, this);
	}

	public ParameterisedWorkflow getParameterisedWorkflow() {
		return pmWorkflow;
	}

	@Override
	public PersistenceContainer getDestination() {
		return destination;
	}

	public Collection<PersistenceStructure> getInputs() {
		return Collections.emptySet();
	}

}
