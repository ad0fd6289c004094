/*
 * getIterateBatchSet and getExternalBatchSet build a set on first request and cache it under the
 * instance lock until reset. Building gathers the batches of workflow inputs through the abstract
 * accessors, groups their objects into ordered maps from unit key to objects (byBatchName or
 * byMetadataValue), and feeds one map entry per unit into IterateBatchSetImpl's builder. For an
 * Iterate, each incoming connection becomes a channel, with channel 0 driving the units and the
 * others joined to them. Failures to load or read metadata, and missing input, surface as
 * BatchSetUnavailableException.
 */
package com.zalvevio.progene.base.workflow.control.batchset;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.AlgoParametersAccessor;
import com.zalvevio.progene.base.workflow.control.batch.ExternalBatchSplitterInput;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.metadata.IterateMetadataValueSourceLoader;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueException;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Computes the batch sets of a workflow from the input objects of its workflow inputs. An Iterate
 * element gets a unit per batch of the input on its first channel; inputs on its other (tandem)
 * channels are joined to the units by batch name. The workflow-level batching gets a unit per
 * batch of the primary input, or per value of its metadata column in metadata mode. An Iterate
 * whose metadata comes from upstream (Import Metadata) gets a unit per value of the column chosen
 * for it, over the objects of the inputs upstream. Subclasses
 * say where the objects and settings come from. Batch sets are kept until {@link #reset()}.
 */
public abstract class WorkflowBatchSets implements WorkflowBatchSetProvider {

    /**
     * The iterate column in batch-name mode, and the join column of every tandem channel in both
     * modes.
     */
    static final String BATCH_COLUMN = "Batch";

    /**
     * Keyed by the element itself, so lookups depend on WorkflowElement's equals and hashCode.
     */
    private final Map<WorkflowElement, IterateBatchSet> iterateBatchSets = new HashMap<>();
    /**
     * Null until computed, and again after reset.
     */
    private IterateBatchSet externalBatchSet;

    protected abstract ApplicationContext getApplicationContext();

    protected abstract ExternalBatchSplitterInput.ExternalBatchMode getExternalBatchMode();

    protected abstract Workflow getWorkflow();

    protected abstract AlgoParametersAccessor getOutsideAlgoParametersAccessor();

    protected abstract boolean useExternalBatching(WorkflowElement inputElement);

    protected abstract MetadataValueSource getMetadataValueSource(WorkflowElement inputElement);

    protected abstract IterateMetadataValueSourceLoader<? extends MetadataValueSource> getMetadataValueSourceLoader();

    protected abstract List<? extends WorkflowInputObjectBatch> getInputObjectBatches(WorkflowElement inputElement, WorkflowBatchSetsContext ctx);

    protected abstract WorkflowElement getPrimaryExternalBatchingInputElement();

    protected abstract String getExternalBatchingColumn(WorkflowElement inputElement);

    @Override
    public synchronized IterateBatchSet getIterateBatchSet(WorkflowElement iterateElement, WorkflowBatchSetsContext ctx) {
        IterateBatchSet set = iterateBatchSets.get(iterateElement);
        // If creation throws, nothing is stored, so the next call tries again.
        if (set == null) {
            set = createIterateBatchSet(iterateElement, ctx);
            iterateBatchSets.put(iterateElement, set);
        }
        return set;
    }

    @Override
    public synchronized IterateBatchSet getExternalBatchSet(WorkflowBatchSetsContext ctx) {
        if (externalBatchSet == null) {
            externalBatchSet = createExternalBatchSet(ctx);
        }
        return externalBatchSet;
    }

    @Override
    public synchronized void reset() {
        iterateBatchSets.clear();
        externalBatchSet = null;
    }

    /** Workflow-level batching of a single tool run: a unit per given batch. */
    public static IterateBatchSet createExternalBatchingForAlgo(List<? extends WorkflowInputObjectBatch> batches) {
        // One channel, iterated on channel 0, with the batch name as the only iterate column; one
        // unit per batch in list order, with batches of the same name kept as separate units.
        IterateBatchSetImpl.Builder builder = IterateBatchSetImpl.begin()
                .externalBatching("Batching")
                .channelCount(1)
                .iterateChannel(0)
                .iterateColumns(Collections.singletonList(BATCH_COLUMN));
        InputSource source = new NamedInputSource("Input");
        for (WorkflowInputObjectBatch each : batches) {
            builder.beginUnit()
                    .inputSource(0, source)
                    .inputObjects(0, each.getObjects())
                    .columnValue(BATCH_COLUMN, each.getName())
                    .finishUnit();
        }
        return builder.finish();
    }

    private IterateBatchSet createIterateBatchSet(WorkflowElement iterateElement, WorkflowBatchSetsContext ctx) {
        // Connections without a source are skipped; each remaining connection becomes one channel.
        List<WorkflowConnection> incoming = new ArrayList<>();
        for (WorkflowConnection each : getWorkflow().getWorkflowConnections()) {
            if (iterateElement.equals(each.getTarget()) && each.getSource() != null) {
                incoming.add(each);
            }
        }
        if (incoming.isEmpty()) {
            throw new BatchSetUnavailableException("Nothing is connected to " + iterateElement.getName(), true);
        }
        // The connection with the lowest priority becomes channel 0, the iterate channel;
        // List.sort is stable, so equal priorities keep the workflow's connection order.
        incoming.sort(Comparator.comparingInt(WorkflowConnection::getPriority));

        MetadataValueSource iterateMetadata = null;
        IterateMetadataValueSourceLoader<? extends MetadataValueSource> loader = getMetadataValueSourceLoader();
        // Without a loader the Iterate always runs in batch-name mode and gets no metadata
        // columns.
        if (loader != null) {
            try {
                iterateMetadata = loader.load(iterateElement);
            } catch (MetadataValueException e) {
                throw new BatchSetUnavailableException(e.getMessage(), true);
            }
        }

        List<Map<String, List<WorkflowInputObject>>> channels = new ArrayList<>();
        List<InputSource> sources = new ArrayList<>();
        for (WorkflowConnection each : incoming) {
            WorkflowElement source = each.getSource();
            // Batches reaching the source from several inputs are merged by name, so equal names
            // from two inputs form one unit.
            channels.add(byBatchName(getBatchesReaching(source, ctx)));
            sources.add(new NamedInputSource(source.getName()));
        }
        // The column is only asked for when metadata was loaded; with the default getIterateColumn
        // it stays null and the units follow batch names.
        String column = iterateMetadata == null ? null : getIterateColumn(iterateElement);
        if (column != null) {
            List<WorkflowInputObject> objects = new ArrayList<>();
            // Metadata mode regroups only channel 0: its objects are flattened in batch order and
            // grouped by their value in the chosen column, while tandem channels stay keyed by
            // batch name.
            channels.get(0).values().forEach(objects::addAll);
            channels.set(0, byMetadataValue(objects, iterateMetadata, column));
        } else {
            column = BATCH_COLUMN;
        }

        IterateBatchSetImpl.Builder builder = IterateBatchSetImpl.begin()
                .iterateElement(iterateElement)
                .channelCount(channels.size())
                .iterateChannel(0)
                .iterateColumns(Collections.singletonList(column));
        for (int c = 1; c < channels.size(); c++) {
            builder.joinColumn(c, BATCH_COLUMN);
        }
        // Units follow the insertion order of channel 0's map, that is, the order in which each
        // batch name or metadata value was first seen.
        for (Map.Entry<String, List<WorkflowInputObject>> unit : channels.get(0).entrySet()) {
            IterateBatchSetImpl.Builder.BatchUnitBuilder unitBuilder = builder.beginUnit()
                    .columnValue(column, unit.getKey())
                    .inputSource(0, sources.get(0))
                    .inputObjects(0, unit.getValue());
            // Metadata columns are read from the unit's first object only, and a unit with no
            // objects gets none.
            if (iterateMetadata != null && !unit.getValue().isEmpty()) {
                addMetadataColumns(unitBuilder, iterateMetadata, unit.getValue().get(0));
            }
            for (int c = 1; c < channels.size(); c++) {
                Map<String, List<WorkflowInputObject>> other = channels.get(c);
                // A tandem channel with exactly one batch is given whole to every unit; otherwise
                // it is matched by the unit's key, which in metadata mode is a metadata value
                // compared against batch names. Example: channel 1 with batches {a, b} and unit
                // key c gets no objects.
                List<WorkflowInputObject> joined = other.size() == 1 ? other.values().iterator().next() : other.get(unit.getKey());
                unitBuilder.inputSource(c, sources.get(c))
                        .inputObjects(c, joined == null ? Collections.emptyList() : joined)
                        .joinValue(c, joined == null ? null : unit.getKey());
            }
            unitBuilder.finishUnit();
        }
        return builder.finish();
    }

    private static void addMetadataColumns(IterateBatchSetImpl.Builder.BatchUnitBuilder unit, MetadataValueSource metadata, WorkflowInputObject object) {
        // Columns are added after the iterate column, so they follow it in the table; a column
        // equal to the iterate column overwrites the unit's key value.
        for (String column : metadata.getColumnNames()) {
            try {
                unit.columnValue(column, metadata.getMetadataValue(object, column));
            } catch (MetadataValueException e) {
                // the object has no row: the unit shows no value in this column
            }
        }
    }

    private IterateBatchSet createExternalBatchSet(WorkflowBatchSetsContext ctx) {
        WorkflowElement primary = getPrimaryExternalBatchingInputElement();
        // Thrown both when no primary input exists and when the primary input does not use
        // external batching.
        if (primary == null || !useExternalBatching(primary)) {
            throw new BatchSetUnavailableException("The workflow is not run in batches", false);
        }
        List<? extends WorkflowInputObjectBatch> batches = getInputObjectBatches(primary, ctx);
        boolean byMetadata = getExternalBatchMode() == ExternalBatchSplitterInput.ExternalBatchMode.METADATA;
        // Only the primary input's batches are used; other inputs do not shape the workflow-level
        // units.
        String column = byMetadata ? getExternalBatchingColumn(primary) : BATCH_COLUMN;
        Map<String, List<WorkflowInputObject>> units;
        // Fetched only in metadata mode, so batch-name units never get metadata columns.
        MetadataValueSource metadata = byMetadata ? getMetadataValueSource(primary) : null;
        if (byMetadata) {
            List<WorkflowInputObject> objects = new ArrayList<>();
            for (WorkflowInputObjectBatch batch : batches) {
                objects.addAll(batch.getObjects());
            }
            // Objects from all batches are pooled before grouping, so batch boundaries play no
            // part in metadata mode.
            units = byMetadataValue(objects, metadata, column);
        } else {
            units = byBatchName(batches);
        }
        IterateBatchSetImpl.Builder builder = IterateBatchSetImpl.begin()
                .externalBatching("Workflow-level batching")
                .channelCount(1)
                .iterateChannel(0)
                .iterateColumns(Collections.singletonList(column));
        InputSource source = new NamedInputSource(primary.getName());
        for (Map.Entry<String, List<WorkflowInputObject>> each : units.entrySet()) {
            IterateBatchSetImpl.Builder.BatchUnitBuilder unit = builder.beginUnit()
                    .inputSource(0, source)
                    .inputObjects(0, each.getValue())
                    .columnValue(column, each.getKey());
            if (metadata != null && !each.getValue().isEmpty()) {
                addMetadataColumns(unit, metadata, each.getValue().get(0));
            }
            unit.finishUnit();
        }
        return builder.finish();
    }

    /**
     * The column whose values make the batch units of the Iterate, when metadata supplied upstream
     * of it defines them; null when the units follow the batches of its input.
     */
    protected String getIterateColumn(WorkflowElement iterateElement) {
        // Subclasses override this to switch an Iterate to metadata mode; the base class never
        // does.
        return null;
    }

    /** The batches of a workflow input; for another element, those of the inputs upstream of it. */
    private List<WorkflowInputObjectBatch> getBatchesReaching(WorkflowElement element, WorkflowBatchSetsContext ctx) {
        return getBatchesReaching(element, ctx, new HashSet<>());
    }

    private List<WorkflowInputObjectBatch> getBatchesReaching(WorkflowElement element, WorkflowBatchSetsContext ctx, Set<WorkflowElement> visited) {
        // The visited set ends cycles and makes an input reached by two paths count once. Example:
        // input A feeds B and C, both of which feed D; asking for D returns A's batches once.
        if (!visited.add(element)) {
            return new ArrayList<>();
        }
        // The walk stops at workflow inputs; a non-input element with no incoming connections
        // contributes nothing.
        if (element.isInput()) {
            return new ArrayList<>(getInputObjectBatches(element, ctx));
        }
        List<WorkflowInputObjectBatch> result = new ArrayList<>();
        // Upstream batches are concatenated in connection order, not sorted by priority.
        for (WorkflowConnection each : getWorkflow().getWorkflowConnections()) {
            if (element.equals(each.getTarget()) && each.getSource() != null) {
                result.addAll(getBatchesReaching(each.getSource(), ctx, visited));
            }
        }
        return result;
    }

    private static Map<String, List<WorkflowInputObject>> byMetadataValue(List<WorkflowInputObject> objects, MetadataValueSource metadata, String column) {
        Map<String, List<WorkflowInputObject>> units = new LinkedHashMap<>();
        for (WorkflowInputObject object : objects) {
            String value;
            try {
                value = metadata.getMetadataValue(object, column);
            } catch (MetadataValueException e) {
                // Unlike addMetadataColumns, any object without a readable value aborts the whole
                // set here.
                throw new BatchSetUnavailableException(e.getMessage(), true);
            }
            // Null values share one unit with empty values.
            units.computeIfAbsent(value == null ? "" : value, k -> new ArrayList<>()).add(object);
        }
        return units;
    }

    private static Map<String, List<WorkflowInputObject>> byBatchName(List<? extends WorkflowInputObjectBatch> batches) {
        Map<String, List<WorkflowInputObject>> result = new LinkedHashMap<>();
        for (WorkflowInputObjectBatch each : batches) {
            // Batches with the same name are merged in order of first appearance. Example: [a:{x},
            // b:{y}, a:{z}] gives {a=[x, z], b=[y]}.
            result.computeIfAbsent(each.getName(), k -> new ArrayList<>()).addAll(each.getObjects());
        }
        return result;
    }
}
