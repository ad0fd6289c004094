package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;

import java.util.List;
import java.util.Map;

/**
 * Class which provides batch sets.
 */
public interface WorkflowBatchDecider {
  /**
   * Shared instance that reports no external batching. Its other methods throw
   * UnsupportedOperationException.
   */
  WorkflowBatchDecider NULL_INSTANCE = new NullWorkflowBatchDecider();

  /** Indicates the use of external batching, e.g. using iterate components. */
  boolean isExternalBatching();
  /** Indicates whether the external batching is a single iterate components. */
  boolean isSimpleExternalBatching();

  /** Asks to create a workflow batch set according to some logic. */
  AlgoExecutionEnvironment.WorkflowBatchSet createBatchSet(WorkflowBatchSetContext context) throws WorkflowBatchDeciderException;

  /** Context with methods to interact with system. */
  interface WorkflowBatchSetContext {
    /** Gets the list of predefined batches. */
    List<? extends WorkflowInputObjectBatch> getObjectBatches(WorkflowElement inputBuilderElement) throws WorkflowBatchDeciderException;
    /** Gets the workflow to run as a batch set. */
    Workflow getWorkflow();
    /** Gets the resulting workflow for the getWorkflow() input, but where iterate elements represent metadata columns instead of connections. */
    Workflow getWorkflowSupportingExternallySetMetadata();
    /** Gets base persistence container to use for the batch set. */
    PersistenceContainer getBatchSetDestination();
    /** Gets the persistence container for a batch unit. */
    PersistenceContainer getDestination(BatchDefinition batchDefinition, String activityName);
    /** Gets the subdirectory name for a batch unit. */
    String getExportSubDirectoryName(BatchDefinition batchDefinition, String activityName);
    /** Gets metadata for the batch set. */
    MetadataTableObject getCombinedMetadataTable();
    /** Finish the current batch operation. */
    void finish();
    /** Creates copies of configured parameters for the getWorkflow(). In case they need to be altered by the batch set. */
    Map<String, WorkflowElementBeanParameterInternal> createCopiedConfiguredParameters();
    /** Creates an algorithm for the given workflow and unit batch. */
    Algo createAlgo(ParameterisedWorkflow parameterisedWorkflow, AlgoExecutionEnvironment.WorkflowBatch unitBatch);
  }

  /** Default implementation which throws exceptions on use. */
  static class NullWorkflowBatchDecider implements WorkflowBatchDecider {
    /**
     * Callers that check this first can skip the other methods, which throw.
     */
    @Override public boolean isExternalBatching() {
      return false;
    }
    /**
     * Always throws, because with no external batching there is no kind of batching to report.
     */
    @Override public boolean isSimpleExternalBatching() {
      throw new UnsupportedOperationException("Did not expect this to be called");
    }
    /**
     * Always throws UnsupportedOperationException, so no batch set is ever created through this
     * instance.
     */
    @Override public AlgoExecutionEnvironment.WorkflowBatchSet createBatchSet(WorkflowBatchSetContext context) {
      throw new UnsupportedOperationException("Did not expect this to be called");
    }
  }
}
