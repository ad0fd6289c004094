// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.workflow.Workflow;

import java.nio.file.Path;
import java.util.Objects;

/** A folder workflows are installed in, and whether the workbench may write there. */
public final class WorkflowLocation {
    private final Path path;
    private final boolean writable;

    public WorkflowLocation(Path path, boolean writable) {
        this.path = path;
        this.writable = writable;
    }

    public Path getPath() {
        return path;
    }

    public boolean isWritable() {
        return writable;
    }

    /** The tooltip of a workflow installed here. */
    public String getToolTip(Workflow workflow) {
        return workflow.getName() + " (installed in " + path + ")";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WorkflowLocation && Objects.equals(path, ((WorkflowLocation) o).path)
                && writable == ((WorkflowLocation) o).writable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, writable);
    }

    @Override
    public String toString() {
        return String.valueOf(path);
    }
}
