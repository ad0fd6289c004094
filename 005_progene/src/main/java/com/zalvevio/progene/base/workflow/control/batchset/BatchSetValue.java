package com.zalvevio.progene.base.workflow.control.batchset;

/**
 * A cell of a batch set table.
 */
public interface BatchSetValue {

    /** The value as text; null for a missing value. */
    String getStringValue();
}
