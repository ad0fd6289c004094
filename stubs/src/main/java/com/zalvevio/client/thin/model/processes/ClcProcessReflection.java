// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.processes;

import com.zalvevio.client.thin.model.exceptions.ThinException;
import java.util.ArrayList;
import java.util.List;

// The state of one server process.
public class ClcProcessReflection {
    private final boolean done;
    private final List<ThinException> processExceptions = new ArrayList<>();

    public ClcProcessReflection(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    public List<ThinException> getProcessExceptions() {
        return processExceptions;
    }
}
