package com.zalvevio.progene.base.workflow.export;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.workflow.util.WorkflowReferenceDataMode;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceData;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data one parameter of a workflow element refers to, as offered for a workflow installer:
 * the installer can refer to it, bundle a copy or leave it out (the data mode).
 */
public class WorkflowReferenceDataExport {

    /** What kind of data the parameter refers to. */
    public enum ObjectsType {
        /** Reference data downloaded into the references folder. */
        DOWNLOADED_REFERENCES,
        /** Any other data. */
        OTHER
    }

    private final EditableWorkflowElement element;
    private final Key<?> key;
    private final List<ClcObject> clcObjects;
    private final ObjectsType objectsType;
    private final List<WorkflowReferenceObject> referenceObjects;
    private WorkflowReferenceDataMode dataMode;

    /**
     * @param clcObjects       the data, or null when the parameter's value cannot be found
     * @param referenceObjects where the data lies among the reference data (empty for other data)
     */
    public WorkflowReferenceDataExport(EditableWorkflowElement element, Key<?> key, List<ClcObject> clcObjects,
                                       ObjectsType objectsType, List<WorkflowReferenceObject> referenceObjects) {
        this.element = element;
        this.key = key;
        this.clcObjects = clcObjects == null ? null : Collections.unmodifiableList(new ArrayList<>(clcObjects));
        this.objectsType = objectsType;
        this.referenceObjects = referenceObjects == null ? Collections.<WorkflowReferenceObject>emptyList() : new ArrayList<>(referenceObjects);
        this.dataMode = objectsType == ObjectsType.DOWNLOADED_REFERENCES ? WorkflowReferenceDataMode.REFERENCE : WorkflowReferenceDataMode.BUNDLE;
    }

    public EditableWorkflowElement getElement() {
        return element;
    }

    public Key<?> getKey() {
        return key;
    }

    /** The data, or null when it cannot be found. */
    public List<ClcObject> getClcObjects() {
        return clcObjects;
    }

    public ObjectsType getObjectsType() {
        return objectsType;
    }

    public WorkflowReferenceDataMode getDataMode() {
        return dataMode;
    }

    public void setDataMode(WorkflowReferenceDataMode dataMode) {
        this.dataMode = dataMode;
    }

    /** The entry the installed workflow keeps for this parameter, with the chosen data mode. */
    public WorkflowReferenceData getWorkflowReferenceData() {
        WorkflowReferenceData data = new WorkflowReferenceData();
        data.setElementId(element.getUniqueId());
        data.setKeyId(key.getUniqueKey());
        data.setReferenceTyp(dataMode == null ? null : dataMode.getForWorkflowReferenceData());
        data.setReferenceObjects(referenceObjects);
        return data;
    }

    @Override
    public String toString() {
        return element.getName() + ": " + key.getUniqueKey() + " (" + dataMode + ")";
    }
}
