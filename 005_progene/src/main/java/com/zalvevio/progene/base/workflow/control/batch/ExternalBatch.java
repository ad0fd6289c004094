package com.zalvevio.progene.base.workflow.control.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.metadata.DefaultMetadataColumnAndValue;
import com.zalvevio.api.clc.base.workflow.metadata.MetadataColumnAndValue;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One workflow-level batch: its name, the objects each input element gets, and the metadata that
 * describes it.
 */
public class ExternalBatch {

    private final String name;
    private final Map<WorkflowElement, List<WorkflowInputObject>> inputObjects = new LinkedHashMap<>();
    private final List<MetadataColumnAndValue> metadataEntries = new ArrayList<>();

    ExternalBatch(String name) {
        this.name = name;
    }

    void add(WorkflowElement inputElement, Collection<? extends WorkflowInputObject> objects) {
        inputObjects.computeIfAbsent(inputElement, k -> new ArrayList<>()).addAll(objects);
    }

    void addMetadata(String column, String value) {
        metadataEntries.add(new DefaultMetadataColumnAndValue(column, value));
    }

    public String getName() {
        return name;
    }

    /** The objects of the input element in this batch (empty when it has none). */
    public Collection<WorkflowInputObject> getInputObjects(WorkflowElement inputElement) {
        return new ArrayList<>(inputObjects.getOrDefault(inputElement, List.of()));
    }

    public Collection<MetadataColumnAndValue> getMetadataEntries() {
        return new ArrayList<>(metadataEntries);
    }
}
