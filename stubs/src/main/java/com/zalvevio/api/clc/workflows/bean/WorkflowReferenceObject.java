// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows.bean;

import java.io.Serializable;

public class WorkflowReferenceObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String path;
    private String location;
    private String organism;

    public WorkflowReferenceObject() {
    }

    public WorkflowReferenceObject(String path, String location, String organism) {
        this.path = path;
        this.location = location;
        this.organism = organism;
    }

    public String getPath() { return path; }

    /** The last part of the path. */
    public String getName() {
        if (path == null) {
            return null;
        }
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }
    public void setPath(String path) { this.path = path; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getOrganism() { return organism; }
    public void setOrganism(String organism) { this.organism = organism; }
}
