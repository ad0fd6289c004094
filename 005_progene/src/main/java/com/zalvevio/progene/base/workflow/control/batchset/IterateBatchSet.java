package com.zalvevio.progene.base.workflow.control.batchset;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;

import java.util.List;

/**
 * The batch units of one iteration. Each unit gets input objects per channel: the iterate channel
 * decides the units; the other (tandem) channels are joined to them by a join column. Nested
 * iterations point to the batch set (and unit) they run inside.
 */
public interface IterateBatchSet {

    List<? extends IterateBatchUnit> getBatchUnits();

    BatchSetTable getTable();

    int getChannelCount();

    /** The channel whose objects decide the units. */
    int getIterateChannel();

    /** The column whose values name the units. */
    String getIterateColumn();

    /** All columns that together decide the units (the first is {@link #getIterateColumn()}). */
    List<String> getIterateColumns();

    /** Caption of the iteration (the iterate element's name). */
    String getIterateCaption();

    /** The column the given non-iterate channel is joined on. */
    String getJoinColumn(int channel);

    /** The batch set this one is nested in, or null. */
    IterateBatchSet getParentBatchSet();

    /** One batch unit. */
    interface IterateBatchUnit {

        IterateBatchSet getBatchSet();

        /** The unit of the enclosing iteration this unit runs in, or null. */
        IterateBatchUnit getParentBatchUnit();

        InputSource getInputSource(int channel);

        List<WorkflowInputObject> getInputObjects(int channel);

        /** The unit's value in the iterate column. */
        String getBatchValue();

        /** The join value set for a channel (null when nothing of it joined the unit), else the unit's value in the channel's join column. */
        String getJoinValue(int channel);

        /** The unit's value in any column of the table, or null. */
        String getTableValue(String column);
    }

    /** A batch set that belongs to an Iterate element of the workflow. */
    interface IterateElementBatchSet extends IterateBatchSet {

        WorkflowElement getIterateElement();
    }
}
