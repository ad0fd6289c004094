package com.zalvevio.progene.base.workflow.control.batchset;

import java.util.List;

/**
 * The batch units of an iteration as a table: a row per unit, a column per value that describes
 * the units (the iterated column first).
 */
public interface BatchSetTable {

    List<BatchSetColumn> getColumns();

    List<BatchSetRow> getRows();
}
