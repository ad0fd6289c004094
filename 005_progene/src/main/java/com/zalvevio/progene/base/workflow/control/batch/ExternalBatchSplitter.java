/*
 * Builds the workflow-level batches in three steps. It finds the primary input, makes one batch
 * per group of that input in the order the groups were found, and then attaches each other input's
 * groups to the batches of the same name. Groups are keyed by batch name, or in metadata mode by
 * each object's value in the input's column. Problems the user can fix are gathered and thrown
 * together as a user exception.
 */
package com.zalvevio.progene.base.workflow.control.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueException;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits the workflow inputs into workflow-level batches. The primary input decides the batches;
 * every other input gives each batch the objects with the same batch name (simple mode) or the
 * same metadata value (metadata mode). An input with a single batch (or value) goes into every
 * batch.
 */
public class ExternalBatchSplitter {

    public ExternalBatches split(ExternalBatchSplitterInput input) throws ExternalBatchSplitterException {
        WorkflowElement primary = null;
        // The first input, in getBatchOnInputs order, that isPrimaryInput accepts becomes the
        // primary input. When there is none, the plain splitter exception is thrown rather than
        // the user exception.
        for (WorkflowElement each : input.getBatchOnInputs()) {
            if (input.isPrimaryInput(each)) {
                primary = each;
                break;
            }
        }
        if (primary == null) {
            throw new ExternalBatchSplitterException("No primary input to batch on");
        }
        boolean byMetadata = input.getBatchMode() == ExternalBatchSplitterInput.ExternalBatchMode.METADATA;

        Map<String, List<WorkflowInputObject>> primaryGroups = groups(input, primary, byMetadata);
        // This happens when the primary input has no batches. In metadata mode it also happens
        // when those batches hold no objects.
        if (primaryGroups.isEmpty()) {
            throw new ExternalBatchSplitterUserException(List.of("No input found for " + primary.getName()));
        }
        List<ExternalBatch> batches = new ArrayList<>();
        // The batches list keeps the run order, which is the insertion order of primaryGroups. The
        // byName map lets other inputs find a batch by its group key.
        Map<String, ExternalBatch> byName = new LinkedHashMap<>();
        for (Map.Entry<String, List<WorkflowInputObject>> each : primaryGroups.entrySet()) {
            ExternalBatch batch = new ExternalBatch(each.getKey());
            batch.add(primary, each.getValue());
            if (byMetadata) {
                // In metadata mode, each batch records the primary input's column together with
                // the value it was split on.
                batch.addMetadata(input.getColumnName(primary), each.getKey());
            }
            batches.add(batch);
            byName.put(each.getKey(), batch);
        }

        // Unmatched groups from all other inputs are collected here so that a single exception
        // reports every one of them.
        List<String> problems = new ArrayList<>();
        for (WorkflowElement other : input.getBatchOnInputs()) {
            if (other.equals(primary)) {
                continue;
            }
            Map<String, List<WorkflowInputObject>> otherGroups = groups(input, other, byMetadata);
            // Take primary batches A and B. If another input has one group named ref, that group
            // goes into both batches. If its only group is A, it joins batch A alone. If its
            // groups are A and C, then A joins batch A and C is reported as a problem.
            if (otherGroups.size() == 1 && !byName.containsKey(otherGroups.keySet().iterator().next())) {
                List<WorkflowInputObject> shared = otherGroups.values().iterator().next();
                for (ExternalBatch batch : batches) {
                    batch.add(other, shared);
                }
                continue;
            }
            for (Map.Entry<String, List<WorkflowInputObject>> each : otherGroups.entrySet()) {
                ExternalBatch batch = byName.get(each.getKey());
                if (batch == null) {
                    problems.add("Input '" + other.getName() + "' has objects for '" + each.getKey() + "', which is not a batch of '" + primary.getName() + "'");
                } else {
                    batch.add(other, each.getValue());
                }
            }
        }
        if (!problems.isEmpty()) {
            throw new ExternalBatchSplitterUserException(problems);
        }
        return new ExternalBatches(batches);
    }

    /** The input's objects by batch name, or by metadata value in metadata mode. */
    private static Map<String, List<WorkflowInputObject>> groups(ExternalBatchSplitterInput input, WorkflowElement element, boolean byMetadata)
            throws ExternalBatchSplitterException {
        Map<String, List<WorkflowInputObject>> groups = new LinkedHashMap<>();
        List<? extends WorkflowInputObjectBatch> batches = input.getBatches(element);
        if (!byMetadata) {
            for (WorkflowInputObjectBatch each : batches) {
                // In simple mode, batches of one input that share a name are merged into a single
                // group, and a batch with no objects still creates its key.
                groups.computeIfAbsent(each.getName(), k -> new ArrayList<>()).addAll(each.getObjects());
            }
            return groups;
        }
        MetadataValueSource source = input.getMetadataValueSource(element);
        String column = input.getColumnName(element);
        List<String> missing = new ArrayList<>();
        for (WorkflowInputObjectBatch batch : batches) {
            for (WorkflowInputObject object : batch.getObjects()) {
                try {
                    String value = source.getMetadataValue(object, column);
                    // An object with no value is grouped under the empty string, so all such
                    // objects form one group.
                    groups.computeIfAbsent(value == null ? "" : value, k -> new ArrayList<>()).add(object);
                } catch (MetadataValueException e) {
                    // A failed lookup does not stop the grouping. Every failure of this input is
                    // collected and thrown once all of its objects have been read.
                    missing.add(e.getMessage());
                }
            }
        }
        if (!missing.isEmpty()) {
            throw new ExternalBatchSplitterUserException(missing);
        }
        return groups;
    }
}
