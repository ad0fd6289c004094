package com.zalvevio.progene.base.workflow.control.batchset;

/**
 * A column of a batch set table (a metadata column or the batch name).
 */
public interface BatchSetColumn {

    String getName();
}
