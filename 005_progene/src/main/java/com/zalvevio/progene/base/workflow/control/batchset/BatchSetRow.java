package com.zalvevio.progene.base.workflow.control.batchset;

/**
 * A row of a batch set table: one batch unit.
 */
public interface BatchSetRow {

    /** The cell in the given column; a cell with a null value when the row has none. */
    BatchSetValue getCell(BatchSetColumn column);
}
