package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.base.workflow.control.OutputOperationType;
import com.zalvevio.api.clc.base.workflow.control.StaticAlgoParametersAccessor;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTable;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplier;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetColumn;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetRow;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetTable;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetValue;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinitions;
import com.zalvevio.progene.base.workflow.control.distribute.UpstreamBeginIterate;
import com.zalvevio.progene.base.workflow.control.split.EndControlType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves metadata for an element placed after a collect by exposing the batch set table of the
 * iterate whose iterations were collected.
 */
public class MetadataAfterCollectHelper {
  /**
   * Tries to find a metadata supplier for an "unknown" element by looking for a preceding collect.
   */
  public static MetadataTableSupplier tryGetMetadataSupplier(
      WorkflowElement element,
      Collection<? extends WorkflowElement> elements,
      Collection<? extends WorkflowConnection> connections,
      BatchMetadatas batchMetadatas
  ) {
    // Null here covers several cases: no inputs, any non-collect input, or inputs from more than
    // one collect.
    WorkflowElement precedingCollect = findPrecedingCollect(element, connections);
    if (precedingCollect == null) {
      return null;
    }

    // Null when the collect has no known upstream iterate.
    WorkflowElement iterateElement = findRelevantIterate(precedingCollect, elements, connections);
    if (iterateElement == null) {
      return null;
    }

    return new IterateAsMetadataTableSupplier(iterateElement, batchMetadatas);
  }

  /**
   * Finds a preceding collect, if any, of a workflow element.
   * Returns null if no such collect exists.
   * If all of the workflow element's inputs are from the same collect element,
   * it is that element which is returned.
   * Returns null if the workflow element has any inputs from non-collect elements.
   * Also returns null if there are inputs from more than one collect, as that situation makes
   * the post-collect workflow element ambiguous.
   */
  private static WorkflowElement findPrecedingCollect(WorkflowElement element, Collection<? extends WorkflowConnection> connections) {
    String lookForUniqueId = element.getUniqueId();
    WorkflowElement precedingCollect = null;
    for (WorkflowConnection connection : connections) {
      // Only connections into this element count. They are matched by unique id, not by element
      // equality.
      if (!connection.getTarget().getUniqueId().equals(lookForUniqueId)) {
        continue;
      }
      if (connection.getInputReference().getConnectedType() != WorkflowHandler.ConnectedType.INPUT) {
        // Might be a connection to an element parameter - ignore
        continue;
      }
      WorkflowElement precedingElement = connection.getSource();
      EndControlType controlType = EndControlType.tryGetEndControlType(precedingElement, StaticAlgoParametersAccessor.STATIC_PARAMETERS);
      // A single input from a non-collect element makes the whole result null, even if a collect
      // input was already seen.
      if (controlType == null || controlType.getOutputOperationType() != OutputOperationType.COLLECT) {
        return null;
      }
      // Several connections from the same collect are allowed. Only a second, different collect
      // aborts the search.
      if (precedingCollect != null && !precedingCollect.equals(precedingElement)) {
        // More than one collect - ignore
        return null;
      }
      precedingCollect = precedingElement;
    }
    // Still null if the element has no input connections at all.
    return precedingCollect;
  }

  /**
   * Finds the relevant (upstream, begin iterate) iterate element, if any, of a collect element.
   * The innermost upstream iterate, if any, of a preceding collect is returned.
   * That is, if there are multiple iterate elements upstream, the one closest to the collect is returned.
   * For example, this method will return i2 in this situation:
   * [i1 -> i2 -> -> c2 -> c1]
   */
  private static WorkflowElement findRelevantIterate(WorkflowElement precedingCollect, Collection<? extends WorkflowElement> elements, Collection<? extends WorkflowConnection> connections) {
    Map<WorkflowElement,WorkflowElement> collectToUpstreamIterate = getCollectToUpstreamIterate(precedingCollect, elements, connections);
    return getInnermostPossibleUpstreamIterate(precedingCollect, connections, collectToUpstreamIterate);
  }

