// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows.bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InstalledWorkflowBean extends WorkflowBean {
    private static final long serialVersionUID = 1L;
    private List<WorkflowReferenceData> referenceData = new ArrayList<>();

    public List<WorkflowReferenceData> getReferenceData() { return referenceData; }
    public void setReferenceData(Collection<WorkflowReferenceData> referenceData) { this.referenceData = new ArrayList<>(referenceData); }
}
