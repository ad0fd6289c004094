// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Reference data of one parameter (element id + key id) of an installable workflow.
public class WorkflowReferenceData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String elementId;
    private String keyId;
    private String referenceTyp;
    private List<WorkflowReferenceObject> referenceObjects = new ArrayList<>();

    public String getElementId() { return elementId; }
    public void setElementId(String elementId) { this.elementId = elementId; }
    public String getKeyId() { return keyId; }
    public void setKeyId(String keyId) { this.keyId = keyId; }
    public String getReferenceTyp() { return referenceTyp; }
    public void setReferenceTyp(String referenceTyp) { this.referenceTyp = referenceTyp; }
    public List<WorkflowReferenceObject> getReferenceObjects() { return referenceObjects; }
    public void setReferenceObjects(Collection<WorkflowReferenceObject> c) { this.referenceObjects = new ArrayList<>(c); }
}
