/*
 * Reports the outcome of a table-to-table import: the pairs of matched source and target rows, and
 * counts of added columns, added rows and updated rows. The two query methods separate "some rows
 * matched" from "something actually changed".
 */
package com.zalvevio.progene.metadata.importtotable;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;

import java.util.Collection;

public class TableToTableImportResult {

  private final Collection<Pair<MetadataRowReference, MetadataRowReference>> sourceAndTargetRows;
  private final int columnAdditionCount;
  private final int rowAdditionCount;
  private final int rowUpdateCount;

  public TableToTableImportResult(Collection<Pair<MetadataRowReference, MetadataRowReference>> sourceAndTargetRows,
      int columnAdditionCount,
      int rowAdditionCount,
      int rowUpdateCount) {
    this.sourceAndTargetRows = sourceAndTargetRows;
    this.columnAdditionCount = columnAdditionCount;
    this.rowAdditionCount = rowAdditionCount;
    this.rowUpdateCount = rowUpdateCount;
  }

  public Collection<Pair<MetadataRowReference, MetadataRowReference>> getSourceAndTargetRows() {
    return sourceAndTargetRows;
  }

  public int getColumnAdditionCount() {
    return columnAdditionCount;
  }

  public int getRowUpdateCount() {
    return rowUpdateCount;
  }

  public int getRowAdditionCount() {
    return rowAdditionCount;
  }

  public boolean isAnyChanges() {
    // True if any of the three counts is positive; matched rows with all counts at zero give
    // false.
    return columnAdditionCount > 0 || rowAdditionCount > 0 || rowUpdateCount > 0;
  }

  public boolean isAnyRowMatches() {
    // Based on matched pairs, not on the counts; a null collection makes this throw
    // NullPointerException.
    return sourceAndTargetRows.size() > 0;
  }
}
