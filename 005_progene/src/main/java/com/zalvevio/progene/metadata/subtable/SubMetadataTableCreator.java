/*
 * Builds a new metadata table from a chosen subset of an input table's columns and rows, saves it
 * into a destination container, and carries the input rows' associations over to the new rows.
 * createAndInsertSubTable runs the steps in a fixed order: pick the columns, fill the rows and add
 * a history entry inside a no-undo block, insert the table, then turn input-to-output row
 * positions into row references for the association step. Every choice of which columns and rows
 * to keep comes from the caller's Input. Its predicates are asked once while the table is built
 * and again while the history is written, so they must give the same answers each time.
 */
package com.zalvevio.progene.metadata.subtable;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.lazyreference.ClcObjectHolder;
import com.zalvevio.progene.metadata.MetadataObjectModificationExecutor;
import com.zalvevio.progene.metadata.association.AssociationInheritor;
import com.zalvevio.progene.metadata.association.AssociationInheritorResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SubMetadataTableCreator {

  /**
   * Progress text on the Activity changes at each phase. The returned table is the object held by
   * the holder that insertBefore returns, and the associations are attached to that inserted
   * table.
   */
  public static MetadataTableObject createAndInsertSubTable(Input input) throws InterruptedException, PersistenceException {
    MetadataBridge bridge = MetadataBridge.instance();

    MetadataTableObject inputTable = input.getInputTable();
    MetadataTableReference inputTableReference = bridge.tableReferenceFrom(inputTable);
    Activity activity = input.getActivity();
    activity.setCurrentActivity("Determining columns");
    List<MetadataColumn<?>> inputColumns = bridge.columnsOf(inputTable);
    List<MetadataColumn<?>> includeColumns = new ArrayList<MetadataColumn<?>>();
    // Output columns keep the input table's column order, filtered by the Input predicate.
    for(MetadataColumn<?> inputColumn : inputColumns) {
      MetadataColumnReference columnReference = MetadataColumnReference.newInstance(inputTableReference, inputColumn.id());
      if(input.isIncludeColumn(columnReference)) {
        includeColumns.add(inputColumn);
      }
    }
    String tableName = getOutputTableName(inputTable);
    MetadataTableObject outputTable = bridge.createTableObject(tableName);

    // Columns, rows and the history entry are all added between these two block calls, and the
    // table is inserted into the destination only after the block is closed.
    outputTable.startNoUndoBlock();
    bridge.addColumns(outputTable, includeColumns);

    activity.setCurrentActivity("Determining rows");
    Map<MetadataRowReference, Integer> inputToOutputRowIndex = insertRows(input, includeColumns, inputTable, inputTableReference, outputTable, bridge);

    HistoryEntry historyEntry = createHistoryEntry(input);
    outputTable.addHistory(historyEntry);
    outputTable.endNoUndoBlock();

    activity.setCurrentActivity("Saving metadata table");
    PersistenceContainer destination = input.getDestination();
    // The holder's object is used from here on, so row references and associations are built
    // against the table as it sits in the destination.
    ClcObjectHolder inserted = (ClcObjectHolder)destination.insertBefore(outputTable, null, null);
    MetadataTableObject insertedTable = (MetadataTableObject)inserted.getObject();
    // Output positions can only become row references after insertion, because the references are
    // built from the inserted table's reference and row ids.
    Map<MetadataRowReference, MetadataRowReference> inputToOutputRowReference = getAsRowReferenceMap(inputToOutputRowIndex, insertedTable, bridge);
    addAssociations(inputToOutputRowReference, insertedTable, bridge, activity, input);

    return insertedTable;
  }

  /**
   * Returns a map, in input row order, from each included input row to the position of its row in
   * outputRows. All output rows are added to the table in a single addRows call at the end.
   */
  private static Map<MetadataRowReference, Integer> insertRows(Input input, List<MetadataColumn<?>> includeColumns, MetadataTableObject inputTable, MetadataTableReference inputTableReference, MetadataTableObject outputTable, MetadataBridge bridge) {
    MetadataTableModel tableModel = bridge.asTableModel(inputTable);
    int rowCount = tableModel.getRowCount();
    boolean mergeRowsWithSameCells = input.isMergeRowsWithSameCells();
    Map<MetadataRowReference, Integer> inputToOutputRowIndex = new LinkedHashMap<MetadataRowReference, Integer>();
    // Keys are lists of cell values in included-column order. List equality compares element by
    // element and treats two null elements as equal, so rows with identical values in every
    // included column get the same key.
    Map<List<Object>, Integer> valuesToOutputRowIndex = new HashMap<List<Object>, Integer>();
    List<MetadataRow> outputRows = new ArrayList<MetadataRow>();
    int outputRowCount = 0;
    for(int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
      long rowId = tableModel.toRowId(rowIndex);
      MetadataRowReference rowReference = MetadataRowReference.newInstance(inputTableReference, rowId);
      if(input.isIncludeRow(rowReference)) {
        MetadataRow inputRow = bridge.row(inputTable, rowId);
        Integer outputRowIndex;
        // Example with merging on, where included cells are A=(x,1), B=(y,2) and C=(x,1). A
        // creates output row 0, B creates row 1 and C reuses row 0. Two rows are written, and both
        // A and C map to 0.
        if(mergeRowsWithSameCells) {
          List<Object> values = new ArrayList<Object>(includeColumns.size());
          for(MetadataColumn<?> column : includeColumns) {
            Object value = inputRow.valueAt(column);
            values.add(value);
          }
          outputRowIndex = valuesToOutputRowIndex.get(values);
          if(outputRowIndex == null) {
            outputRows.add(copyRow(inputRow, includeColumns));
            outputRowIndex = outputRowCount++;
            valuesToOutputRowIndex.put(values, outputRowIndex);
          }
        } else {
          // Without merging, each included input row gets its own output row, so positions run 0,
          // 1, 2 and so on in input order.
          outputRows.add(copyRow(inputRow, includeColumns));
          outputRowIndex = outputRowCount++;
        }
        inputToOutputRowIndex.put(rowReference, outputRowIndex);
      }
    }
    bridge.addRows(outputTable, outputRows);
    return inputToOutputRowIndex;
  }

  /**
   * Copies only the listed columns' values into a new row; columns not in the list are left out.
   */
  private static MetadataRow copyRow(MetadataRow inputRow, List<MetadataColumn<?>> columns) {
    MetadataRow.Builder builder = MetadataRow.build();
    for(MetadataColumn<?> column : columns) {
      Object value = inputRow.valueAt(column);
      builder.put(column, value);
    }
    return builder.done();
  }

  /**
   * Relies on output position i being the i-th row passed to addRows, as seen through the inserted
   * table's model. The entry order of the input map is kept.
   */
  private static Map<MetadataRowReference, MetadataRowReference> getAsRowReferenceMap(Map<MetadataRowReference, Integer> inputToOutputRowIndex, MetadataTableObject outputTable, MetadataBridge bridge) {
    MetadataTableReference outputTableReference = bridge.tableReferenceFrom(outputTable);
    MetadataTableModel outputTableModel = bridge.asTableModel(outputTable);
    Map<MetadataRowReference, MetadataRowReference> result = new LinkedHashMap<MetadataRowReference, MetadataRowReference>();
    for(Map.Entry<MetadataRowReference, Integer> entry : inputToOutputRowIndex.entrySet()) {
      MetadataRowReference inputRowReference = entry.getKey();
      int outputRowIndex = entry.getValue();
      long rowId = outputTableModel.toRowId(outputRowIndex);
      MetadataRowReference outputRowReference = MetadataRowReference.newInstance(outputTableReference, rowId);
      result.put(inputRowReference, outputRowReference);
    }
    return result;
  }

  /**
   * Recomputes the column and row selections from the Input predicates instead of reusing what
   * createAndInsertSubTable found, and records them as two parameter entries.
   */
  private static HistoryEntry createHistoryEntry(Input input) {
    ApplicationContext applicationContext = input.getApplicationContext();
    HistoryEntry historyEntry = new HistoryEntry("Create New Metadata Table", applicationContext);
    MetadataTableObject inputTable = input.getInputTable();
    historyEntry.addReferredObject(inputTable);
    MetadataBridge bridge = MetadataBridge.instance();
    MetadataTableReference inputTableReference = bridge.tableReferenceFrom(inputTable);
    List<MetadataColumn<?>> inputColumns = bridge.columnsOf(inputTable);
    Collection<String> includeColumnNames = new ArrayList<String>();
    for(MetadataColumn<?> inputColumn : inputColumns) {
      MetadataColumnReference columnReference = MetadataColumnReference.newInstance(inputTableReference, inputColumn.id());
      if(input.isIncludeColumn(columnReference)) {
        includeColumnNames.add(inputColumn.name());
      }
    }
    String includeColumnsValue;
    // When every column is included the parameter reads "All columns"; otherwise it lists the
    // included column names separated by commas.
    if(includeColumnNames.size() < inputColumns.size()) {
      includeColumnsValue = StringUtils.join(includeColumnNames, ", ");
    } else {
      includeColumnsValue = "All columns";
    }
    historyEntry.addParameterEntry("Columns", includeColumnsValue);
    MetadataTableModel tableModel = bridge.asTableModel(inputTable);
    int rowCount = tableModel.getRowCount();
    Collection<Integer> includeRowIndices = new ArrayList<Integer>();
    for(int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
      long rowId = tableModel.toRowId(rowIndex);
      MetadataRowReference rowReference = MetadataRowReference.newInstance(inputTableReference, rowId);
      if(input.isIncludeRow(rowReference)) {
        // Rows are recorded by their zero-based position in the input table model, not by row id.
        // For example, including positions 0 and 2 of 4 rows gives "0, 2".
        includeRowIndices.add(rowIndex);
      }
    }
    String includeRowsValue;
    if(includeRowIndices.size() < rowCount) {
      includeRowsValue = StringUtils.join(includeRowIndices, ", ");
    } else {
      includeRowsValue = "All rows";
    }
    historyEntry.addParameterEntry("Rows", includeRowsValue);
    return historyEntry;
  }

  private static void addAssociations(Map<MetadataRowReference, MetadataRowReference> inputToOutputRowReference, MetadataTableObject outputTable, MetadataBridge bridge, Activity activity, Input input) throws InterruptedException {
    // Association copying uses the Input's executor and application context and the shared
    // activity. Each warning it returns is passed to Input.onWarning in the order returned.
    AssociationInheritorResult addAssociationsResult = AssociationInheritor.addAssociations(inputToOutputRowReference, outputTable, input.getExecutor(), input.getApplicationContext(), activity);
    Collection<String> warnings = addAssociationsResult.getWarnings();
    if(warnings.size() > 0) {
      for(String warning : warnings) {
        input.onWarning(warning);
      }
    }
  }

  /**
   * Appends " selection" to the input name, so a table named Samples yields "Samples selection".
   */
  public static String getOutputTableName(MetadataTableObject inputTable) {
    String inputName = inputTable.getName();
    return inputName + " selection";
  }

  /**
   * Caller-supplied settings and callbacks for one sub-table creation. The include predicates
   * receive references built from the input table's reference and are called once per column or
   * row in each pass.
   */
  public static interface Input {
    public MetadataTableObject getInputTable();
    public ApplicationContext getApplicationContext();
    public Activity getActivity();
    public PersistenceContainer getDestination();
    public boolean isIncludeRow(MetadataRowReference rowReference);
    public boolean isIncludeColumn(MetadataColumnReference columnReference);
    public boolean isMergeRowsWithSameCells();
    public void onWarning(String warning);
    public MetadataObjectModificationExecutor getExecutor();
  }
}