  private static WorkflowElement getInnermostPossibleUpstreamIterate(WorkflowElement collectElement, Collection<? extends WorkflowConnection> connections, Map<WorkflowElement, WorkflowElement> collectToUpstreamIterate) {
    // Walks up a chain of collects that feed directly into collects. The recursion depth equals
    // the length of that chain.
    WorkflowElement collectToCollect = findPrecedingCollect(collectElement, connections);
    if (collectToCollect != null) {
      return getInnermostPossibleUpstreamIterate(collectToCollect, connections, collectToUpstreamIterate);
    }
    // Null when no collect definition names this collect.
    return collectToUpstreamIterate.get(collectElement);
  }

  private static Map<WorkflowElement, WorkflowElement> getCollectToUpstreamIterate(WorkflowElement precedingCollect, Collection<? extends WorkflowElement> elements, Collection<? extends WorkflowConnection> connections) {
    // The map is built from every collect definition in the workflow, not only those reached from
    // the given collect.
    Collection<CollectDefinition> collectDefinitions = CollectDefinitions.getCollectDefinitions(elements, connections);
    Map<WorkflowElement, WorkflowElement> result = new HashMap<>();
    for (CollectDefinition def : collectDefinitions) {
      WorkflowElement collectElement = def.getCollectElement();
      UpstreamBeginIterate upstreamBeginIterate = def.getUpstreamBeginIterate();
      WorkflowElement iterateElement = upstreamBeginIterate.getIterateElement();
      // If two definitions name the same collect element, the later one overwrites the earlier.
      result.put(collectElement, iterateElement);
    }
    return result;
  }

  /**
   * The table is read from batchMetadatas only when getMetadataTable is called. Each call builds a
   * new table.
   */
  private static class IterateAsMetadataTableSupplier implements MetadataTableSupplier {
    private final WorkflowElement iterateElement;
    private final BatchMetadatas batchMetadatas;

    public IterateAsMetadataTableSupplier(WorkflowElement iterateElement, BatchMetadatas batchMetadatas) {
      this.iterateElement = iterateElement;
      this.batchMetadatas = batchMetadatas;
    }

    @Override
    public MetadataTable getMetadataTable() {
      BatchSetTable batchSetTable = batchMetadatas.getBatchSetTable(iterateElement);
      List<BatchSetColumn> columns = batchSetTable.getColumns();
      List<MetadataColumn<String>> metadataColumns = new ArrayList<>(columns.size());
      for (BatchSetColumn column : columns) {
        // Ids are positional, for example "id-0" and "id-1". Index j in the row loop therefore
        // addresses the matching metadata column. Every column is typed STRING.
        String id = "id-" + metadataColumns.size();
        MetadataColumn<String> metadataColumn = MetadataColumn.newInstance(id, column.getName(), null, MetadataColumnType.STRING);
        metadataColumns.add(metadataColumn);
      }
      MetadataTable.Builder tableBuilder = MetadataTable.build("Metadata table", metadataColumns);

      List<BatchSetRow> rows = batchSetTable.getRows();
      for (BatchSetRow row : rows) {
        MetadataRow.Builder rowBuilder = MetadataRow.build();
        for (int j = 0; j < columns.size(); j++) {
          BatchSetColumn column = columns.get(j);
          BatchSetValue cell = row.getCell(column);
          // A missing cell leaves that column unset in the row rather than failing or inserting a
          // placeholder.
          if (cell == null) {
            continue;
          }
          // The same index j pairs the batch set column with the metadata column created for it,
          // in the same order.
          MetadataColumn<String> metadataColumn = metadataColumns.get(j);
          rowBuilder.put(metadataColumn, cell.getStringValue());
        }
        MetadataRow metadataRow = rowBuilder.done();
        tableBuilder.add(metadataRow);
      }

      return tableBuilder.done();
    }
  }
}
