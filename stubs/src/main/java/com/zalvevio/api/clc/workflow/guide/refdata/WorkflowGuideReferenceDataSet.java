// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.refdata;

/** A reference data set named by a guide entry. */
public class WorkflowGuideReferenceDataSet {
    private final String name;
    private final String version;

    public WorkflowGuideReferenceDataSet(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
