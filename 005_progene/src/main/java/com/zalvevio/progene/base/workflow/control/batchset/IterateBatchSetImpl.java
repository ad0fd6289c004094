/*
 * Holds a batch set and its units, filled through Builder and its BatchUnitBuilder: begin() makes
 * an empty set, the Builder setters write its fields, each beginUnit()/finishUnit() pair appends
 * one Unit, and finish() returns the set. Each unit keeps its own column values, per-channel
 * sources, objects and join values, and reads the iterate and join columns from the set it was
 * begun for. getTable derives columns and rows from the units at the time of the call.
 * Builder.iterateElement swaps in a ForElement that also carries the Iterate element and takes the
 * element's name as caption.
 */
package com.zalvevio.progene.base.workflow.control.batchset;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Batch set built unit by unit, see {@link #begin()}. The table has the iterate columns first,
 * then every other column a unit gave a value for, in the order first seen.
 */
public class IterateBatchSetImpl implements IterateBatchSet {

    private String caption = "";
    /**
     * Defaults to a single channel; builders that use more set it explicitly.
     */
    private int channelCount = 1;
    /**
     * Defaults to channel 0, which is also what every builder in this document sets.
     */
    private int iterateChannel;
    private List<String> iterateColumns = new ArrayList<>();
    /**
     * Only channels with an explicit entry are stored; getJoinColumn falls back to the first
     * iterate column for the rest.
     */
    private final Map<Integer, String> joinColumns = new HashMap<>();
    private IterateBatchSet parent;
    /**
     * Appended by BatchUnitBuilder.finishUnit in the order units are finished, which is also the
     * row order of getTable.
     */
    private final List<Unit> units = new ArrayList<>();

    IterateBatchSetImpl() {
    }

    public static Builder begin() {
        return new Builder(new IterateBatchSetImpl());
    }

    @Override
    public List<Unit> getBatchUnits() {
        return Collections.unmodifiableList(units);
    }

    @Override
    public BatchSetTable getTable() {
        // A LinkedHashSet keeps the iterate columns first and drops repeats, so a unit that also
        // has a value for an iterate column adds no second column. Example: iterate columns
        // [Batch], unit 1 values {Batch=a, Age=3}, unit 2 values {Batch=b, Sex=F} gives columns
        // Batch, Age, Sex.
        Set<String> names = new LinkedHashSet<>(iterateColumns);
        for (Unit each : units) {
            names.addAll(each.values.keySet());
        }
        final List<BatchSetColumn> columns = new ArrayList<>();
        for (final String name : names) {
            columns.add(() -> name);
        }
        final List<BatchSetRow> rows = new ArrayList<>();
        for (final Unit each : units) {
            // Each row looks up the unit's value by column name, so a column the unit never set
            // yields a cell whose value is null (unit 1's Sex cell in the example above).
            rows.add(column -> {
                final String value = each.values.get(column.getName());
                return () -> value;
            });
        }
        return new BatchSetTable() {
            @Override
            public List<BatchSetColumn> getColumns() {
                return columns;
            }

            @Override
            public List<BatchSetRow> getRows() {
                return rows;
            }
        };
    }

    @Override
    public int getChannelCount() {
        return channelCount;
    }

    @Override
    public int getIterateChannel() {
        return iterateChannel;
    }

    @Override
    public String getIterateColumn() {
        // Null when no iterate columns were given; getBatchValue and getJoinValue then look up a
        // null column name.
        return iterateColumns.isEmpty() ? null : iterateColumns.get(0);
    }

    @Override
    public List<String> getIterateColumns() {
        return Collections.unmodifiableList(iterateColumns);
    }

    @Override
    public String getIterateCaption() {
        return caption;
    }

    @Override
    public String getJoinColumn(int channel) {
        // Example: with no joinColumn call for channel 2 and iterate columns [Batch], channel 2
        // joins on Batch.
        return joinColumns.getOrDefault(channel, getIterateColumn());
    }

    @Override
    public IterateBatchSet getParentBatchSet() {
        return parent;
    }

    /** A batch set of an Iterate element. */
    static final class ForElement extends IterateBatchSetImpl implements IterateElementBatchSet {
        private final WorkflowElement iterateElement;

        ForElement(WorkflowElement iterateElement) {
            this.iterateElement = iterateElement;
        }

        @Override
        public WorkflowElement getIterateElement() {
            return iterateElement;
        }
    }

    /** One unit of the set. */
    public static final class Unit implements IterateBatchUnit {
        private final IterateBatchSetImpl batchSet;
        private IterateBatchUnit parentUnit;
        private final Map<Integer, InputSource> sources = new HashMap<>();
        private final Map<Integer, List<WorkflowInputObject>> objects = new HashMap<>();
        private final Map<Integer, String> joinValues = new HashMap<>();
        private final Map<String, String> values = new LinkedHashMap<>();

        Unit(IterateBatchSetImpl batchSet) {
            this.batchSet = batchSet;
        }

        @Override
        public IterateBatchSet getBatchSet() {
            return batchSet;
        }

        @Override
        public IterateBatchUnit getParentBatchUnit() {
            return parentUnit;
        }

        @Override
        public InputSource getInputSource(int channel) {
            return sources.get(channel);
        }

        @Override
        public List<WorkflowInputObject> getInputObjects(int channel) {
            // A channel with no objects set gives an empty list, never null.
            return objects.getOrDefault(channel, Collections.emptyList());
        }

        @Override
        public String getBatchValue() {
            return values.get(batchSet.getIterateColumn());
        }

        @Override
        public String getJoinValue(int channel) {
            // containsKey, not a null check, so an explicit null join value (as stored for an
            // unmatched tandem channel) is returned as null instead of falling back to the unit's
            // value in the join column.
            return joinValues.containsKey(channel) ? joinValues.get(channel) : values.get(batchSet.getJoinColumn(channel));
        }

        @Override
        public String getTableValue(String column) {
            return values.get(column);
        }
    }

    /** Builds a batch set; {@link #finish()} hands it out. */
    public static final class Builder {
        private IterateBatchSetImpl set;

        Builder(IterateBatchSetImpl set) {
            this.set = set;
        }

        /** Makes the set belong to an Iterate element (keeps what was set so far). */
        public Builder iterateElement(WorkflowElement iterateElement) {
            // Copies every field except units, sharing the iterate column list and copying the
            // join map; callers in this document call it first, before any unit is begun.
            IterateBatchSetImpl forElement = new ForElement(iterateElement);
            forElement.caption = iterateElement.getName();
            forElement.channelCount = set.channelCount;
            forElement.iterateChannel = set.iterateChannel;
            forElement.iterateColumns = set.iterateColumns;
            forElement.joinColumns.putAll(set.joinColumns);
            forElement.parent = set.parent;
            set = forElement;
            return this;
        }

        /** Workflow-level batching, outside any Iterate element; the caption names it. */
        public Builder externalBatching(String caption) {
            set.caption = caption;
            return this;
        }

        public Builder caption(String caption) {
            set.caption = caption;
            return this;
        }

        public Builder channelCount(int channelCount) {
            set.channelCount = channelCount;
            return this;
        }

        public Builder iterateChannel(int iterateChannel) {
            set.iterateChannel = iterateChannel;
            return this;
        }

        public Builder iterateColumns(List<String> iterateColumns) {
            // Copies the list, so later changes to the caller's list do not reach the set.
            set.iterateColumns = new ArrayList<>(iterateColumns);
            return this;
        }

        public Builder joinColumn(int channel, String column) {
            set.joinColumns.put(channel, column);
            return this;
        }

        public Builder parent(IterateBatchSet parent) {
            set.parent = parent;
            return this;
        }

        public BatchUnitBuilder beginUnit() {
            // The new unit is bound to the set held at this moment and is added to it only when
            // finishUnit is called; an unfinished unit is dropped.
            return new BatchUnitBuilder(new Unit(set));
        }

        public IterateBatchSet finish() {
            return set;
        }

        /** Builds one unit; {@link #finishUnit()} adds it to the set. */
        public final class BatchUnitBuilder {
            private final Unit unit;

            BatchUnitBuilder(Unit unit) {
                this.unit = unit;
            }

            public BatchUnitBuilder inputSource(int channel, InputSource source) {
                unit.sources.put(channel, source);
                return this;
            }

            public BatchUnitBuilder inputObjects(int channel, List<? extends WorkflowInputObject> inputObjects) {
                // Copies the list, so each unit owns its objects even when several units are built
                // from one source list.
                unit.objects.put(channel, new ArrayList<>(inputObjects));
                return this;
            }

            public BatchUnitBuilder columnValue(String column, String value) {
                // Writing a column twice keeps the last value but its first position in the unit's
                // column order.
                unit.values.put(column, value);
                return this;
            }

            public BatchUnitBuilder joinValue(int channel, String value) {
                unit.joinValues.put(channel, value);
                return this;
            }

            public BatchUnitBuilder parentUnit(IterateBatchUnit parentUnit) {
                unit.parentUnit = parentUnit;
                return this;
            }

            public void finishUnit() {
                set.units.add(unit);
            }
        }
    }
}
