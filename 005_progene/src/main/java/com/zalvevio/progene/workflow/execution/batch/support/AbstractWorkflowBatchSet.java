/*
 * Base for a set of workflow batches that passes each query to the shared batch-set context: the
 * destination, the name (taken from the context's workflow), finishing, and the objects produced.
 * The only produced object reported is the combined metadata table, and only when the context has
 * one.
 */
package com.zalvevio.progene.workflow.execution.batch.support;

import com.zalvevio.api.base.persistence.model.Identified;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDecider;

import java.util.Collection;
import java.util.Collections;

public abstract class AbstractWorkflowBatchSet implements AlgoExecutionEnvironment.WorkflowBatchSet {

	protected final WorkflowBatchDecider.WorkflowBatchSetContext ctx;

	public AbstractWorkflowBatchSet(WorkflowBatchDecider.WorkflowBatchSetContext ctx) {
		this.ctx = ctx;
	}

	public PersistenceContainer getBatchSetDestination() {
		return ctx.getBatchSetDestination();
	}

	public String getName() {
		return ctx.getWorkflow().getName();
	}

	/**
	 * Completion is handled wholly by the context; this class keeps no state of its own.
	 */
	public void finished() {
		ctx.finish();
	}

	public Collection<? extends Identified> getObjectsProducedByBatchSet() {
		MetadataTableObject combinedMetadataTable = ctx.getCombinedMetadataTable();
		if(combinedMetadataTable != null) {
			return Collections.singleton(combinedMetadataTable);
		}
		return Collections.emptySet();
	}

}
